/*
 * Loads the title of one broadcast notification by id on a background thread and writes it into a
 * text view; when no row matches, the view keeps whatever text it had.
 */
package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.Broadcast;

/**
 * AsyncTask for querying Broadcast details from notifications table
 */
public class BroadcastTask extends AsyncTask<Void, Void, Broadcast> {

	/**
	 * Broadcast title
	 */
	private TextView broadcastTitleTextView;

	/**
	 * ContentResolver.
	 */
	private ContentResolver contentResolver;
	
	/**
	 * Broadcast id
	 */
	private String broadcastId;

    public BroadcastTask(ContentResolver contentResolver, String broadcastId,
            TextView broadcastTitleTextView) {
        super();
        this.contentResolver = contentResolver;
        this.broadcastId = broadcastId;
        this.broadcastTitleTextView = broadcastTitleTextView;
    }

    @Override
	protected Broadcast doInBackground(Void... params) {
		// Only TITLE is projected, so getString(0) reads it.
		String[] projection = new String[] { "TITLE" };
		String selection = "ID = ?";
		String args[] = new String[] { broadcastId };
		Cursor cursor = contentResolver
				.query(MyitContentProvider.CONTENT_BROADCASTNOTIFIATION_URI, projection,
						selection, args, null);
		Broadcast broadcast = null;
		if (cursor.moveToFirst()) {
			String title = cursor.getString(0);
			// The Broadcast is built only for the first matching row, and its id is the requested
			// id rather than one read from the row.
			broadcast = new Broadcast();
			broadcast.setId(broadcastId);
			broadcast.setTitle(title);
		}
		cursor.close();
		return broadcast;
	}

	@Override
	protected void onPostExecute(Broadcast broadcast) {

		// A null result leaves the view's existing text in place.
		if(broadcast != null) {
			broadcastTitleTextView.setText(broadcast.getTitle());
		}	

	}
}
