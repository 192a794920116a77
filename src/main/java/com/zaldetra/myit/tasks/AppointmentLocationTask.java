/*
 * Looks up the location of an appointment on a background thread and shows it as text with an
 * icon, or hides both views when nothing is found. doInBackground queries the location table
 * directly when a location id was given. Otherwise it walks from the appointment row to its
 * schedule row, reads the schedule's LOCATIONID and reuses getLocationById for the final lookup.
 * onPostExecute runs on the UI thread with that result, so the views passed to the constructor are
 * touched only there.
 */
package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.LocationVO;

/**
 * Fetching of AppointmentVO related location info from db
 */
public class AppointmentLocationTask extends AsyncTask<Void, Void, LocationVO> {

    /**
     * Field named <code>locationTextView</code> - displays location info string
     */
    TextView locationTextView;

    /**
     * Field named <code>icon</code> - preceds <code>locationTextView</code>
     */
    ImageView icon;

    /**
     * ContentProvider api instance
     */
    ContentResolver contentResolver;

    /**
     * Id of appointment: used when no location id is given
     */
    String appointmentId;

    /**
     * Id of location - if location present
     */
    String locationId;

    /**
     * When locationId is non-null, appointmentId is never read; the appointment id matters only as
     * the fallback route to a location.
     */
    public AppointmentLocationTask(ContentResolver contentResolver, String appointmentId,
                                   String locationId, TextView locationTextView, ImageView icon) {
        super();
        this.contentResolver = contentResolver;
        this.appointmentId = appointmentId;
        this.locationId = locationId;
        this.locationTextView = locationTextView;
        this.icon = icon;
    }

    @Override
    protected LocationVO doInBackground(Void... params) {
        LocationVO location = null;
        // The direct lookup is chosen for any non-null locationId, even an empty string; the
        // two-step path through the appointment runs only when it is null.
        if (locationId != null) {
            location = getLocationById(locationId);
        } else {
            location = getLocationByAppointment(appointmentId);
        }
        return location;
    }

    /**
     * Builds a LocationVO from the first row whose ID matches, or returns null for a null or empty
     * cursor; the cursor is closed in both cases.
     */
    private LocationVO getLocationById(String locationId) {
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_LOCATION_URI, null, "ID = ?",
                new String[]{locationId}, null);
        LocationVO location = null;
        if (cursor != null && cursor.moveToFirst()) {
            location = new LocationVO(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return location;
    }

    private LocationVO getLocationByAppointment(String appointmentId) {
        // Only the schedule id column is projected, so getString(0) below reads it.
        String[] projection = new String[]{"APPOINTMENTSCHEDULEID"};
        String selection = "ID = ?";
        String[] selectionArgs = new String[]{appointmentId};

        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_APPOINTMENT_URI, projection, selection,
                selectionArgs, null);
        LocationVO location = null;
        if (cursor.moveToFirst()) {
            String apointmentScheduleId = cursor.getString(0);
            // Second hop: reads the LOCATIONID of the first schedule row whose ID equals the
            // appointment's schedule id.
            Cursor cursor2 = contentResolver.query(MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI,
                    new String[]{"LOCATIONID"}, "ID = ?",
                    new String[]{apointmentScheduleId}, null);
            if (cursor2.moveToFirst()) {
                String locationId = cursor2.getString(0);
                // A null LOCATIONID leaves the result null, and onPostExecute then hides the
                // views.
                if (locationId != null) {
                    location = getLocationById(locationId);
                }
            }
            // The inner cursor is closed whether or not it had a row, and the outer one after it.
            cursor2.close();
        }

        cursor.close();
        return location;
    }

    @Override
    protected void onPostExecute(LocationVO location) {
        if (location != null) {
            // The text is "name, address", or "name, site name" when the address is null or empty,
            // or just the name when both are empty; for example, name "HQ", address "" and site
            // "North" give "HQ, North".
            StringBuffer locationStringBuffer = new StringBuffer(location.getName());
            String address = location.getAddress();
            if (address != null && address.length() > 0) {
                locationStringBuffer.append(", ");
                locationStringBuffer.append(address);
            } else if (location.getSiteName() != null && location.getSiteName().length() > 0) {
                locationStringBuffer.append(", ");
                locationStringBuffer.append(location.getSiteName());
            }
            locationTextView.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            // The location id is stored as a tag on both views so code holding them can tell which
            // location they show; the else branch sets the tags to null so no earlier id stays on
            // the views.
            icon.setTag(location.getId());
            locationTextView.setText(locationStringBuffer.toString());
            locationTextView.setTag(location.getId());
        } else {
            locationTextView.setVisibility(View.GONE);
            locationTextView.setTag(null);
            icon.setVisibility(View.GONE);
            icon.setTag(null);
        }
    }

}
