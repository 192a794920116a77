package com.zaldetra.myit.approvalactions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.comments.message.RejectMessageActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fcm.AppFirebaseMessagingService;
import com.zaldetra.myit.util.DatabaseHelper;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.ApproverVO;
import com.zaldetra.myit.vo.feeddata.ApprovalFeedData;

import java.util.List;

import org.json.JSONException;

/**
 * Static helpers for hold, approve and reject. Each builds an UpdateApproval with the target
 * status and sends it through the data provider. On success they show a toast and clear the local
 * feed entries and system notification for that approval.
 */
public class ApprovalActionsUtils {

    private ApprovalActionsUtils() {
        // hide contructor
    }

    /**
     * Approve chosen in request item
     * Verification of network connection is done here
     * @param context         - context approve request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - providerSourceName of the approval
     * @param dataListener    - listener that will be notified about approve result
     */
    public static void approve(Context context, String id, String providerSourceName, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForApprove(id, providerSourceName);
        approve(context, new UpdateApprovalRequest(data), dataListener);
    }

    /**
     * Approve chosen in request item
     * Verification of network connection is done here
     * @param context         - context approve request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - providerSourceName of the approval
     */
    public static void approve(Context context, String id, String providerSourceName) {
       // The overloads without a listener still show the success toast and run the local cleanup.
       // Only the caller callback is skipped.
       approve(context, id, providerSourceName, null);
    }

    /**
     * Approve chosen in request item
     * Verification of network connection is done here
     * @param context         - context approve request was initiated from
     * @param id             - id of approval request
     * @param password       password of user
     * @param providerSourceName - providerSourceName of the approval
     * @param dataListener    - listener that will be notified about approve result
     */
    public static void approveWithPassword(Context context, String id, String providerSourceName,
                                           String password, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForApprove(id, providerSourceName);
        // The password travels inside the UpdateApprovalRequest. Otherwise this follows the same
        // path as a plain approve.
        approve(context, new UpdateApprovalRequest(data, password), dataListener);
    }

    /**
     * Approve chosen in request item
     * Verification of network connection is done here
     * @param context         - context approve request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - providerSourceName of the approval
     * @param password       password of user
     */
    public static void approveWithPassword(Context context, String id, String providerSourceName, String password) {
        approveWithPassword(context, id, providerSourceName, password, null);
    }

    /**
     * Create UpdateApprovalData for approve action
     * @param id - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @return UpdateApprovalData for approve action
     */
    private static UpdateApproval createUpdateApprovalForApprove(String id, String providerSourceName) {
        return createUpdateApprovalData(id, providerSourceName, ApprovalStatus.approved);
    }

    private static void approve(Context context, UpdateApprovalRequest updateApprovalRequest, DataListener<UpdateApproval> dataListener) {
        updateApproval(context, updateApprovalRequest, dataListener, R.string.approval_submitted_message);
    }

    /**
     * Reject chosen in request item
     * Verification of network connection is done here
     * @param context         - context reject request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param justification  justification message
     * @param dataListener    - listener that will be notified about result
     */
    public static void reject(Context context, String id, String providerSourceName,
                              String justification, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForReject(id, providerSourceName);
        data.setJustification(justification);
        reject(context, new UpdateApprovalRequest(data), dataListener);
    }

    /**
     * Reject chosen in request item
     * Verification of network connection is done here
     * @param context         - context reject request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param justification  justification message
     */
    public static void reject(Context context, String id, String providerSourceName, String justification) {
        reject(context, id, providerSourceName, justification, null);
    }

    /**
     * RejectWithPassword chosen in request item
     * Verification of network connection is done here
     * @param context         - context reject request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param justification  justification message
     * @param password       password of user
     * @param dataListener    - listener that will be notified about result
     */
    public static void rejectWithPassword(Context context, String id, String providerSourceName, String justification,
                                          String password, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForReject(id, providerSourceName);
        data.setJustification(justification);
        reject(context, new UpdateApprovalRequest(data, password), dataListener);
    }

    /**
     * RejectWithPassword chosen in request item
     * Verification of network connection is done here
     * @param context         - context reject request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param justification  justification message
     * @param password       password of user
     */
    public static void rejectWithPassword(Context context, String id, String providerSourceName, String justification, String password) {
        rejectWithPassword(context, id, providerSourceName, justification, password, null);
    }

    /**
     * Create UpdateApprovalData for reject action
     * @param id - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @return UpdateApprovalData for reject action
     */
    private static UpdateApproval createUpdateApprovalForReject(String id, String providerSourceName) {
        return createUpdateApprovalData(id, providerSourceName, ApprovalStatus.rejected);
    }

    /**
     * Reject an approval request
     * Verification of network connection is done here
     * @param context              - context rejection request was initiated from
     * @param updateApprovalRequest - update data object
     * @param dataListener         - listener that will be notified about rejection result
     */
    private static void reject(Context context, UpdateApprovalRequest updateApprovalRequest, DataListener<UpdateApproval> dataListener) {
        updateApproval(context, updateApprovalRequest, dataListener, R.string.rejection_submitted_message);
    }

    /**
     * Start reject approval process starting RejectMessageActivity
     * @param id                    - id of approval that will be rejected
     * @param providerSourceName     - provider source name of the approval
     * @param justificationRequired - true if justification message is required
     * @param activity              activity to initiate rejection process from
     */
    public static void reject(String id, String providerSourceName,
                              boolean justificationRequired, Activity activity) {
        // When offline, a toast is shown and the message screen does not open. Both reject
        // overloads use request code 52252.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(activity)) return;

        // The password flag is always false here. Use the overload below to request password
        // verification.
        activity.startActivityForResult(createApprovalRejectionIntent(id, providerSourceName, justificationRequired, false, activity),
                RejectMessageActivity.REQUEST_CODE);
    }


    /**
     * Start reject approval process starting RejectMessageActivity with password requirement flag
     * @param id                    - id of approval that will be rejected
     * @param providerSourceName     - provider source name of the approval
     * @param justificationRequired - true if justification message is required
     * @param passwordRequired      - true if approval requires password verification before rejection
     * @param activity              activity to initiate rejection process from
     */
    public static void reject(String id, String providerSourceName, boolean justificationRequired,
                              boolean passwordRequired, Activity activity) {
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(activity)) return;

        activity.startActivityForResult(createApprovalRejectionIntent(id, providerSourceName, justificationRequired, passwordRequired,
                activity), RejectMessageActivity.REQUEST_CODE);
    }

    /**
     * Hold chosen in request item
     * Verification of network connection is done here

     * @param context         - context hold request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param dataListener    - listener that will be notified about hold result
     */
    public static void hold(Context context, String id, String providerSourceName, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForHold(id, providerSourceName);
        hold(context, new UpdateApprovalRequest(data), dataListener);
    }

    /**
     * Hold chosen in request item
     * Verification of network connection is done here
     * @param context         - context hold request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName providerSourceName of the approval request
     */
    public static void hold(Context context, String id, String providerSourceName) {
        hold(context, id, providerSourceName, null);
    }

    /**
     * Hold chosen in request item
     * Verification of network connection is done here
     * @param context         - context hold request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param password       password of user
     * @param dataListener    - listener that will be notified about hold result
     */
    public static void holdWithPassword(Context context, String id, String providerSourceName,
                                        String password, DataListener<UpdateApproval> dataListener) {
        UpdateApproval data = createUpdateApprovalForHold(id, providerSourceName);
        hold(context, new UpdateApprovalRequest(data, password), dataListener);
    }

    /**
     * Hold chosen in request item
     * Verification of network connection is done here
     * @param context         - context hold request was initiated from
     * @param id             - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param password       password of user
     */
    public static void holdWithPassword(Context context, String id, String providerSourceName, String password) {
        holdWithPassword(context, id, providerSourceName, password, null);
    }

    /**
     * Create UpdateApprovalData for hold action
     * @param id - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @return updateApprovalData for hold action
     */
    private static UpdateApproval createUpdateApprovalForHold(String id, String providerSourceName) {
        return createUpdateApprovalData(id, providerSourceName, ApprovalStatus.hold);
    }

    /**
     * Put an approval on hold
     * Verification of network connection is done here
     * @param context              - context hold request was initiated from
     * @param updateApprovalRequest - update data object
     * @param dataListener         - listener that will be notified about hold result
     */
    private static void hold(final Context context, final UpdateApprovalRequest updateApprovalRequest, final DataListener<UpdateApproval> dataListener) {

        // Hold does more than approve or reject. After the shared success handling removes pending
        // notification items, it also marks the current user's signature as "hold" in the activity
        // stream.
        updateApproval(context, updateApprovalRequest, new DataListener<UpdateApproval>() {

            @Override
            public void onSuccess(UpdateApproval approval) {
                // This runs before the caller listener, so the feed row is already updated when
                // the caller hears of success.
                updateApprovalItem(context, updateApprovalRequest.getUpdateData().getId());
                if (dataListener != null) {
                    dataListener.onSuccess(approval);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (dataListener != null) {
                    dataListener.onError(errorCode);
                }
            }
        }, R.string.hold_submitted_message);
    }

    /**
     * Create updateApprovalData object for hold, approve or reject actions
     * @param id - id of approval request
     * @param providerSourceName - provider source name of the approval
     * @param status - new status of approval after update action
     * @return updateData object for hold, approve or reject actions
     */
    private static UpdateApproval createUpdateApprovalData(String id, String providerSourceName, ApprovalStatus status) {
        UpdateApproval updateApproval = new UpdateApproval();
        updateApproval.setStatus(status);
        updateApproval.setId(id);
        updateApproval.setProviderSourceName(providerSourceName);
        return updateApproval;
    }

    /**
     * Sends the approval update through the data provider
     * Verification of network connection is done here
     * @param context                - context update approval request was initiated from
     * @param updateApprovalRequest   - approval request to update
     * @param dataListener           - listener to notify about update result
     * @param successMessageResId    - resource id of success message for notification
     */
    private static void updateApproval(final Context context, final UpdateApprovalRequest updateApprovalRequest,
                                       final DataListener<UpdateApproval> dataListener, final int successMessageResId) {

        // When offline, a toast is shown and the method returns without calling dataListener at
        // all. Callers must not wait for a callback in that case.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) return;

        DataProviderFactory.create().updateApproval(new DataListener<UpdateApproval>() {

            @Override
            public void onSuccess(UpdateApproval updateApproval) {
                // The toast appears before local cleanup and before the caller listener runs.
                Toast.makeText(context, successMessageResId, Toast.LENGTH_LONG).show();

                // A null id skips the local notification cleanup. The caller is still told of
                // success.
                if (null != updateApprovalRequest.getUpdateData().getId()) {
                    removeApprovalNotificationItem(context, updateApprovalRequest.getUpdateData().getId());
                }
                if (dataListener != null) {
                    dataListener.onSuccess(updateApproval);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (dataListener != null) {
                    dataListener.onError(errorCode);
                }
            }
        }, updateApprovalRequest);
    }

    private static Intent createApprovalRejectionIntent(String approvalId, String providerSourceName, boolean justificationRequired,
                                                        boolean passwordRequired, Context context) {
        Intent intent = new Intent(context, RejectMessageActivity.class);
        intent.putExtra("approval_id", approvalId);
        intent.putExtra("is_Justification_Required", justificationRequired);
        intent.putExtra("passwordRequired", passwordRequired);
        intent.putExtra("provider_source_name", providerSourceName);
        return intent;
    }

    /**
     * Updates *current user* approver details status in approval feed item with specified id
     * in Feed item table
     */
    public static void updateApprovalItem(Context context, String approvalId) {
        new NotificationFeedItemStatusUpdater(context, approvalId).update();
    }

    /**
     * Stream items are removed first, then the system notification for the same approval id.
     */
    public static void removeApprovalNotificationItem(Context context, String approvalId) {
        new NotificationFeedItemRemover(context, approvalId).remove();
        AppFirebaseMessagingService.removeApprovalNotification(context, approvalId);
    }

    /**
     * Deletes pending approval items whose DISPOSITION is "notification" or "sticky". A row
     * matches when its FEEDDATA text contains "approvalId":"<id>".
     */
    private static class NotificationFeedItemRemover
            implements NotificationFeedItemFinder.FindListener {

        private static final String removeApprovalTag = "removeApproval";
        private final String mApprovalId;
        private final ContentResolver mCr;

        NotificationFeedItemRemover(Context context, String approvalId) {
            mCr = context.getContentResolver();
            mApprovalId = approvalId;
        }

        public void remove() {

            // Each source is scanned on its own. A match in the activity stream does not stop the
            // scan of the notification table.
            NotificationFeedItemFinder finder = new NotificationFeedItemFinder(mCr, getSearchPattern(), getSelection(), getSelectionArgs());
            finder.setListener(this);

            finder.findApprovalNotificationItemInSource(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, mApprovalId);
            finder.findApprovalNotificationItemInSource(MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI, mApprovalId);
        }

        private String getSelection() {
            return "DISPOSITION" + "=? " +
                    "OR " + "DISPOSITION" + "=?";
        }

        private String[] getSelectionArgs() {
            return new String[]{"notification", "sticky"};
        }

        @Override
        public boolean onItemFound(ApprovalFeedData feedData, Uri contentProviderUri, String itemId) {
            // Returning true stops the scan. At most one pending row per source is deleted, while
            // matching approved or rejected rows are skipped and the scan goes on.
            boolean isTypeApproval = isTypeApproval(feedData);
            if (isTypeApproval) {
                removeItem(mCr, contentProviderUri, itemId);
            }
            return isTypeApproval;
        }

        /**
         * This is true for any status other than approved or rejected, ignoring case. A null
         * status also counts as pending.
         */
        private static boolean isTypeApproval(ApprovalFeedData feedData) {
            String approvalStatus = feedData.getApprovalStatus();
            return !"approved".equalsIgnoreCase(approvalStatus) &&
                    !"rejected".equalsIgnoreCase(approvalStatus);
        }

        private static void removeItem(ContentResolver cr, Uri contentProviderUri, String itemId) {
            // Deletion is by row ID. A count other than 1 is only logged.
            int removedItems = cr.delete(contentProviderUri, "ID=?", new String[]{itemId});
            if (removedItems != 1) {
                Log.w(removeApprovalTag, "Removed " + removedItems + " items (should be one)");
            }
        }

        private String getSearchPattern() {
            // Matched as a plain substring of the stored JSON, so spacing must be exact. For id 42
            // the text searched is "approvalId":"42".
            return "\"approvalId\":\"%s\"";
        }
    }

    /**
     * Marks the current user's signature as "hold" in the matching activity stream row.
     * Notification and sticky rows are left alone.
     */
    private static class NotificationFeedItemStatusUpdater
            implements NotificationFeedItemFinder.FindListener {

        private final String mApprovalId;
        private final ContentResolver mCr;
        private final String mUser;

        NotificationFeedItemStatusUpdater(Context context, String approvalId) {
            mCr = context.getContentResolver();
            mApprovalId = approvalId;

            mUser = MyitApplication.getPreferencesManager().getUserLogin();
        }

        public void update() {

            // The match is on the item's own "id" key, not "approvalId". For id 42 the text
            // searched is "id":"42".
            NotificationFeedItemFinder finder = new NotificationFeedItemFinder(mCr, "\"id\":\"%s\"", getSelection(), getSelectionArgs());
            finder.setListener(this);

            finder.findApprovalNotificationItemInSource(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, mApprovalId);
        }

        private String getSelection() {
            // IS NOT also matches rows whose DISPOSITION is NULL, which a plain != would exclude.
            return "DISPOSITION" + " IS NOT ? AND " +
                    "DISPOSITION" + " IS NOT ?";
        }

        private String[] getSelectionArgs() {
            return new String[]{"notification", "sticky"};
        }

        @Override
        public boolean onItemFound(ApprovalFeedData feedData, Uri itemUri, String itemId) {
            // Always returns true, so only the first row containing the pattern is examined. This
            // holds even if the user is not an approver there or parsing fails.
            try {
                List<ApprovalDetails> details = feedData.getApprovalDetails();
                int sz = details.size();
                if (0 != sz) {
                    for (int i = 0; i < sz; i++) {
                        ApprovalDetails approvalDetails = details.get(i);
                        if (isCurrentUserApprover(approvalDetails)) {
                            // Only the first details entry naming the current user is changed. The
                            // whole feed item is then serialized back into FEEDDATA.
                            approvalDetails.getSignature().setStatus("hold");
                            updateStatus(feedData, itemId, itemUri);
                            return true;
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
            // On a JSON error the row is left unchanged.
            return true;
        }

        private boolean isCurrentUserApprover(ApprovalDetails approvalDetails) throws JSONException {
            ApproverVO[] approvers = approvalDetails.getSignature().getApprovers();
            int sz = approvers.length;
            if (0 != sz) {
                for (int i = 0; i < sz; i++) {
                    ApproverVO approver = approvers[i];
                    String loginId = approver.getLoginId();
                    // Login ids are compared exactly and case-sensitively with the stored user
                    // login.
                    if (mUser.equals(loginId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private void updateStatus(ApprovalFeedData feedData, String itemId, Uri itemUri) throws JSONException {
            String feedDataStr = feedData.toJsonString();
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("ID", itemId);
            updatedValues.put("FEEDDATA", feedDataStr);
            DatabaseHelper.updateTableEntry(mCr, updatedValues, itemUri);
        }
    }

    /**
     * Queries ID and FEEDDATA for rows passing the selection. Each row whose FEEDDATA contains the
     * formatted pattern is parsed and passed to the listener until the listener returns true.
     */
    private static class NotificationFeedItemFinder {

        private final ContentResolver mCr;
        private final String mSearchPattern;
        private final String mSelection;
        private final String[] mSelectionArgs;
        private FindListener mListener;

        NotificationFeedItemFinder(ContentResolver cr, String searchPattern, String selection, String[] selectionArgs) {
            mCr = cr;
            mSearchPattern = searchPattern;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }

        public void setListener(FindListener listener) {
            mListener = listener;
        }

        protected void findApprovalNotificationItemInSource(Uri URI, String approvalID) {
            // Without a listener, nothing is queried.
            if (null != mListener) {
                // The pattern must contain exactly one %s, which receives the approval id.
                String searchPattern = String.format(mSearchPattern, approvalID);
                String[] projection = new String[]{"ID", "FEEDDATA"};
                Cursor c = mCr.query(URI, projection, mSelection, mSelectionArgs, null);

                int feedDataColumn = c.getColumnIndex("FEEDDATA");

                if (c.moveToFirst()) {
                    do {
                        String feedDataStr = c.getString(feedDataColumn);
                        // Rows with NULL FEEDDATA are skipped.
                        if (null != feedDataStr) {
                            if (feedDataStr.contains(searchPattern)) {
                                String feedItemId = c.getString(c.getColumnIndex("ID"));
                                ApprovalFeedData feedData = new ApprovalFeedData(feedDataStr);
                                if (mListener.onItemFound(feedData, URI, feedItemId)) {
                                    break;
                                }
                            }
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        /**
         * Return true to stop scanning the current source. Return false to keep looking at later
         * rows.
         */
        interface FindListener {
            boolean onItemFound(ApprovalFeedData feedData, Uri contentProviderUri, String itemId);
        }
    }

}
