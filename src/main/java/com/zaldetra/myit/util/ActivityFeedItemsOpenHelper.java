/*
 * Opens the screen for the feed row that the adapter's cursor currently points at, so the cursor
 * must be on the clicked row before the call. The row's FEEDOBJECTTYPE column picks the branch,
 * and the FEEDDATA column's JSON text supplies the ids and extras. Each branch builds an Intent
 * for request details, comments, approval details, a web page or a post detail, or hands off to
 * AppointmentUtils or LaunchHelper. A JSONException in a branch is logged and nothing is started.
 */
package com.zaldetra.myit.util;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ApprovalDetailsActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.vo.feeddata.Disposition;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helper class for opening feed items.
 */
public class ActivityFeedItemsOpenHelper {
    private static final String TAG = ActivityFeedItemsOpenHelper.class.getSimpleName();

    /**
     * Type names are compared with equals, except survey and approval_delegation, which ignore
     * case. A type that matches no branch falls through to the post-detail screen.
     */
    public static void onFeedItemClicked(Fragment fragment, ActivityFeedCursorAdapter adapter) {
        Cursor cursor = adapter.getCursor();
        String feedObjectType = cursor.getString(cursor.getColumnIndexOrThrow("FEEDOBJECTTYPE"));
        String feedItemId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        // FEEDDATA is kept as the raw JSON string. Each branch parses it on its own, and some
        // branches also pass it on unchanged as an extra.
        String feedData = cursor.getString(cursor.getColumnIndex("FEEDDATA"));

        if ("appointment".equals(feedObjectType)) {
            try {
                String disposition = cursor.getString(cursor.getColumnIndexOrThrow("DISPOSITION"));

                String appointmentId = new JSONObject(feedData).getString("feedId");
                // A null or "sticky" disposition clears the feed item id. AppointmentUtils then
                // leaves out the feed_item_id extra.
                if (disposition == null || "sticky".equals(disposition)) {
                    feedItemId = null;
                }
                AppointmentUtils appointmentUtils = new AppointmentUtils();
                // AppointmentUtils returns early on an empty id or when there is no network.
                // Otherwise it loads the appointment asynchronously and starts the confirm screen
                // only on success.
                appointmentUtils.startAppointmentConfirmActivity(fragment, appointmentId, feedItemId);
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        } else if ("request".equals(feedObjectType)) {
            try {
                JSONObject feedDataObj = new JSONObject(feedData);

                String srId = feedDataObj.getString("feedId");
                String cartDescription = null;
                String myStuffItem = null;
                // optBoolean yields false when "sbe" is absent, so such rows take the non-sbe
                // path.
                boolean sbe = feedDataObj.optBoolean("sbe");
                String approvalDetails = null;

                if(feedDataObj.has("orderDesc")) {
                    cartDescription = feedDataObj.getString("orderDesc");
                }
                // The instanceof check leaves myStuffItem null when the value is a JSON null or a
                // non-string.
                if (feedDataObj.has("myStuffItemName") && feedDataObj.get("myStuffItemName") instanceof String) {
                    myStuffItem = feedDataObj.getString("myStuffItemName");
                }

                // The value stays a raw string and is parsed only to test for emptiness. For
                // example, "[]" gives length 0, so the extra is null. A non-array value throws and
                // aborts the branch.
                if (feedDataObj.has("approvalDetails")) {
                    approvalDetails = feedDataObj.getString("approvalDetails");
                    JSONArray approvalDetailsJsonArray = new JSONArray(approvalDetails);

                    if (approvalDetailsJsonArray.length() == 0) {
                        approvalDetails = null;
                    }
                }

                Intent intent = new Intent(fragment.getActivity(), ServiceRequestDetailsActivity.class);
                intent.putExtra("ID", srId);
                intent.putExtra("FEED_ITEM_ID", feedItemId);
                intent.putExtra("SBE_REQUEST", sbe);
                intent.putExtra("CART_DESCRIPTION", cartDescription);
                intent.putExtra("MY_STUFF_NAME", myStuffItem);

                // The external id extra is added only when the key is present.
                if (feedDataObj.has("externalId")) {
                    intent.putExtra("FEED_ITEM_EXTERNAL_ID", feedDataObj.getString("externalId"));
                }
                intent.putExtra("APPROVAL_DETAILS", approvalDetails);

                // The provider source name is added only for non-sbe requests.
                if (!sbe) {intent = ProviderSourceUtils.addProviderSourceName(intent, feedData);}

                // Started for a result so the host fragment's onActivityResult receives request
                // code 1281.
                fragment.startActivityForResult(intent, 1281);
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        } else if ("request_needs_attention".equals(feedObjectType)) {
            try {
                // This type reads the request id from "srId", not "feedId".
                String srId = new JSONObject(feedData).getString("srId");
                Intent commentIntent = new Intent(fragment.getActivity(), CommentActivity.class);
                commentIntent.putExtra("ID", srId);
                commentIntent = ProviderSourceUtils.addProviderSourceName(commentIntent, feedData);

                fragment.startActivity(commentIntent);
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        } else if ("approval".equals(feedObjectType)) {
            String dispositionStr = cursor.getString(cursor.getColumnIndexOrThrow("DISPOSITION"));
            // The disposition decides the path: UNKNOWN builds details straight from FEEDDATA, and
            // any other value goes through the adapter's approval type.
            Disposition disposition = FeedDataUtils.parseDisposition(dispositionStr);

            try {
                if (disposition == Disposition.UNKNOWN) {
                    JSONObject feedDataJSON = new JSONObject(feedData);
                    // This overload takes the parsed JSONObject rather than the raw string.
                    Intent notificationIntent = ProviderSourceUtils.addProviderSourceName(
                            new Intent(fragment.getActivity(), ApprovalDetailsActivity.class),
                            feedDataJSON);
                    notificationIntent.putExtra("detail_id", feedDataJSON.getString("id"));
                    notificationIntent.putExtra("feed_data", feedData);

                    if (feedDataJSON.has("srDetails")) {
                        // srDetails holds JSON encoded as a string, so it is read with getString
                        // and then parsed again.
                        JSONObject srDetails = new JSONObject(feedDataJSON.getString("srDetails"));
                        if (srDetails.has("orderDesc")) {
                            notificationIntent.putExtra("CART_DESCRIPTION",
                                    srDetails.getString("orderDesc"));
                        }

                        String myStuffName = null;
                        // The literal string "null" in any case counts as absent. For example,
                        // "NULL" leaves MY_STUFF_NAME null.
                        if (srDetails.has("myStuffItemName") && !srDetails.getString("myStuffItemName").equalsIgnoreCase("null")) {
                            myStuffName = srDetails.getString("myStuffItemName");
                        }
                        notificationIntent.putExtra("MY_STUFF_NAME", myStuffName);
                    }

                    fragment.startActivity(notificationIntent);
                } else {
                    // Feed data here comes from the adapter for the current row instead of parsing
                    // FEEDDATA again.
                    JSONObject feedDataJSON = adapter.getFeedDataJsonItem(cursor);

                    String cartDescription = null;
                    if (feedDataJSON.has("orderDesc")) {
                        cartDescription = feedDataJSON.getString("orderDesc");
                    }

                    String myStuffName = null;
                    if (feedDataJSON.has("myStuffItemName") && !feedDataJSON.getString("myStuffItemName").equalsIgnoreCase("null")) {
                        myStuffName = feedDataJSON.getString("myStuffItemName");
                    }

                    // Only results 3, 4 and 5 start a screen. Any other value falls out of the
                    // switch and does nothing.
                    switch (adapter.determineApprovalType(cursor)) {
                        case 3:
                            String approvalId = feedDataJSON.getString("approvalId");
                            Intent intent = new Intent(fragment.getActivity(), ApprovalDetailsActivity.class);

                            // A present sbRequestId replaces approvalId as the detail id and marks
                            // the launch as an sbe approval.
                            if (feedDataJSON.has("sbRequestId")) {
                                intent.putExtra("sbe_approval", true);
                                approvalId = feedDataJSON.getString("sbRequestId");
                            }

                            Intent notificationIntent = ProviderSourceUtils.addProviderSourceName(intent,
                                    feedData);
                            notificationIntent.putExtra("launch_mode", ApprovalDetailsActivity.LaunchMode.NOTIFICATION);
                            notificationIntent.putExtra("detail_id", approvalId);
                            notificationIntent.putExtra("feed_data", feedData);
                            notificationIntent.putExtra("CART_DESCRIPTION", cartDescription);
                            notificationIntent.putExtra("MY_STUFF_NAME", myStuffName); // my stuff detail
                            fragment.startActivity(notificationIntent);
                            break;

                        case 4:
                        case 5:
                            String requestId;
                            boolean isSbe;
                            // sbRequestId wins over srId and also sets the sbe flag.
                            if (feedDataJSON.has("sbRequestId")) {
                                requestId = feedDataJSON.getString("sbRequestId");
                                isSbe = true;
                            } else {
                                requestId = feedDataJSON.getString("srId");
                                isSbe = false;
                            }

                            // This is the intent variable declared in case 3. Switch cases share
                            // one scope, so it is assigned here, not declared.
                            intent = new Intent(fragment.getActivity(), ServiceRequestDetailsActivity.class);
                            intent.putExtra("MY_STUFF_NAME", myStuffName); // my stuff detail
                            intent.putExtra("ID", requestId);
                            intent.putExtra("FEED_ITEM_ID", feedItemId);
                            intent.putExtra("SBE_REQUEST", isSbe);
                            intent.putExtra("CART_DESCRIPTION", cartDescription);

                            // As in the request branch, the provider source name is skipped for
                            // sbe requests.
                            if (!isSbe) { intent = ProviderSourceUtils.addProviderSourceName(intent, feedData); }

                            fragment.startActivity(intent);
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        } else if ("broadcast".equals(feedObjectType)) {
            try {
                JSONObject broadcastData = new JSONObject(feedData);
                String url = null;
                if (broadcastData.has("url")) {
                    url = broadcastData.getString("url");
                }

                // A missing url and an empty url both lead to the no-details toast.
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    fragment.startActivity(intent);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.broadcast_no_details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        } else if ("service".equals(feedObjectType)) {
            // Service rows have no detail screen and only show the same toast as a broadcast
            // without a url.
            Toast.makeText(fragment.getActivity(), R.string.broadcast_no_details, Toast.LENGTH_SHORT).show();
        } else if ("survey".equalsIgnoreCase(feedObjectType)) {
            try {
                JSONObject jsonObject = new JSONObject(feedData);
                String surveyId = jsonObject.getString("feedId");

                // The provider source name is taken from the raw FEEDDATA string. A missing
                // "feedId" throws before this call.
                LaunchHelper.showSurvey(
                        fragment.getActivity(),
                        ProviderSourceUtils.getProviderSourceName(feedData),
                        surveyId, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if("approval_delegation".equalsIgnoreCase(feedObjectType)) {
            // Delegation rows are deliberately ignored so that they do not reach the post-detail
            // fallback.
            return;
        } else if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(fragment.getActivity())) {
            Intent intent = new Intent(fragment.getActivity(), ActivityFeedPostDetailActivity.class);
            intent = ProviderSourceUtils.addProviderSourceName(intent, feedData);
            intent.putExtra("stream_item_id", feedItemId);
            fragment.startActivity(intent);
        }
    }

}
