/*
 * Finds the id of the user who created a feed item, then starts a ProfileThumbnailTask that loads
 * that user's thumbnail into the given icon. doInBackground reads CREATEDBYID from the local
 * activity-stream row and, when that row is missing, asks the REST server for the item's
 * createdById field. The lookup runs only when count is 1; any other count returns null, so no
 * thumbnail task is started. The HTTP client and context taken from ApacheHttpClient at
 * construction are used only by fetchCreatedByIdForFeedItem.
 */
package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.spice.util.ApacheHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for fetching the user id for a feed item.
 *
 */
public class FeedItemProfileThumbnailTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = FeedItemProfileThumbnailTask.class.getSimpleName();

    private String query = "ID = ?";

    private ProfileImageIcon icon;

    private Context context;

    private String feedItemId;

    private HttpClient mHttpClient = null;
    private HttpContext mHttpContext;

    private SocialItemType type;

    private int count;

    public FeedItemProfileThumbnailTask(Context context, String feedItemId, ProfileImageIcon icon,
                                        SocialItemType type, int count) {
        super();
        this.context = context;
        this.mHttpClient = ApacheHttpClient.getHttpClient();
        this.mHttpContext = ApacheHttpClient.httpBasicContext;
        this.feedItemId = feedItemId;
        this.icon = icon;
        this.type = type;
        this.count = count;
    }

    public FeedItemProfileThumbnailTask(Context context, String feedItemId, ProfileImageIcon icon,
                                        SocialItemType type) {
        // Defaults count to 1, the only value for which the lookup runs.
        this(context, feedItemId, icon, type, 1);
    }

    /**
     * Gets the creator id of the feed item from local db, or from the server if it is not there
     */
    @Override
    protected String doInBackground(Void... args) {
        if (count == 1) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, null, query,
                    new String[]{feedItemId}, null);
            // A null cursor returns null without trying the server.
            if (cursor != null) {
                String createdById = null;
                if (cursor.moveToFirst()) {
                    createdById = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
                } else {
                    // The server is asked only when the local query succeeded but found no row;
                    // this call runs on the background thread.
                    createdById = fetchCreatedByIdForFeedItem(feedItemId);
                }
                cursor.close();

                return createdById;
            }
        }

        return null;
    }

    /**
     * Posts results to the UI
     */
    @Override
    protected void onPostExecute(String createdById) {
        if (createdById != null) {
            // The chained task gets only the icon and type, with no name or status views, so only
            // the thumbnail is set.
            new ProfileThumbnailTask(context, createdById, icon, type).execute();
        }
    }

    private String fetchCreatedByIdForFeedItem(String feedItemId) {
        // The URL is the configured REST base followed by /rest/v2/activity/, the feed item id and
        // a query asking only for createdById.
        final String urlString = String.format("%s/rest/v2/activity/%s?fields=createdById",
                MyitApplication.getPreferencesManager().getRestUrl(),
                feedItemId);

        final HttpGet httpGet = new HttpGet(urlString);
        String createdById = null;
        try {
            final HttpResponse response = mHttpClient.execute(httpGet, mHttpContext);
            int statusCode = response.getStatusLine().getStatusCode();

            // Status 200?
            if (statusCode == HttpStatus.SC_OK) {
                // Get response as a string
                String responseStr = EntityUtils.toString(response.getEntity());
                if (responseStr != null) {
                    // The expected shape is a JSON array whose first element has an "items" array
                    // whose first element has "createdById"; any missing level leaves the result
                    // null.
                    JSONArray responseArray = new JSONArray(responseStr);
                    if (responseArray != null && responseArray.length() > 0) {
                        JSONObject itemsObject = responseArray.getJSONObject(0);
                        if (itemsObject.has("items")) {
                            JSONArray items = itemsObject.getJSONArray("items");
                            if (items.length() > 0) {
                                JSONObject item = items.getJSONObject(0);
                                if (item.has("createdById")) {
                                    createdById = item.getString("createdById");
                                }
                            }
                        }
                    }
                }
            } else { // Otherwise, consume entity.
                // Consuming the entity of a non-200 response releases the connection back to the
                // client.
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    entity.consumeContent();
                }
            }
        } catch (Exception ex) {
            // Network and JSON errors alike are logged and give null, so onPostExecute starts no
            // thumbnail task.
            Log.e(TAG, "Failed to fetch createdById for feed item id = " + feedItemId, ex);
        }

        return createdById;
    }
}
