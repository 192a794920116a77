/*
 * Shows a service request definition search result as a row with an icon, a title and a category
 * name. When the result has an image URL the icon is loaded through the shared image downloader.
 * Otherwise the icon name is looked up in the content provider by definition id and mapped to a
 * drawable resource. The row view is inflated once with its children cached in a holder stored as
 * the tag.
 */
package com.zaldetra.myit.search.support;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.ResourceHelper;

class SearchResultSrdItem implements SearchResultItem {

    private final SupportSearchResult mSupportSearchResult;

    SearchResultSrdItem(SupportSearchResult item) {
        if (item == null) {
            throw new IllegalArgumentException("supportSearchResult is null");
        }
        mSupportSearchResult = item;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_srm_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindViewHolder(mSupportSearchResult, holder, imageDownloader);
        return convertView;
    }

    private void bindViewHolder(SupportSearchResult item, ViewHolder holder, ImageDownloader imageDownloader) {
        // A non-empty URL goes to the downloader together with two drawable ids; an empty or null
        // URL falls back to the content provider lookup.
        if (!TextUtils.isEmpty(item.imageUrl)) {
            imageDownloader.load(item.imageUrl, holder.ivIcon, R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
        } else {
            int iconResId = getSrdIconId(holder.ivIcon.getContext(), item.id);
            // -1 means no icon was found. The image view is then cleared.
            if (iconResId != -1) {
                holder.ivIcon.setImageResource(iconResId);
            } else {
                // Clearing is needed because the row may be recycled and would otherwise keep the
                // previous result's icon.
                holder.ivIcon.setImageDrawable(null);
            }
        }
        holder.tvTitle.setText(item.title);
        holder.tvCategory.setText(item.categoryName);
    }

    /**
     * Runs a content provider query each time a row without an image URL is bound.
     */
    private int getSrdIconId(Context context, String srdId) {
        // Reads only the icon name column, for rows whose definition id equals the given id.
        final String[] projection = {"CALCULATEDICON"};
        final String selectionClause = "SERVICEREQUESTDEFINITIONID=?";
        final String[] selectionArgs = {String.valueOf(srdId)};

        int iconId = -1;
        Cursor cursor = context.getContentResolver().query(MyitContentProvider.CONTENT_CATEGORYSRD_URI,
                projection, selectionClause, selectionArgs, null);
        // When several rows match, the last one wins; with no row iconId stays -1.
        if (cursor.moveToLast()) {
            String iconName = cursor.getString(cursor.getColumnIndexOrThrow("CALCULATEDICON"));
            iconId = ResourceHelper.getServiceRequestDefinitionIcon(iconName);
        }
        // The cursor is closed on both paths before returning.
        cursor.close();
        return iconId;
    }

    @Override
    public int getViewType() {
        return SupportSearchResult.TYPE_SRD;
    }

    private static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvCategory;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvCategory = (TextView) view.findViewById(R.id.category);
        }
    }
}
