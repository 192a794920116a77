package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.ServiceRequest;

/**
 * An asynchronous task for querying the database for the summary {@link ServiceRequest}
 * with the provided id.
 *
 */
public class ServiceRequestTask extends AsyncTask<Void, Void, ServiceRequest> {

    private ContentResolver contentResolver;
    private String serviceRequestId;
    private TextView serviceRequestSummaryTextView;

    /**
     * Create an {@code ServiceRequestTask} which will query the database for this
     * {@code ServiceRequest} id.
     *
     * @param serviceRequestId The service request id.
     * @param serviceRequestSummaryTextView The {@link TextView} to set when the summary is found.
     */
    public ServiceRequestTask(ContentResolver contentResolver, String serviceRequestId,
                              TextView serviceRequestSummaryTextView) {
        this.contentResolver = contentResolver;
        this.serviceRequestId = serviceRequestId;
        this.serviceRequestSummaryTextView = serviceRequestSummaryTextView;
    }

    @Override
    protected ServiceRequest doInBackground(Void... params) {
        // Initialize with defaults
        ServiceRequest serviceRequest = new ServiceRequest();
        String summary = null;
        // The localized default title is read first so the summary is never null; it survives when
        // there is no SR row, no SRD row or a null TITLE.
        summary = serviceRequestSummaryTextView.getContext()
                .getString(R.string.service_request_default_title);
        String summaryDataId = null;

        // Query the database
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_SR_URI,
                new String[] {"SRDID"},
                "ID = ?",
                new String[] {serviceRequestId},
                null);

        // Grab the first result, if any
        if (cursor.moveToFirst()) {
            // SRDID links the service request to its summary-data row; a second query resolves it
            // to that row's TITLE.
            summaryDataId = cursor.getString(0);

            // Query the database for the summary
            Cursor cursorSRD = contentResolver.query(MyitContentProvider.CONTENT_SRD_URI,
                    new String[] {"TITLE"},
                    "ID = ?",
                    new String[] {summaryDataId},
                    null);
            if (cursorSRD.moveToFirst()) {
                String tmp = cursorSRD.getString(0);
                // A null TITLE keeps the default rather than blanking the view.
                if (tmp != null) {
                    summary = tmp;
                }
            }
            // The inner cursor is closed here, before the outer one is closed below.
            cursorSRD.close();
        }

        serviceRequest.setSummary(summary);
        cursor.close();

        return serviceRequest;
    }

    @Override
    protected void onPostExecute(ServiceRequest serviceRequest) {
        // doInBackground always returns a new request, so this branch is always taken from that
        // path.
        if (serviceRequest != null) {
            serviceRequestSummaryTextView.setText(serviceRequest.getSummary());
        }
    }
}
