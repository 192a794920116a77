/*
 * Shows and posts comments for one service request or service broker request. onCreate takes the
 * identifiers from the launching intent or from saved state, puts a FragmentForPresenter driven by
 * CommentDataPresenter on screen, and fetches the request. processServiceRequest or
 * processServiceBrokerRequest then store the returned ids and status, show or hide the submit
 * form, and refresh the list with the activity logs. A submit from the comment view goes through
 * addComment, which chooses plain comment, attachment, or comment-with-attachment posting; each
 * successful post fetches the request again so the list shows the new entry. Posting also deletes
 * matching notification rows from the activity stream provider.
 */
package com.zaldetra.myit.comments;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ServiceRequestActivityLogCursorAdapter;
import com.zaldetra.myit.adapters.ServiceRequestActivityLogJsonArrayAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.dialogs.survey.FragmentForPresenter;
import com.zaldetra.myit.error.ServerErrorAlertHelper;
import com.zaldetra.myit.fragments.SuperboxAttachmentFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.requestdetails.ServiceBrokerRequest;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DatabaseHelper;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;

import java.util.List;

import org.json.JSONException;
import org.springframework.util.CollectionUtils;

public class CommentActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SuperboxAttachmentFragment.Callbacks {

    /**
     * Fragment tag that addComment uses to look up the attachment fragment; the activity only
     * looks this fragment up and never adds it.
     */
    public static String ATTACHMENT_FRAGMENT_ID = "00021";
    private static final int SERVICE_REQUEST_LOADER_ID = 0;
    private static final int SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID = 1;
    /**
     * Bundle key under which the presenter is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String DATA_PRESENTER = "data presenter";

    private FragmentForPresenter mCommentFragment;
    /**
     * Holds the current CommentData and the view listener; each refresh replaces its data, and it
     * is restored from the saved Bundle instead of being rebuilt.
     */
    private CommentDataPresenter mDataPresenter;
    /**
     * Request id used for fetching, commenting and notification cleanup; the process methods
     * overwrite it with the id the server returns.
     */
    private String mId;
    /**
     * When set, fetches and refetches go by request id instead of by mId; processServiceRequest
     * fills it from the response.
     */
    private String mRequestId;
    /**
     * A non-null value sends comments on service requests through commentApproval instead of
     * commentRequest.
     */
    private String mApprovalId;
    private String mProviderSourceName;
    private ProgressDialog mProgressDialog;
    private int mStatusValue;
    private SuperboxAttachmentFragment mSuperboxAttachmentFragment;
    /**
     * Stays REQUEST when the intent carries no "itemType" extra; SB_REQUEST switches fetching and
     * posting to the service broker calls.
     */
    private ServiceRequestInfo.DetailsType mItemType = ServiceRequestInfo.DetailsType.REQUEST;
    /**
     * Pending-fetch count. It goes up before some fetches and posts and down in each successful
     * process method; onLoadFinished clears the title-bar progress indicator only when it reads
     * zero.
     */
    private int mUploadingRequestCounter;
    private CommentRequests mCommentRequests;
    private DataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views created from
        // then on.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        mDataProvider = DataProviderFactory.create();
        mCommentRequests = new CommentRequests(this);

        // A null Bundle means a fresh launch: read the intent extras and add a new fragment.
        // Otherwise reuse the saved values and the fragment the system has restored.
        if (savedInstanceState == null) {

            if (getIntent().hasExtra("itemType")) {
                mItemType = (ServiceRequestInfo.DetailsType) getIntent().getSerializableExtra("itemType");
            }

            if (getIntent().hasExtra("providerSourceName")) {
                mProviderSourceName = getIntent().getExtras().getString("providerSourceName");
            }

            if (getIntent().hasExtra("ID")) {
                mId = getIntent().getExtras().getString("ID");
            }

            if (getIntent().hasExtra("REQUEST_ID")) {
                mRequestId = getIntent().getExtras().getString("REQUEST_ID");
            }

            if (getIntent().hasExtra("approval_id")) {
                mApprovalId = getIntent().getExtras().getString("approval_id");
            }

            // Starts with an empty list so the fragment can be shown before any request data
            // arrives.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_list_item_1, new String[] {});
            // Zero title and status ids and null logs; a fetch result later replaces this data
            // through refresh.
            CommentData data = new CommentData(R.layout.comments_main, adapter, 0, 0, null);
            mDataPresenter = new CommentDataPresenter(data);
            mDataPresenter.setListener(mCommentViewCallBack);
            mCommentFragment = FragmentForPresenter.newInstance(mDataPresenter);
            // The fragment goes straight into the content root under its class name, the same tag
            // the restore branch uses to find it.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mCommentFragment, FragmentForPresenter.class.getSimpleName())
                    .commit();
        } else {
            mItemType = (ServiceRequestInfo.DetailsType) savedInstanceState.getSerializable("itemType");
            mRequestId = savedInstanceState.getString("REQUEST_ID");
            mId = savedInstanceState.getString("ID");
            mApprovalId = savedInstanceState.getString("approval_id");
            mProviderSourceName = savedInstanceState.getString("providerSourceName");
            mDataPresenter = (CommentDataPresenter) savedInstanceState.getSerializable(DATA_PRESENTER);
            // The listener field is not part of the saved presenter state, so it is attached again
            // after restore.
            mDataPresenter.setListener(mCommentViewCallBack);
            mCommentFragment = (FragmentForPresenter) getSupportFragmentManager()
                    .findFragmentByTag(FragmentForPresenter.class.getSimpleName());
        }
        // Without a request id, the fetch is chosen by item type and uses mId; with one, the
        // counter is raised first because processServiceRequest lowers it.
        if(mRequestId == null) {
            if (mItemType == ServiceRequestInfo.DetailsType.SB_REQUEST){
                fetchSbRequestById();
            }else {
                fetchServiceRequestById();
            }
        } else {
            mUploadingRequestCounter++;
            fetchServiceRequestByRequestId();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Helpers are activated here and deactivated in onPause, so connectivity and server error
     * alerts only target this activity while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check if there are any leftover crashes from previous run
        CrashReporter.checkForCrashes(this);

        // Display connectivity exception if applicable
        NetworkConnectivityHelper.getInstance().activate(this);

        // Display Server Error if any
        ServerErrorAlertHelper.getInstance().activate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop connectivity listener
        NetworkConnectivityHelper.getInstance().deactivate();

        // Stop Listening to Server Errors
        ServerErrorAlertHelper.getInstance().deactivate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The keyboard is hidden before finishing so the soft input does not stay on screen
            // over the previous activity.
            case android.R.id.home:
                hideKeyboard();
            finish(); // back button
                return true;
        default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles both cursor loaders: activity log rows refresh the list, while a request row
     * supplies the status that decides whether the submit form is shown.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        if (SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID == loader.getId()) {
            refreshListData(cursor);
        } else if (loader.getId() == SERVICE_REQUEST_LOADER_ID) {
            // An empty cursor means the request is not stored locally, so it is fetched from the
            // server by mId, with the counter raised for that fetch.
            if (cursor.moveToFirst()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The column is read by name and throws if "STATUS" is missing from the
                        // projection.
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
                        initCommentView(status);
                    }
                });
            } else {
                //Fetch service request if one was not found

                mUploadingRequestCounter++;
                fetchServiceRequestById();
            }

            // Only the request loader path reaches this check; with fetches still pending, the
            // indicator stays on until a process method turns it off.
            if (mUploadingRequestCounter == 0) {
                setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    private void fetchServiceRequestById() {

        // On error only the indicator is turned off; mUploadingRequestCounter is not lowered,
        // because only processServiceRequest does that.
        setProgressBarIndeterminateVisibility(true);
        mDataProvider.serviceRequestById(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                processServiceRequest(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                setProgressBarIndeterminateVisibility(false);
            }
        }, mProviderSourceName, mId);
    }

    private void fetchServiceRequestByRequestId() {
        setProgressBarIndeterminateVisibility(true);
        mDataProvider.serviceRequestByRequestId(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                processServiceRequest(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                setProgressBarIndeterminateVisibility(false);
            }
        }, mProviderSourceName, mRequestId);
    }

    /**
     * Service broker lookup needs only mId, unlike the service request calls, which also pass the
     * provider source name.
     */
    private void fetchSbRequestById() {
        setProgressBarIndeterminateVisibility(true);
        mDataProvider.sbRequestById(new DataListener<ServiceBrokerRequestResponse>() {
            @Override
            public void onSuccess(ServiceBrokerRequestResponse response) {
                processServiceBrokerRequest(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                setProgressBarIndeterminateVisibility(false);
            }
        }, mId);
    }

    /**
     * Returns without effect when no comment fragment is attached, so a late server reply never
     * touches a missing view.
     */
    private void initCommentView(int status) {
        if (mCommentFragment == null) {
            return;
        }
        // statuses from 6000 upwards and status 1 accept no new comments
        if (status < 6000 && status != 1) {
            mDataPresenter.showSubmitForm();
        } else {
            mDataPresenter.hideSubmitForm();
        }
    }

    /**
     * Takes the window token from the focused view; with nothing focused there is no keyboard to
     * hide and the method does nothing.
     */
    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void refreshListData(Cursor cursor) {
        // Built with no cursor and empty column mappings; swapCursor then hands it the loader's
        // cursor.
        ServiceRequestActivityLogCursorAdapter simpleCursorAdapter = new ServiceRequestActivityLogCursorAdapter(this,
                R.layout.service_request_activity_log_list_item_for_comments, null, new String[] {
        }, new int[] {}, 0, mItemType);
        simpleCursorAdapter.swapCursor(cursor);
        CommentData data = new CommentData(R.layout.comments_main, simpleCursorAdapter, 0, 0, null);
        mDataPresenter.refresh(data);
    }


    private void refreshCommentData(ServiceRequestActivityLogJsonArrayAdapter adapter){
        CommentData data = new CommentData(R.layout.comments_main, adapter, 0, 0, null);
        mDataPresenter.refresh(data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Activity log query: rows for this request with VIEWACCESS=1, oldest CREATEDATE first, so
        // comments read top to bottom in time order.
        if (SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID == id) {
            return new CursorLoader(this,
                    MyitContentProvider.CONTENT_SRACTIVITYLOG_URI, null,
                    "SRID = ?"
                        + " AND "
                           + "VIEWACCESS=1",
                    new String[] { String.valueOf(mId) }, "CREATEDATE"
                    + " ASC"
            );
        } else if (id == SERVICE_REQUEST_LOADER_ID) {
            // Request query matches on ID alone; onLoadFinished reads only the first row.
            return new CursorLoader(this,
                    MyitContentProvider.CONTENT_SR_URI, null,
                    "ID = ?", new String[] { String.valueOf(mId) },
                    null
            );
        }
        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate's restore branch.
        outState.putString("ID", mId);
        outState.putString("providerSourceName", mProviderSourceName);
        outState.putString("REQUEST_ID", mRequestId);
        outState.putString("approval_id", mApprovalId);
        // Both CommentData fields for the adapter and for the logs are transient, so the saved
        // presenter does not carry the list.
        outState.putSerializable(DATA_PRESENTER, mDataPresenter);
        outState.putSerializable("itemType", mItemType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns before showing progress when no attachment URIs exist. Service broker requests send
     * every URI with an empty comment, while service requests send only the first URI.
     */
    private void postAttachment() {
        if (null == mSuperboxAttachmentFragment.getAttachmentsUris()
                || mSuperboxAttachmentFragment.getAttachmentsUris().size() == 0) {
            return;
        }

        showProgress();
        Uri firstAttachment = mSuperboxAttachmentFragment.getAttachmentsUris().get(0);

        if(mItemType == ServiceRequestInfo.DetailsType.SB_REQUEST){
            mCommentRequests.postSbAttachment(sbListener, mId, "",
                    mSuperboxAttachmentFragment.getAttachmentsUris());
        }else {
            mCommentRequests.postAttachment(srmListener, mProviderSourceName, mId, firstAttachment);
        }
        // Runs as soon as the request is issued, without waiting for its result, so the form is
        // cleared even if the upload later fails.
        updateDataAfterPost();
    }

    /**
     * Same routing as postAttachment, but carries the comment text; a null first URI skips both
     * the post and the form clearing.
     */
    private void postCommentWithAttachment(String srComment) {
        if (null == mSuperboxAttachmentFragment.getAttachmentsUris()
                || mSuperboxAttachmentFragment.getAttachmentsUris().size() == 0) {
            return;
        }
        showProgress();
        Uri firstAttachment = mSuperboxAttachmentFragment.getAttachmentsUris().get(0);
        if (firstAttachment != null) {
            if(mItemType == ServiceRequestInfo.DetailsType.SB_REQUEST){
                mCommentRequests.postSbAttachment(sbListener, mId, srComment,
                        mSuperboxAttachmentFragment.getAttachmentsUris());
            }else {
                mCommentRequests.postCommentWithAttachment(srmListener, mProviderSourceName,
                        mId, srComment, firstAttachment);
            }
            updateDataAfterPost();
        }
    }

    private void updateDataAfterPost(){
        // Raised for the refetch that the success listener starts, which processServiceRequest or
        // processServiceBrokerRequest then lowers.
        mUploadingRequestCounter++;
        mDataPresenter.clearSubmitForm();
        removeSRNotification();
    }

    private void removeItem(Uri uri, String serviceRequestId) {
        getContentResolver().delete(uri,
                "ID" + "=?",
                new String[] { serviceRequestId });
    }

    /**
     * Deletes each notification or sticky row whose FEEDDATA JSON mentions this request. For srId
     * "42" the search text is "srId":"42" with its closing quote, so a row for "420" does not
     * match.
     */
    protected void removeRequestNotificationItemInSource(Uri uri, String srId) {
        String searchPriority = String.format(getSearchPattern(), srId);

        String[] columns = new String[] {
                "ID",
                "FEEDDATA"
        };
        String selection = getSelection();
        String[] args = getSelectionArgs();


        // The selection and its arguments come from getSelection and getSelectionArgs; their order
        // must match, one "?" for each value.
        Cursor cursor = getContentResolver().query(uri, columns, selection, args, null);

        int feedDataColumn = cursor.getColumnIndex("FEEDDATA");

        if (cursor.moveToFirst()) {
            do {
                String feedDataString = cursor.getString(feedDataColumn);
                if(feedDataString != null
                        && feedDataString.contains(searchPriority)) {
                    removeItem(uri, cursor.getString(cursor.getColumnIndex("ID")));
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Blank input, such as a comment that was only spaces before addComment trimmed it, sends
     * nothing. The form is cleared and progress shown before the call, and notifications are
     * removed without waiting for the result.
     */
    private void postComment(final String srComment) {
        if (srComment.length() <= 0) {
            return;
        }
        mDataPresenter.clearSubmitForm();
        showProgress();
        if(mItemType == ServiceRequestInfo.DetailsType.SB_REQUEST){
            // Service broker comments go by mRequestId, which processServiceBrokerRequest sets
            // equal to the broker request's id.
            mCommentRequests.commentSbeRequest(mProviderSourceName, mRequestId, srComment, new DataListener<CommentServerWrapper>() {
                        @Override
                        public void onSuccess(CommentServerWrapper response) {
                            fetchSbRequestById();
                            hideProgress();
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            hideProgress();
                        }
                    }
            );
        } else {

            // Without an approval id the comment targets the request itself; with one it is posted
            // against that approval, and the reply is an activity log entry.
            if (null == mApprovalId) {
                mCommentRequests.commentRequest(mProviderSourceName, mId, srComment, new DataListener<CommentServerWrapper>() {
                    @Override
                    public void onSuccess(CommentServerWrapper response) {
                        // The refetch uses the request id when one is known; otherwise it falls
                        // back to mId.
                        if (mRequestId != null) {
                            fetchServiceRequestByRequestId();
                        } else {
                            fetchServiceRequestById();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        hideProgress();
                    }
                });
            } else {
                mCommentRequests.commentApproval(mProviderSourceName, mId, mApprovalId, srComment, new DataListener<ServiceRequestActivityLog>() {
                    @Override
                    public void onSuccess(ServiceRequestActivityLog response) {
                        if (mRequestId != null) {
                            fetchServiceRequestByRequestId();
                        } else {
                            fetchServiceRequestById();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        hideProgress();
                    }
                });
            }
        }
        removeSRNotification();
    }


    /**
     * Both the activity stream and its notification source are cleaned for the same request id.
     */
    private void removeSRNotification() {
        removeRequestNotificationItemInSource(MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, mId);
        removeRequestNotificationItemInSource(MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI, mId);
    }

    /**
     * Produces "DISPOSITION=? OR DISPOSITION=?", matched one-to-one with the two values from
     * getSelectionArgs.
     */
    private static String getSelection(){
        StringBuilder builder = new StringBuilder();
        builder.append("DISPOSITION")
                .append("=? OR ").append("DISPOSITION").append("=?");
        return builder.toString();
    }

    private static String[] getSelectionArgs(){
        return new String[]{"notification", "sticky"};
    }

    private static String getSearchPattern() {
        // A format template; %s is replaced with the request id to match a "srId" key-value pair
        // inside FEEDDATA JSON.
        return "\"" + "srId" + "\":\"" + "%s" + "\"";
    }

    private CommentView.CallBack mCommentViewCallBack = new CommentView.CallBack() {
        @Override
        public void onSubmit(String comment, String visibility) {
            // The visibility argument is not used; only the comment text is passed on.
            addComment(comment);
        }
        @Override
        public void onCancel() {
        }
    };

    /**
     * No network means an alert and no post. Otherwise the request is marked as read locally
     * before posting. Attachments with blank text post the attachment alone, attachments with text
     * post both, and no attachments fall through to postComment.
     */
    private void addComment(String comment){
        if (!DetectNetworkConnection.isNetworkAvailable(this)) {
            NetworkConnectivityHelper.getInstance().showConnectivityError(this);
            return;
        }

        // The attachment fragment is looked up by tag only on first use and then cached in the
        // field.
        if (null == mSuperboxAttachmentFragment) {
            mSuperboxAttachmentFragment = (SuperboxAttachmentFragment)
                    getSupportFragmentManager().findFragmentByTag(ATTACHMENT_FRAGMENT_ID);
        }
        updateNeedsAttentionLocally(mId, false);

        comment = comment.trim();
        if (null != mSuperboxAttachmentFragment
                && mSuperboxAttachmentFragment.hasAttachments()) {
            if (TextUtils.isEmpty(comment)) {
                postAttachment();
            } else {
                postCommentWithAttachment(comment);
            }
        } else {
            postComment(comment);
        }
    }

    /**
     * Shared by the service request attachment posts: on success the request is fetched again and
     * the sending dialog is dismissed, and on error only the dialog is dismissed.
     */
    private DataListener<Void> srmListener = new DataListener<Void>() {
        @Override
        public void onSuccess(Void response) {
            if (mRequestId != null) {
                    fetchServiceRequestByRequestId();
                } else {
                    fetchServiceRequestById();
                }
            hideProgress();
        }

        @Override
        public void onError(ErrorCode errorCode) {
            hideProgress();
        }
    };

    private DataListener<Void> sbListener = new DataListener<Void>(){
        @Override
        public void onSuccess(Void response) {
            fetchSbRequestById();
            hideProgress();
        }

        @Override
        public void onError(ErrorCode errorCode) {
            // Only an oversized attachment gets its own alert; any other error just dismisses the
            // sending dialog.
            if(errorCode == ErrorCode.ATTACHMENT_TOO_BIG){
                new SituationalAlert(CommentActivity.this,
                        R.id.content_view,
                        R.drawable.situational_alert_error_transition)
                        .addDuration(SituationalAlertDuration.LONG)
                        .addIcon(R.drawable.ic_alert_error)
                        .addMessage(getString(R.string.attachment_too_big))
                        .addActionButton(R.drawable.ic_close_white)
                        .show();
            }
            hideProgress();
        }
    };

    /**
     * Sets the unread flag on the request row and on each activity feed item linked to it; the
     * feed cursor is closed in finally even if an update throws.
     */
    private void updateNeedsAttentionLocally(String srID, boolean hasUnreadActivities){
        try {
            DatabaseHelper.updateServiceRequest(this, srID, hasUnreadActivities);

            // Feed items are looked up by mId, not by the srID parameter; the only caller passes
            // mId for both.
            Cursor activityFeedItems = DatabaseHelper.getActivityFeedItemsIdBySrId(this, mId);
            try {
                while(activityFeedItems.moveToNext()) {
                    DatabaseHelper.updateActivityFeedItem(this, activityFeedItems.getString(0), hasUnreadActivities);
                }
            } finally {
                activityFeedItems.close();
            }

        } catch (JSONException e) {
        }
    }


    /**
     * Uses only the first request in the response. An empty or null reply returns early, leaving
     * the indicator and mUploadingRequestCounter unchanged; otherwise ids and status are replaced
     * from the server before the view is updated.
     */
    private void processServiceRequest(ServiceRequestsResponse serviceRequestsResponse) {
        if (serviceRequestsResponse == null
                || CollectionUtils.isEmpty(serviceRequestsResponse.getRequests())
            ||serviceRequestsResponse.getRequests().get(0) == null) {
            return;
        }
        ServiceRequest request = serviceRequestsResponse.getRequests().get(0);
        mId = request.getId();
        mRequestId = request.getRequestId();
        mStatusValue = request.getStatus();
        initCommentView(mStatusValue);
        refreshCommentData(createLogAdapter(
                serviceRequestsResponse.getActivityLogs(),
                serviceRequestsResponse.getAttachments()));
        setProgressBarIndeterminateVisibility(false);

        mUploadingRequestCounter--;
    }

    /**
     * Broker requests use one id for both mId and mRequestId. Because hideCommentView runs after
     * initCommentView, a request that does not support comments keeps the form hidden whatever its
     * status.
     */
    private void processServiceBrokerRequest(ServiceBrokerRequestResponse serviceBrokerRequestResponse){
        if(serviceBrokerRequestResponse == null
                || CollectionUtils.isEmpty(serviceBrokerRequestResponse.getRequests())
                || serviceBrokerRequestResponse.getRequests().get(0) == null){
            return;
        }
        ServiceBrokerRequest sbRequest = serviceBrokerRequestResponse.getRequests().get(0);
        mId = sbRequest.getId();
        mRequestId = sbRequest.getId();
        mStatusValue = sbRequest.getStatus();
        initCommentView(mStatusValue);
        if(!sbRequest.supportsComment()){
            hideCommentView();
        }
        refreshCommentData(createLogAdapter(
                serviceBrokerRequestResponse.getActivityLogs(),
                serviceBrokerRequestResponse.getAttachments()));
        setProgressBarIndeterminateVisibility(false);
        mUploadingRequestCounter--;
    }

    @Override
    public void onNumAttachmentsChanged(int numAttachments) {
        if (mDataPresenter == null){
            return;
        }
        mDataPresenter.numberOfAttachmentsChanged(numAttachments);
    }

    private void showProgress() {
        // Each call creates a new dialog and replaces the reference, so hideProgress dismisses
        // only the most recent one.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.sending));
    }

    private void hideProgress() {
        if (mProgressDialog == null) {
            return;
        }
        // Dismisses only a dialog that is still showing, so a second success or error callback
        // does nothing.
        if (!mProgressDialog.isShowing()) return;
        mProgressDialog.dismiss();
    }

    private void hideCommentView(){
        if(mCommentFragment == null) return;
        mDataPresenter.hideSubmitForm();
    }

    /**
     * Wraps the server's activity logs and attachments for the list, using the comment-specific
     * row layout and the current item type.
     */
    private ServiceRequestActivityLogJsonArrayAdapter createLogAdapter(List<ServiceRequestActivityLog> logsList, List<ServiceRequestActivityLogAttachment> attachmentsList){
        return new ServiceRequestActivityLogJsonArrayAdapter(
                this,
                R.layout.service_request_activity_log_list_item_for_comments,
                logsList,
                attachmentsList,
                mItemType);
    }
}
