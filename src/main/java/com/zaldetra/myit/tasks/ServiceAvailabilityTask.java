package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.ServiceAvailability;

/**
 * An asynchronous task for querying the database for the {@link com.zaldetra.myit.vo.ServiceAvailability}
 * with the provided id.
 *
 */
public class ServiceAvailabilityTask extends AsyncTask<Void, Void, ServiceAvailability> {

    private ContentResolver contentResolver;

    private String serviceAvailabilityId;
    private TextView serviceAvailabilityNameTextView;

    /**
     * Create an {@code ServiceAvailabilityTask} which will query the database for this
     * {@code ServiceAvailability} id.
     *
     * @param serviceAvailabilityId The service availability id.
     * @param serviceAvailabilityNameTextView The {@link TextView} to set the name when found.
     */
    public ServiceAvailabilityTask(ContentResolver contentResolver,
                                   String serviceAvailabilityId, TextView serviceAvailabilityNameTextView) {
        this.contentResolver = contentResolver;
        this.serviceAvailabilityId = serviceAvailabilityId;
        this.serviceAvailabilityNameTextView = serviceAvailabilityNameTextView;
    }

    @Override
    protected ServiceAvailability doInBackground(Void... params) {
        // Stays null when no row matches the id, and onPostExecute then leaves the text view
        // untouched.
        ServiceAvailability serviceAvailability = null;

        // Query the database
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI,
                new String[] {"NAME"},
                "ID = ?",
                new String[] {serviceAvailabilityId},
                null);

        // Grab the first result, if any
        if (cursor.moveToFirst()) {
            // Index 0 is NAME, the only column in the projection, so this index must change with
            // the projection.
            String name = cursor.getString(0);
            serviceAvailability = new ServiceAvailability();
            serviceAvailability.setId(serviceAvailabilityId);
            serviceAvailability.setName(name);
        }

        // Reached on both the found and not-found paths before returning.
        cursor.close();

        return serviceAvailability;
    }

    @Override
    protected void onPostExecute(ServiceAvailability serviceAvailability) {
        // Runs on the UI thread; a missing record keeps whatever text the view already shows.
        if (serviceAvailability != null) {
            serviceAvailabilityNameTextView.setText(serviceAvailability.getName());
        }
    }
}
