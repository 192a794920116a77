/*
 * Binds service request definitions from a cursor to rows that show a title, a description and an
 * icon. For each row it runs two more content-provider queries keyed by the definition's ID. The
 * first reads the category's computed icon and sets a bundled drawable. The second reads an image
 * URL and, when one is present, has the shared image downloader load a server image into the same
 * view, using a progress drawable and a fallback drawable.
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

public class ServiceRequestDefinitionCursorAdapter extends SimpleCursorAdapter {


	/**
	 * Used for the two extra queries run on every bind.
	 */
	private final ContentResolver contentResolver;
	private ImageDownloader mImageDownloader;

	public ServiceRequestDefinitionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ContentResolver contentResolver) {
        super(context, layout, c, from, to, flags);
        this.contentResolver = contentResolver;
        // The downloader comes from the application instance, so every row of this adapter shares
        // it.
        mImageDownloader = MyitApplication.getInstance().getImageDownloader();

	}

	/**
	 * The column indexes are taken from the cursor present at a view's first bind and reused on
	 * every later bind of that view.
	 */
	static class ViewHolder {
		int idColumn;
		int titleColumn;
		int descriptionColumn;

		TextView titleTextView;
		TextView descriptionTextView;

		ImageView iconImageView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The title comes only from the from/to mappings applied here, because the code below
		// never writes titleTextView.
		super.bindView(view, context, cursor);

		ViewHolder holder;
		Object tag = view.getTag();
		if (tag == null) {
			holder = new ViewHolder();
			holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
			holder.descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
			holder.iconImageView = (ImageView) view.findViewById(R.id.iconImageView);

			holder.idColumn = cursor.getColumnIndexOrThrow("ID");
			holder.titleColumn = cursor.getColumnIndexOrThrow("TITLE");
			holder.descriptionColumn = cursor.getColumnIndexOrThrow("DESC");

			view.setTag(holder);
		} else {
			holder = (ViewHolder) tag;
		}

		String id = cursor.getString(holder.idColumn);

		String description = cursor.getString(holder.descriptionColumn);
		// A null value and the literal text "null" both show as an empty description.
		if (description == null || description.equals("null")) {
			description = "";
		}
		holder.descriptionTextView.setText(description);


		String[] projection = new String[] { "CALCULATEDICON" };

		String selection = "SERVICEREQUESTDEFINITIONID=?";
		// String.valueOf turns a null id into the text "null" rather than passing a null argument.
		String[] selectionArgs = { String.valueOf(id) };

		Cursor categoryC = contentResolver.query(MyitContentProvider.CONTENT_CATEGORYSRD_URI,
				projection, selection, selectionArgs, null);

		// With several category rows the last row's icon wins. With none, the image view is
		// cleared so a recycled row's icon does not remain.
		if (categoryC.moveToLast()) {
			int categoryColumn = categoryC.getColumnIndexOrThrow("CALCULATEDICON");
			String icon = categoryC.getString(categoryColumn);
			int iconToShow = ResourceHelper.getServiceRequestDefinitionIcon(icon);
			holder.iconImageView.setImageResource(iconToShow);
		} else {
			holder.iconImageView.setImageDrawable(null);
		}
		categoryC.close();

		// This runs after the category icon is set, so a server image, when there is one, is
		// loaded into the view over the bundled icon.
		loadIconFromServerIfExists(id, holder.iconImageView);
	}

	private void loadIconFromServerIfExists(String id, ImageView iconImageView) {

		final Uri contentUri = MyitContentProvider.CONTENT_SRD_URI;

		String[] projection = new String[] { "IMAGEURL" };
		String[] whereArgs = {id};
		Cursor cursor = contentResolver.query(contentUri, projection, "ID=?", whereArgs, null);
		// Only the first matching row's URL is used, and a null or empty URL leaves the category
		// icon in place.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("IMAGEURL"));

			if (!TextUtils.isEmpty(imageUrl)) {
				mImageDownloader.load(imageUrl, iconImageView, R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
			}
		}
		// The cursor is closed whether or not any row matched.
		if (cursor != null) {
			cursor.close();
		}

	}

}
