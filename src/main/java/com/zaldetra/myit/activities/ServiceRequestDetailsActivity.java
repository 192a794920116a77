/*
 * Shows the details of one service request, named by the ID and providerSourceName extras of the
 * launching intent. It picks an SBE or a regular data loader, and the loader reports back through
 * the OnDataLoadListener callbacks. Those callbacks pass the data to the header and
 * additional-info fragments and then decide whether the request again, reopen and cancel buttons
 * are visible. Separate provider lookups fill in the external id, imported service broker rights,
 * SBE approvals and local SRD availability, and each can re-run the button logic. Cancel and
 * request again report result codes to the calling activity.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.database.ServiceRequestTable;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.datamodels.BaseDataLoader;
import com.zaldetra.myit.datamodels.DataLoader;
import com.zaldetra.myit.datamodels.SbeRequestDataLoader;
import com.zaldetra.myit.datamodels.ServiceRequestDataLoader;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.fragments.RequestAdditionalInfoFragment;
import com.zaldetra.myit.fragments.RequestHeaderInfoFragment;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.util.ApprovalUtils;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestDetailsActivity extends AppCompatActivity implements View.OnClickListener,
                                                                         BaseDataLoader.OnDataLoadListener {

    /**
     * Intent extra keys. The three *_ENABLED_MODE booleans default to true when absent; when
     * false, they keep the matching button hidden whatever the request's state.
     */
    public static final String CANCEL_ENABLED_MODE = "CANCEL_ENABLED_MODE";
    public static final String REQUEST_AGAIN_ENABLED_MODE = "REQUEST_AGAIN_ENABLED_MODE";
    public static final String REOPEN_ENABLED_MODE = "REOPEN_ENABLED_MODE";
    public static final String ID = "ID";
    public static final String FEED_ITEM_ID = "FEED_ITEM_ID";
    public static final String FEED_ITEM_EXTERNAL_ID = "FEED_ITEM_EXTERNAL_ID";
    public static final String NEED_OPEN_COMMENT = "NEED_OPEN_COMMENT";
    public static final String EXTRA_ITEM_TYPE = "itemType";
    /**
     * A result for this request code, or for 1280, makes onActivityResult reload the request so
     * the screen shows new comments.
     */
    public static final int COMMENTS_ACTIVITY_CODE = 20;
    public static final String SBE_REQUEST = "SBE_REQUEST";

    private static final String TAG = ServiceRequestDetailsActivity.class.getSimpleName();

    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String MY_STUFF_NAME = "MY_STUFF_NAME";
    /**
     * Private request code passed to requestAgain; an OK result for it becomes
     * SR_REQUEST_AGAIN_RESULT on this activity.
     */
    private static final int REQUEST_AGAIN_CODE = 10;

    /**
     * Result codes given to the caller: 5 is set after a successful cancel, and 7 after a request
     * again that returned RESULT_OK.
     */
    public static final int SR_CANCELED_RESULT = 5;
    public static final int SR_REQUEST_AGAIN_RESULT = 7;
    public static final int SR_REOPENED_RESULT = 6;

    public static final String APPROVAL_DETAILS = "APPROVAL_DETAILS";

    /**
     * Status values at or above this count as finished. Cancel is offered only below it, for
     * example at 5999, and reopen only when the status is exactly 6000.
     */
    public static final int CODE_STATUS_COMPLETE = 6000;

    private Button mRequestAgainButton;
    private Button mReopenRequestButton;
    private Button mCancelRequestButton;
    private RequestHeaderInfoFragment mHeaderFragment;
    private RequestAdditionalInfoFragment mAdditionalFragment;
    /**
     * Filled from intent extras in onCreate and written to the saved state; each one gates one
     * action button.
     */
    private boolean isCancelEnabledMode = true;
    private boolean isReopenEnabledMode = true;
    private boolean isRequestAgainEnabledMode = true;
    /**
     * The loader's own info object, taken through getInfo(), so loader callbacks and button logic
     * share the same state.
     */
    private ServiceRequestInfo mRequestInfo;
    private DataLoader mRequestDataLoader;
    private String mId;
    private DataProvider mDataProvider;
    private String mProviderSourceName;
    /**
     * Starts from FEED_ITEM_EXTERNAL_ID and is then replaced by the external id from the by-id
     * lookup. When non-null, getRequestId prefers it, and together with sbImported() it marks the
     * item as an SB item.
     */
    private String mSbExternalId;
    private String mFeedItemId;

    private boolean mSbRequest;
    /**
     * Set only when sbRequestById says the imported item can be requested again; it then sends
     * request again through the SB path.
     */
    private boolean mImportedSBCanRequestAgain;
    /**
     * Makes onStart open the comment screen at most once per activity instance, not on every
     * return to the foreground.
     */
    private boolean wasCommentOpened;
    private boolean mAvailableSRD; // Used for showing/hiding the 'Request Again' button



    /**
     * Asks for confirmation and cancels the service request if the user agrees.
     */
    public static void showCancelServiceRequestDialog(final Activity act, final boolean isSBERequest, String providerSourceName, String id, String feedItemId) {

        // When the network check fails, no dialog appears and no cancel call is made.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(act)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.service_request_cancel_confirmation_title);
        builder.setMessage(R.string.service_request_cancel_confirmation_message);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // A new provider comes from the factory because this method is static. On success
                // the given activity reports SR_CANCELED_RESULT and finishes.
                DataProviderFactory.create().cancelServiceRequest(new DataListener<ServiceRequestCancelResponse>() {
                    @Override
                    public void onSuccess(ServiceRequestCancelResponse data) {
                        Toast.makeText(act, R.string.service_request_cancelled_message, Toast.LENGTH_LONG).show();
                        act.setResult(SR_CANCELED_RESULT);
                        act.finish();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // Only ACTION_FAILED shows an error dialog; any other error code is
                        // dropped without notice.
                        if(errorCode == ErrorCode.ACTION_FAILED) {
                            showErrorAlertDialog(act, act.getResources().getString(R.string.service_request_cancel_error));
                        }
                    }
                }, isSBERequest, providerSourceName, id);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Styling is applied after show(), once the dialog's views exist.
        StyleUtils.applyBmcStyle(alertDialog);
    }

    /**
     * Uses the cancel confirmation title, so it suits only cancel errors; its one OK button just
     * dismisses it.
     */
    private static void showErrorAlertDialog(Activity activity, String errorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.service_request_cancel_confirmation_title);
        builder.setMessage(errorMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        StyleUtils.applyBmcStyle(alertDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Use the Material theme on phones
        if (DialogThemeHelper.isPhone(this)) {
            // The theme must be set before super.onCreate so that it applies to the views inflated
            // afterwards.
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);
        setContentView(R.layout.activity_service_request_details);
        ToolbarHelper.setToolbarWithUpButton(this);
        wasCommentOpened = false;
        mDataProvider = DataProviderFactory.create();

        // Extras that are absent leave the field at its default: null for strings, true for the
        // mode flags, false for SBE_REQUEST.
        mId = null;
        if (getIntent().hasExtra(ServiceRequestDetailsActivity.ID)) {
            mId = getIntent().getExtras().getString(ServiceRequestDetailsActivity.ID);
        }


        mProviderSourceName = null;
        if (getIntent().hasExtra("providerSourceName")) {
            mProviderSourceName = getIntent().getExtras().getString("providerSourceName");
        }

        if (getIntent().hasExtra(ServiceRequestDetailsActivity.CANCEL_ENABLED_MODE)) {
            isCancelEnabledMode = getIntent().getExtras().getBoolean(ServiceRequestDetailsActivity.CANCEL_ENABLED_MODE);
        }
        if (getIntent().hasExtra(ServiceRequestDetailsActivity.REOPEN_ENABLED_MODE)) {
            isReopenEnabledMode = getIntent().getExtras().getBoolean(ServiceRequestDetailsActivity.REOPEN_ENABLED_MODE);
        }
        if (getIntent().hasExtra(ServiceRequestDetailsActivity.REQUEST_AGAIN_ENABLED_MODE)) {
            isRequestAgainEnabledMode = getIntent().getExtras().getBoolean(ServiceRequestDetailsActivity.REQUEST_AGAIN_ENABLED_MODE);
        }
        if (getIntent().hasExtra(ServiceRequestDetailsActivity.FEED_ITEM_ID)) {
            mFeedItemId = getIntent().getExtras().getString(ServiceRequestDetailsActivity.FEED_ITEM_ID);
        }
        if (getIntent().hasExtra(ServiceRequestDetailsActivity.FEED_ITEM_EXTERNAL_ID)) {
            mSbExternalId = getIntent().getExtras().getString(ServiceRequestDetailsActivity.FEED_ITEM_EXTERNAL_ID);
        }

        if (getIntent().hasExtra(ServiceRequestDetailsActivity.SBE_REQUEST)) {
            mSbRequest = getIntent().getExtras().getBoolean(ServiceRequestDetailsActivity.SBE_REQUEST);
        }

        // Set initial state
        mAvailableSRD = true;

        initUIElements();

        // Asynchronous lookup that reads only the first returned request. It copies the external
        // source and id onto the shared info and re-runs the request again logic, passing whether
        // an SRD id is known. A null or empty list changes nothing, and an error is only logged.
        mDataProvider.serviceRequestById(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse data) {
                if (data.getRequests() != null && data.getRequests().size() > 0) {
                    ServiceRequest request = data.getRequests().get(0);

                    mRequestInfo.setExternalSource(request.getExternalSource());

                    // Inject SB external ID
                    mRequestInfo.setExternalId(request.getExternalId());
                    mSbExternalId = request.getExternalId();

                    setupRequestAgainButton(mRequestInfo.getSrdID() != null);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.d(TAG, "Failure to get request by Id");
            }
        }, mProviderSourceName, mId);


        // The SBE_REQUEST extra fixes the loader type; both loaders report through this activity's
        // listener callbacks.
        if (mSbRequest) {
            mRequestDataLoader = new SbeRequestDataLoader(this);
        } else {
            mRequestDataLoader = new ServiceRequestDataLoader(this, getLoaderManager());
        }
        mRequestDataLoader.setDataLoadListener(this);
        mRequestDataLoader.loadModelByRequestId(mProviderSourceName, mId);
        mRequestInfo = mRequestDataLoader.getInfo();

        // Marks the locally stored row as read only when an id was supplied.
        if (mId != null) {
            markServiceRequestAsRead(mId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!wasCommentOpened) {
            openSRCommentScreen();
            wasCommentOpened = true;
        }
    }

    private void openSRCommentScreen() {
        // NEED_OPEN_COMMENT defaults to false. The comment screen's info is built from the extras
        // alone, so it can open before any data has loaded.
        boolean needOpenComment =
                getIntent().getExtras().getBoolean(ServiceRequestDetailsActivity.NEED_OPEN_COMMENT,
                                                   false);
        if (needOpenComment) {
            String id = null;
            if (getIntent().hasExtra(ServiceRequestDetailsActivity.ID)) {
                id = getIntent().getExtras().getString(ServiceRequestDetailsActivity.ID);
            }
            ServiceRequestInfo.DetailsType detailsType = mSbRequest
                    ? ServiceRequestInfo.DetailsType.SB_REQUEST
                    : ServiceRequestInfo.DetailsType.REQUEST;
            ServiceRequestInfo info = new ServiceRequestInfo();
            info.setId(id);
            info.setDetailsType(detailsType);
            info.setProviderSourceName(mProviderSourceName);
            LaunchHelper.startCommentActivity(this, info);
        }
    }

    private void initUIElements() {

        // All three buttons send their clicks to onClick, which dispatches on the view id.
        mRequestAgainButton = (Button) findViewById(R.id.request_again_button);
        mCancelRequestButton = (Button) findViewById(R.id.cancel_request_button);
        mReopenRequestButton = (Button) findViewById(R.id.reopen_request_button);

        mRequestAgainButton.setOnClickListener(this);
        mCancelRequestButton.setOnClickListener(this);
        mReopenRequestButton.setOnClickListener(this);

        mHeaderFragment = (RequestHeaderInfoFragment) getSupportFragmentManager().findFragmentById(
                R.id.request_header_info_fragment);
        mAdditionalFragment =
                (RequestAdditionalInfoFragment) getSupportFragmentManager().findFragmentById(
                        R.id.request_additional_info_fragment);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(CANCEL_ENABLED_MODE, isCancelEnabledMode);
        outState.putBoolean(REOPEN_ENABLED_MODE, isReopenEnabledMode);
        outState.putBoolean(REQUEST_AGAIN_ENABLED_MODE, isRequestAgainEnabledMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void markServiceRequestAsRead(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("ID", id);
            object.put("HASREAD", 1);

            final ContentValues contentValues = ServiceRequestTable.createContentValuesFromJSONObject(object);

            // Matches the row only while HASREAD is 0, so rows already read are not rewritten; the
            // id argument is taken from the converted content values.
            String selection = "ID = ? and HASREAD = 0";
            String[] args = { contentValues.getAsString("ID") };

            getContentResolver().update(MyitContentProvider.CONTENT_SR_URI, contentValues, selection, args);

        } catch (JSONException e) {
            // On a JSON error the row stays unread and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashReporter.checkForCrashes(this);

        // Re-enables the button that onMenuRequestAgainClicked disables, so a tap works again
        // after the user comes back from the next screen.
        mRequestAgainButton.setEnabled(true);
    }


    private void onMenuReopenClicked() {
        RequestActionsUtils.reopenRequestWithComment(mRequestInfo.getProviderSourceName(),
            mRequestInfo.getId(), this);
    }

    private void onCancelButtonClicked() {
        showCancelServiceRequestDialog(this, mSbRequest, mRequestInfo.getProviderSourceName(), mRequestInfo.getId(), mFeedItemId);
    }

    private void onMenuRequestAgainClicked() {
        // Disabled first so that a double tap cannot start two requests.
        mRequestAgainButton.setEnabled(false);

        // The SB path builds a Request from getRequestId (the external id if known), service id,
        // requested-for login and quantity. The other path passes REQUEST_AGAIN_CODE so that
        // onActivityResult sees the outcome.
        if (isSBRequest()) {
            Request sbRequest = new Request();
            sbRequest.setPreviousRequestId(getRequestId());
            sbRequest.setServiceId(mRequestInfo.getServiceId());
            sbRequest.setRequestedForLoginId(mRequestInfo.getRequestedForLogin());
            sbRequest.setQuantity(mRequestInfo.getQuantity());
            RequestActionsUtils.requestSbItem(sbRequest, this, true);
        } else {
            RequestActionsUtils.requestAgain(mRequestInfo.getProviderSourceName(),
                mRequestInfo.getId(), mRequestInfo.getSrdID(), mRequestInfo.getOriginRequestID(), this,
                REQUEST_AGAIN_CODE);
        }
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is forwarded for request again. Returning from comments reloads: SBE
        // requests reload with a null provider and the original mId, others with the loaded
        // provider and id.
        if(REQUEST_AGAIN_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(SR_REQUEST_AGAIN_RESULT);
            }
        }
        else if ((ServiceRequestDetailsActivity.COMMENTS_ACTIVITY_CODE == requestCode) || (1280 == requestCode)){
            if (mSbRequest) {
                mRequestDataLoader.loadModelByRequestId(null, mId);
            } else {
                mRequestDataLoader.loadModelByRequestId(mRequestInfo.getProviderSourceName(), mRequestInfo.getId());
            }
        }
        else {
            // Other request codes go to the superclass, which passes results on to fragments.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void setupCancelButton() {
        // Cancel needs the mode flag, a known status below 6000 and a status other than 1. For
        // example, a regular request with status 3 shows the button; an SBE one also needs
        // CANCEL_REQUEST in its available actions. Status 1 or 7000 hides it.
        if (isCancelEnabledMode &&
                mRequestInfo.getStatusCode() != null &&
                mRequestInfo.getStatusCode() < ServiceRequestDetailsActivity.CODE_STATUS_COMPLETE &&
                mRequestInfo.getStatusCode() != 1) {

            boolean enableCancelButton = true;
            if (mRequestInfo.isSbe()) {
                enableCancelButton = sbRequestSupportsCancel(mRequestInfo);
            }

            mCancelRequestButton.setVisibility(enableCancelButton ? View.VISIBLE : View.GONE);
        }
        else {
            mCancelRequestButton.setVisibility(View.GONE);
        }
    }

    private boolean isSBRequest() {
        // True when the loaded info allows request again or the imported SB check approved it;
        // either one selects the SB request-again path.
        return mRequestInfo.canRequestAgain() || mImportedSBCanRequestAgain;
    }

    private boolean isSBItem() {
        // An item counts as SB if it is SBE, or is imported from SB with a known external id.
        return mRequestInfo.isSbe()
                || (mSbExternalId != null && mRequestInfo.sbImported());
    }

    /**
     * Hidden when the mode is off, or when the SRD is unavailable and the item isn't SB. Otherwise
     * canRequestAgain shows it, an imported SB item asks the server, and the rest follow
     * srdInfoFlag. Example: a regular request with an SRD id shows it; if syncLocalSRD then gets
     * ITEM_NOT_FOUND, the button is hidden.
     */
    private void setupRequestAgainButton(boolean srdInfoFlag) {
        if (mRequestAgainButton != null && isRequestAgainEnabledMode
            && (mAvailableSRD || isSBItem())) {
            if(mRequestInfo.canRequestAgain()) {
                mRequestAgainButton.setVisibility(View.VISIBLE);
            }
            else {
                if (mSbExternalId != null && mRequestInfo.sbImported()) {
                    canRequestImportedSBAgain();
                } else if (srdInfoFlag) {
                    mRequestAgainButton.setVisibility(View.VISIBLE);
                } else {
                    mRequestAgainButton.setVisibility(View.GONE);
                }
            }
        } else {
            mRequestAgainButton.setVisibility(View.GONE);
        }
    }

    private void canRequestImportedSBAgain() {
        // Shown before the server answers, then hidden on error, on an empty result or when
        // request again is refused. On approval, the service id stored here is used by the SB
        // request-again path.
        mRequestAgainButton.setVisibility(View.VISIBLE);
        mDataProvider.sbRequestById(new DataListener<ServiceBrokerRequestResponse>() {
            @Override
            public void onSuccess(ServiceBrokerRequestResponse data) {
                if (data != null && !CollectionUtils.isEmpty(data.getRequests())) {
                    if (data.getRequests().get(0).isCanRequestAgain()) {
                        mImportedSBCanRequestAgain = true;
                        mRequestInfo.setServiceId(data.getRequests().get(0).getServiceId());
                        mRequestAgainButton.setVisibility(View.VISIBLE);
                    } else {
                        mRequestAgainButton.setVisibility(View.GONE);
                    }
                } else {
                    mRequestAgainButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mRequestAgainButton.setVisibility(View.GONE);
            }
        }, mSbExternalId);
    }

    private String getRequestId() {
        // The external id wins over the info's request id whenever one is known.
        return mSbExternalId != null ? mSbExternalId : mRequestInfo.getRequestID();
    }

    private void setupReopenButton() {
        // Reopen is shown only for non-SBE requests with status exactly 6000. With the mode off or
        // a null status, the button keeps its current visibility.
        if (isReopenEnabledMode && mReopenRequestButton != null && mRequestInfo.getStatusCode() != null) {
            if (mSbRequest) {
                mReopenRequestButton.setVisibility(View.GONE);
            } else if (mRequestInfo.getStatusCode() == CODE_STATUS_COMPLETE) {
                mReopenRequestButton.setVisibility(View.VISIBLE);
            } else {
                mReopenRequestButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.request_again_button:
                onMenuRequestAgainClicked();
                break;
            case R.id.cancel_request_button:
                onCancelButtonClicked();
                break;
            case R.id.reopen_request_button:
                onMenuReopenClicked();
                break;
        }
    }


    @Override
    public void onActivityLogsLoaded(ServiceRequestInfo requestInfo) {
        mAdditionalFragment.onActivityLogsLoaded(requestInfo);
    }

    @Override
    public void onRequestedForProfileLoaded(ServiceRequestInfo requestInfo) {
        mAdditionalFragment.onRequestedForProfileLoaded(requestInfo);
    }

    @Override
    public void onApprovalLoaded(ServiceRequestInfo requestInfo) {
        mAdditionalFragment.onApprovalLoaded(requestInfo);
        mHeaderFragment.onRequestInfoUpdated(requestInfo);
    }

    @Override
    public void onApproversLoaded(ServiceRequestInfo requestInfo) {
        // Returns early when the shared mRequestInfo holds no approvers, so neither fragment is
        // updated.
        if (mRequestInfo.getApprovers().size() == 0) {
            return;
        }
        mAdditionalFragment.onApproversLoaded(requestInfo);
        mHeaderFragment.onRequestInfoUpdated(requestInfo);
    }

    @Override
    public void onLoadFailed() {
        // Any load failure shows the open error and closes the screen.
        ErrorHandler.handleOpenError(this);
        finish();
    }

    @Override
    public void onServiceRequestLoaded(final ServiceRequestInfo requestInfo) {
        setProgressBarIndeterminateVisibility(false);

        mAdditionalFragment.onServiceRequestLoaded(requestInfo);
        mHeaderFragment.onRequestInfoUpdated(requestInfo);

        // The buttons are set up after the fragments update, and again on each reload, such as
        // after returning from comments.
        boolean localSrdExist = (mRequestInfo.getSrdID() != null);
        setupRequestAgainButton(localSrdExist);
        setupReopenButton();
        setupCancelButton();

        if (mSbRequest) {

            //Avoid server call if activity is already destroyed.
            if(isFinishing() || isDestroyed()){
                return ;
            }

            mDataProvider.sbApproval(new DataListener<List<ApprovalDetails>>() {
                @Override
                public void onSuccess(List<ApprovalDetails> data) {
                    // Checked again because the answer can arrive after the activity has gone.
                    if(isFinishing() || isDestroyed() || (mHeaderFragment==null)){
                        return ;
                    }
                    if (data == null)
                        return;
                    // Each ApprovalDetails becomes an approver group. The first entry's status,
                    // uppercased, and its priority become the overall approval status and urgency.
                    // A null list stops here; an empty list stores no approvers and a count of 0.
                    List<Approver> approversList = new ArrayList<>();
                    for (ApprovalDetails single : data) {
                        approversList.add(
                                ApprovalUtils.getApproverGroup(single.getSignature(), single
                                        .getOrder(), single.getLevel()));
                    }

                    if (!data.isEmpty()) {
                        ApprovalDetails detailsData = data.get(0);
                        if (detailsData != null) {
                            requestInfo.setApprovalStatus(detailsData.getStatus().toUpperCase());
                            requestInfo.setApprovalUrgency(detailsData.getPriority());
                        }
                    }

                    requestInfo.setApprovers(approversList);
                    // The total is the sum of each group's child count; for example, groups with 2
                    // and 3 children give 5 steps.
                    int totalApprovalSteps = calculateApproversCount(approversList);
                    requestInfo.setApproversCount(totalApprovalSteps);
                    mHeaderFragment.onRequestInfoUpdated(requestInfo);
                    onApproversLoaded(requestInfo);

                }

                @Override
                public void onError(ErrorCode errorCode) {
                    // Do nothing
                }
            }, mRequestInfo.getId());
        }
        // Runs after every load, for both request types.
        syncLocalSRD();
    }

    protected int calculateApproversCount(List<Approver> approversList) {
        // Counts approval steps across all groups; an empty list gives 0.
        int count = 0;
        for (Approver s : approversList) {
            count += s.getChildCount();
        }
        return count;
    }

    @Override
    public void onMoreDetailsDataLoaded(ServiceRequestInfo requestInfo) {
        mAdditionalFragment.onMoreDetailsDataLoaded(requestInfo);
    }

    private boolean sbRequestSupportsCancel(@NonNull ServiceRequestInfo request) {
        // Cancel needs both an SBE request and CANCEL_REQUEST among its available actions.
        return request.isSbe() && request.getAvailableActions().contains("CANCEL_REQUEST");
    }

    private void syncLocalSRD() {
        // Without an SRD id nothing is checked and mAvailableSRD keeps its value. Success sets it
        // to true; only ITEM_NOT_FOUND clears it and re-runs the button logic, and other errors
        // change nothing.
        if (mRequestInfo.getSrdID() != null) {
            mDataProvider.localSRDById(new DataListener<SRD>() {
                @Override
                public void onSuccess(SRD data) {
                    mAvailableSRD = true;
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    if (ErrorCode.ITEM_NOT_FOUND.equals(errorCode)) {
                        // The SRD is not in the local cache, so the request cannot be repeated
                        mAvailableSRD = false;
                        setupRequestAgainButton(false);
                    }
                }
            }, mRequestInfo.getSrdID());
        }
    }

}
