package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zaldetra.myit.contentprovider.MyitContentProvider;

/**
 * An asynchronous task for querying the database for the number of activity log elements associated
 * with a service request
 *
 */
public class ServiceRequestActivityLogCountTask extends AsyncTask<Void, Void, Integer> {

    private ContentResolver contentResolver;
    private String serviceRequestId;
    private TextView textView;

    /**
     * Create an {@code ServiceRequestActivityLogCountTask} which will query the database for the activity
     * log associated with this service request id.
     *
     * @param serviceRequestId The service request id.
     * @param textView The {@link TextView} which will contain the number of activity log elements
     */
    public ServiceRequestActivityLogCountTask(ContentResolver contentResolver, String serviceRequestId,
                                              TextView textView) {
        this.contentResolver = contentResolver;
        this.serviceRequestId = serviceRequestId;
        this.textView = textView;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_SRACTIVITYLOG_URI,
                new String[] {"ID"}, "SRID = ?", new String[] {serviceRequestId}, null);
        // Only ID is projected because just the number of matching rows is needed, not their
        // contents.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        // A zero count sets nothing, so the view keeps its existing text instead of showing "0".
        if (count > 0) {
            textView.setText(count.toString());
        }
    }
}
