package com.zaldetra.myit.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.database.ActivityStreamTable;
import com.zaldetra.myit.database.ServiceRequestTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for frequently used operation with database
 */
public class DatabaseHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String JSON_NEEDS_ATTENTION = "needsAttention";

    /**
     * Updates service request entity in DB
     *
     * @param srID           ID of a service request to be updated
     * @param needsAttention The value of the need attention for service request
     * @throws JSONException if an error occurs while parsing to JSON
     */
    public static void updateServiceRequest(Context context, String srID, boolean needsAttention) throws JSONException {
        // The flag is routed through ServiceRequestTable's JSON converter, so the keys must be the
        // column names it expects. Only existing rows are touched; if no row has this ID, zero
        // rows are updated and nothing is inserted.
        JSONObject srDataJSON = new JSONObject();
        srDataJSON.put("ID", srID);
        srDataJSON.put("NEEDSATTENTION", needsAttention);

        ContentValues contentValues = ServiceRequestTable.createContentValuesFromJSONObject(srDataJSON);
        // The selection argument is read back from the converted values, so the WHERE clause uses
        // the ID exactly as the converter stored it.
        String id = contentValues.getAsString("ID");
        int rowsCount = context.getContentResolver().update(MyitContentProvider.CONTENT_SR_URI,
                contentValues,
                "ID = ?",
                new String[] {id});
        Log.d(TAG, rowsCount + " SR item(s) updated");
    }

    /**
     * Rewrites the FEEDDATA JSON of one activity item with the given needsAttention value. Throws
     * JSONException if the stored FEEDDATA is not valid JSON.
     */
    public static void updateActivityFeedItem(Context pContext, String id, boolean needsAttention) throws JSONException {
        ContentResolver contentResolver = pContext.getContentResolver();
        String[] projection = new String[] { "FEEDDATA" };
        String[] selection = new String[] { id };
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, projection, "ID = ?", selection, null);
        try {

        // Only the first matching row is read. When no row matches, nothing is written.
        if (cursor.moveToFirst()) {
            String activityStreamFeedData = cursor.getString(0);
            JSONObject activityStreamFeedDataJSON = new JSONObject(activityStreamFeedData);
            // Every other key already in FEEDDATA is kept; only needsAttention is added or
            // overwritten.
            activityStreamFeedDataJSON.put(JSON_NEEDS_ATTENTION, needsAttention);

            JSONObject activityStreamJSON = new JSONObject();
            activityStreamJSON.put("ID", id);
            activityStreamJSON.put("FEEDDATA", activityStreamFeedDataJSON.toString());

            ContentValues contentValues = ActivityStreamTable.createContentValuesFromJSONObject(activityStreamJSON);
            String mobileID = contentValues.getAsString("ID");
            int rowsCount = pContext.getContentResolver().update(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI,
                    contentValues,
                    "ID = ?",
                    new String[]{mobileID});
            Log.d(TAG, rowsCount + " activity feed item(s) updated");

        } else {
            Log.d(TAG, "No activity feed data found to update.");
        }
        } finally {
            cursor.close();
        }
    }

    /**
     * Searches for all activity feed items based on its data and the SR ID
     *
     * @param pContext A context.
     * @param srId     The SR ID by which we need to search related activity feed items.
     * @return Returns cursor with the list of items found.
     */
    public static Cursor getActivityFeedItemsIdBySrId(Context pContext, String srId) {
        ContentResolver contentResolver = pContext.getContentResolver();
        // This is a substring match on the raw FEEDDATA text, not on a parsed field. For example,
        // srId "12" also matches feeds containing "SR0012" or "120". Any '%' or '_' in srId also
        // acts as a LIKE wildcard.
        String id = "%" + srId + "%";
        String[] projection = new String[]{"ID"};
        String[] selection = new String[]{id};
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, projection, "FEEDDATA LIKE ?", selection, null);
        Log.d(TAG, "getActivityFeedItemBySrId item(s) found: " + cursor.getCount());
        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    /**
     * Updates the row whose id matches the "ID" value, and inserts the values only when the update
     * changed no rows. Returns -1 when the values carry no "ID" and nothing is written. Returns 0
     * when an insert was made, otherwise the number of rows updated.
     */
    public static int updateTableEntry(ContentResolver contentResolver, ContentValues contentValues, Uri contentUri) {
        int rowsCount = -1;

        String id = contentValues.getAsString("ID");
        if (id != null) {
            rowsCount = contentResolver.update(contentUri,
                    contentValues,
                    "id = ?",
                    new String[]{id});
            if (rowsCount == 0) {
                contentResolver.insert(contentUri, contentValues);
            }
        }

        return rowsCount;
    }
}
