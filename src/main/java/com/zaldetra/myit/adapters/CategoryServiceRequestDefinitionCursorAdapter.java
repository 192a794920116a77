/*
 * Binds category and service request definition rows to a layout with a description and an icon;
 * the TYPE column tells them apart, with "C" marking a category. The icon is chosen in steps. An
 * IMAGEURL in the row is downloaded through the shared ImageDownloader. Otherwise a local ICON
 * name is mapped to a drawable, or else a CALCULATEDICON is looked up through the ContentResolver.
 * After either of those, the service request definition table is checked for an IMAGEURL that
 * replaces the local icon. parentId narrows the category hierarchy lookup and can be changed
 * between binds.
 */
package com.zaldetra.myit.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.ResourceHelper;

public class CategoryServiceRequestDefinitionCursorAdapter extends SimpleCursorAdapter {

    private static final String COLUMN_TYPE = "TYPE";

    static class ViewHolder {
        TextView nameTextView;
        TextView descriptionTextView;
        ImageView iconImageView;

        int idColumn;
        int titleColumn;
        int descriptionColumn;
        int typeColumn;
        int iconColumn;
        int imageUrlColumn;
    }

    private ImageDownloader mImageDownloader;

    private String parentId;

    private final ContentResolver contentResolver;

    public CategoryServiceRequestDefinitionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String parentId, ContentResolver contentResolver) {
        super(context, layout, c, from, to, flags);
        this.parentId = parentId;
        this.contentResolver = contentResolver;
        mImageDownloader = MyitApplication.getInstance().getImageDownloader();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.nameTextView = (TextView) view
                    .findViewById(R.id.nameTextView);
            holder.descriptionTextView = (TextView) view
                    .findViewById(R.id.descriptionTextView);
            holder.iconImageView = (ImageView) view
                    .findViewById(R.id.iconImageView);
            holder.idColumn = cursor.getColumnIndexOrThrow("ID");
            holder.titleColumn = cursor.getColumnIndexOrThrow("NAME");
            holder.descriptionColumn = cursor.getColumnIndexOrThrow("DESC");
            holder.typeColumn = cursor.getColumnIndexOrThrow(COLUMN_TYPE);
            holder.iconColumn = cursor.getColumnIndexOrThrow("ICON");
            // IMAGEURL is optional: getColumnIndex yields -1 when the cursor lacks it, unlike the
            // columns above, which throw if absent.
            holder.imageUrlColumn = cursor.getColumnIndex("IMAGEURL");

            view.setTag(holder);
        }

        String id = cursor.getString(holder.idColumn);

        String desc = cursor.getString(holder.descriptionColumn);
        // A stored literal "null" string is treated like a missing description.
        if (desc == null || desc.equals("null")) {
        	desc = "";
        }
        holder.descriptionTextView.setText(desc);

        String type = cursor.getString(holder.typeColumn);

        String imageUrl = null;
        if (holder.imageUrlColumn != -1) {
            imageUrl = cursor.getString(holder.imageUrlColumn);
        }
        // A row with a non-empty IMAGEURL skips every local icon step and the later service
        // request definition lookup.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageDownloader.load(imageUrl, holder.iconImageView, R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
        } else {
            // load icon


            String icon = cursor.getString(holder.iconColumn);
            if (icon != null) {
                // A category's ICON is mapped with the category icon table; any other TYPE,
                // including null, uses the service request definition table.
                int icon_id = "C".equals(type) 
                        ? ResourceHelper.getCategoryIcon(icon) 
                        : ResourceHelper.getServiceRequestDefinitionIcon(icon);
                        
                holder.iconImageView.setImageResource(icon_id);
            } else {
                // find in DB CALCULATEDICON
                String[] projection = new String[] { "CALCULATEDICON" };
                String selection;
                String[] selectionArgs;
                Uri uri;

                // Categories match on both the category id and the adapter's current parentId, so
                // the row found depends on which parent is set. With no parentId, only rows whose
                // PARENTCATEGORYID is null match.
                if ("C".equals(type)) {
                    uri = MyitContentProvider.CONTENT_CATEGORYHIERARCHYMAP_URI; 
                    if (parentId != null) {
                        selection = "CATEGORYID=? AND PARENTCATEGORYID=?";
                        selectionArgs = new String[] { id, parentId };
                    } else {
                        selection = "CATEGORYID=? AND PARENTCATEGORYID is null";
                        selectionArgs = new String[] { id };
                    }
                } else {
                    uri = MyitContentProvider.CONTENT_CATEGORYSRD_URI;
                    selection = "SERVICEREQUESTDEFINITIONID=?";
                    selectionArgs = new String[] { id };
                }
                Cursor innerCursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
                // If several rows match, the last one wins. With no match, the icon is cleared.
                if (innerCursor != null && innerCursor.moveToLast()) {
                    icon = innerCursor.getString(innerCursor.getColumnIndexOrThrow("CALCULATEDICON"));
                    int icon_id = "C".equals(type) 
                            ? ResourceHelper.getCategoryIcon(icon) 
                            : ResourceHelper.getServiceRequestDefinitionIcon(icon);

                    holder.iconImageView.setImageResource(icon_id);
                } else {
                    holder.iconImageView.setImageDrawable(null);
                }
                if (innerCursor != null) {
                    // The inner cursor is opened by this method, so it is closed here on both the
                    // match and no-match paths.
                    innerCursor.close();
                }
            }
            // Runs after the local icon has been set, so a URL found for this id replaces that
            // icon once downloaded; with no URL, the local icon stays.
            loadIconFromServerIfExists(id, holder.iconImageView);
        }
    }

    private void loadIconFromServerIfExists(String id, ImageView iconImageView) {
        Uri uri = MyitContentProvider.CONTENT_SRD_URI;
        String[] projection = new String[] { "IMAGEURL" };
        String selection = "ID=?";
        String[] selectionArgs = new String[] { id };
        // Looks up the service request definition table by id without checking TYPE, so category
        // rows are looked up the same way.
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        // Only the first matching row is read, and an empty or null IMAGEURL leaves the view
        // untouched.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("IMAGEURL"));

            if (!TextUtils.isEmpty(imageUrl)) {
                mImageDownloader.load(imageUrl, iconImageView, R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

    }
}
