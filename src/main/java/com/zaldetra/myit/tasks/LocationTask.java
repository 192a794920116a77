/*
 * Loads one location row by id on a background thread and shows it as "name, address", or "name,
 * site name", in a text view with an icon. When no row is found, it hides both views and sets
 * their tags to null. The display logic matches AppointmentLocationTask, but here the location id
 * is given directly.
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
 * Asynchronous task for querying Location details from local SQLite DB
 */
public class LocationTask extends AsyncTask<Void, Void, LocationVO> {

    /**
     * Field named <code>locationTextView</code> - displays location info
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
     * Id of location
     */
    String locationId;

    public LocationTask(ContentResolver contentResolver, String id,
                        TextView locationTextView, ImageView icon) {
        super();
        this.contentResolver = contentResolver;
        this.locationId = id;
        this.locationTextView = locationTextView;
        this.icon = icon;
    }

    /**
     * Method for querying Location details from ContentProvider
     */
    @Override
    protected LocationVO doInBackground(Void... params) {

        // Only the first matching row is used; a null or empty cursor gives null.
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

    /**
     * Sets the value from <code>location</code> to <code>locationTextView</code>
     */
    @Override
    protected void onPostExecute(LocationVO location) {
        if (location != null) {
            // For example, name "Lab" with a null address and an empty site name gives just "Lab".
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
            // Both views carry the location id as a tag, and the else branch sets the tags to
            // null.
            icon.setTag(location.getId());
            locationTextView.setText(locationStringBuffer.toString());
            locationTextView.setTag(location.getId());
        } else {
            // GONE rather than INVISIBLE, so the hidden views take up no layout space.
            locationTextView.setVisibility(View.GONE);
            locationTextView.setTag(null);
            icon.setVisibility(View.GONE);
            icon.setTag(null);
        }
    }
}
