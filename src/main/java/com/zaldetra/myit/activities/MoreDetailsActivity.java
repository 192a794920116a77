/*
 * Shows the details of a service request or a change approval, sets up the approval action buttons
 * and downloads attachments with an animated progress bar. Request info and type come from the
 * launch extras on first creation and from saved state after recreation, while feed data, detail
 * id and provider source name are re-read from the intent on every creation. A data loader, chosen
 * by an extra, reports back through the OnDataLoadListener callbacks, which push fresh info into
 * the header and the action buttons. Approval outcomes, whether direct or from the password,
 * reject and SSO screens, either finish with a shared result code or switch to hold and reload. At
 * most one ProgressDownloaderAsyncTask is tracked at a time; it reports through
 * ProgressDataListener, and Back cancels it before leaving.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ServiceRequestAnswersArrayAdapter;
import com.zaldetra.myit.approvalactions.ApprovalActionManager;
import com.zaldetra.myit.approvalactions.OnApprovalActionResultListener;
import com.zaldetra.myit.comments.message.RejectMessageActivity;
import com.zaldetra.myit.components.ApprovalOptionsComponent;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.network.progress.ProgressDataListener;
import com.zaldetra.myit.data.network.progress.ProgressDownloaderAsyncTask;
import com.zaldetra.myit.datamodels.ApprovalDataLoader;
import com.zaldetra.myit.datamodels.BaseDataLoader;
import com.zaldetra.myit.datamodels.DataLoader;
import com.zaldetra.myit.datamodels.MoreDetailsPair;
import com.zaldetra.myit.datamodels.SbeRequestDataLoader;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.dialogs.ServiceRequestDoesNotExistDialog;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.fragments.ApprovalChangeDetailsFragment;
import com.zaldetra.myit.fragments.RequestHeaderInfoFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.zaldetra.myit.vo.ApprovalFeedDataVO;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * Activity to show details about a service request/approval
 */

public class MoreDetailsActivity extends AppCompatActivity implements
        OnApprovalActionResultListener, BaseDataLoader.OnDataLoadListener, ProgressDataListener {

    /**
     * These keys serve both the launch intent and the saved instance state, so the same key
     * restores the values after recreation; REQUEST_INFO also keys the header fragment's
     * arguments.
     */
    public static final String REQUEST_INFO = "request_info";
    public static final String REQUEST_TYPE = "request_type";
    private static final String LOG_TAG = "MoreDetailsActivity";
    /**
     * While a download runs, the toolbar shadow view is stretched to 3 times its height over 400
     * ms, and it is scaled back to 1 when the download ends.
     */
    private static final int ANIMATION_DURATION = 400;
    private static final float ANIMATION_MAX_SCALE = 3f;

    private ServiceRequestInfo mRequestInfo;
    /**
     * Stays SERVICE_REQUEST when the launch intent has no REQUEST_TYPE extra.
     */
    private MoreDetailsTypes mType = MoreDetailsTypes.SERVICE_REQUEST;
    private ApprovalOptionsComponent mApprovalActions;
    private ApprovalActionManager mApprovalActionManager;
    private ServiceRequestAnswersArrayAdapter mAnswerAdapter;
    private RequestHeaderInfoFragment mServiceRequestHeader;
    private DataLoader mModelLoader;
    private String mDetailId;
    private PermissionsFragment mPermissionsFragment;
    private ApprovalChangeDetailsFragment mApprovalChangeDetailsHeader;

    private ProgressBar mProgressBar;
    private View mProgressBarParent;
    /**
     * Non-null only while a download is tracked, and cleared in the end actions of onSuccess and
     * onError and on Back; onBackPressed and downloadAttachment use this to detect a running
     * download.
     */
    private ProgressDownloaderAsyncTask mProgressDownloaderAsyncTask;

    private String mProviderSourceName;
    private ListView mAnswerListView;
    private ApprovalFeedDataVO mApprovalFeedDataVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the layout is inflated
        // with it.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        if (savedInstanceState == null) {
            if (getIntent().hasExtra(REQUEST_INFO)) {
                mRequestInfo = getIntent().getExtras().getParcelable(REQUEST_INFO);
            }
            if (getIntent().hasExtra(REQUEST_TYPE)) {
                mType = (MoreDetailsTypes) getIntent().getExtras().getSerializable(REQUEST_TYPE);
            }
        } else {
            mRequestInfo = savedInstanceState.getParcelable(REQUEST_INFO);
            mType = (MoreDetailsTypes) savedInstanceState.getSerializable(REQUEST_TYPE);
        }
        // mRequestInfo is dereferenced here, so the activity expects REQUEST_INFO in the intent or
        // in the saved state; the log shows the pair count, or "null" when there is no list.
        LogUtils.d(LOG_TAG, "info: " + (mRequestInfo.getMoreDetailPairs() == null ? "null"
                : String.valueOf(mRequestInfo.getMoreDetailPairs().size())));
        setContentView(R.layout.activity_request_details);
        ToolbarHelper.setToolbarWithUpButton(this);

        // The type decides which fragment fills which container: change requests go into the body
        // container, and service requests go into the header container together with the question
        // and answer list.
        switch (mType) {
            case CHANGE_REQUEST:
                initApprovalChangeFragment();
                break;
            case SERVICE_REQUEST:
                initServiceRequestFragment();
                break;
            default:
                Log.e(LOG_TAG, "more type was not specified");
                break;
        }
        // Runs after the type-specific setup and reads the same mRequestInfo to decide whether the
        // approval buttons are shown.
        initButtons();
        // Feed data is parsed again from JSON on each creation, even after recreation, and is
        // passed only to SbeRequestDataLoader.
        String feedData = getIntent().getExtras().getString("feed_data");
        mApprovalFeedDataVO = new Gson().fromJson(feedData, ApprovalFeedDataVO.class);

        // When the "sbe_approval" extra is false or missing, the loader manager based
        // ApprovalDataLoader is used.
        if (getIntent().getExtras().getBoolean("sbe_approval"))
            mModelLoader = new SbeRequestDataLoader(this, mApprovalFeedDataVO);
        else
            mModelLoader = new ApprovalDataLoader(this, getLoaderManager());

        mProviderSourceName = getIntent().getExtras().getString("providerSourceName");
        mDetailId = getIntent().getExtras().getString("detail_id");
        // Registering the listener routes loader results into the onXxxLoaded callbacks below;
        // loading starts only when updateScreen is called.
        mModelLoader.setDataLoadListener(this);

        // Looking up the tag first reuses the fragment kept across recreation instead of adding a
        // second instance.
        mPermissionsFragment = (PermissionsFragment) getSupportFragmentManager().findFragmentByTag("PermissionsFragment");

        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            getSupportFragmentManager().beginTransaction().add(mPermissionsFragment, "PermissionsFragment").commit();
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBarParent = findViewById(R.id.toolbar_shadow_view);
    }

    /**
     * Shows approval actions when the details type is APPROVAL or an approval id is set.
     * mApprovalActionManager is created in this branch, or later when approvers are loaded.
     */
    private void initButtons() {
        mApprovalActions = (ApprovalOptionsComponent) findViewById(R.id.approval_actions);
        if (mRequestInfo.getDetailsType() == ServiceRequestInfo.DetailsType.APPROVAL ||
                !TextUtils.isEmpty(mRequestInfo.getApprovalId())) {
            mApprovalActions.setVisibility(View.VISIBLE);
            mApprovalActions.setApprovalId(mRequestInfo.getApprovalId());
            mApprovalActions.setProviderSourceName(mRequestInfo.getProviderSourceName());
            // The button state combines the overall approval status with the status that
            // getMyApproveStatus derives from the approvers and the acting-as value.
            mApprovalActions.updateAccordingToStatus(ApprovalUtils.getMarkerStatus(
                    mRequestInfo.getApprovalStatus(),
                    ApprovalUtils.getMyApproveStatus(mRequestInfo.getApprovers(),
                            mRequestInfo.getActingAs())
            ));
            mApprovalActions.setJustificationRequired(mRequestInfo.isRejectRequiresJustification());
            mApprovalActions.setPasswordRequired(mRequestInfo.isPasswordRequired());
            // The manager receives button actions and reports outcomes back to this activity
            // through onSuccessApprovalAction and onFailApprovalAction.
            mApprovalActionManager = new ApprovalActionManager(this, this);
            mApprovalActions.setActionListener(mApprovalActionManager);
        } else {
            mApprovalActions.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initDetailPairsList() {
        List<MoreDetailsPair> detailPairs = mRequestInfo.getMoreDetailPairs();
        // With a null or empty list, the list view is left without an adapter.
        if (detailPairs != null && detailPairs.size() > 0) {
            mAnswerAdapter = new ServiceRequestAnswersArrayAdapter(this,
                    R.layout.service_request_question_and_answer_list_item, mRequestInfo.getMoreDetailPairs());

            mAnswerListView.setAdapter(mAnswerAdapter);
        }
    }

    private void initServiceRequestFragment() {
        // The existing fragment is reused by tag after recreation, so the arguments are set only
        // when it is first created.
        mServiceRequestHeader = (RequestHeaderInfoFragment) getSupportFragmentManager()
                .findFragmentByTag(RequestHeaderInfoFragment.TAG);
        if (mServiceRequestHeader == null) {
            mServiceRequestHeader = new RequestHeaderInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable(REQUEST_INFO, mRequestInfo);
            mServiceRequestHeader.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.details_header_container, mServiceRequestHeader,
                    RequestHeaderInfoFragment.TAG).commit();
        }

        // The list view must be assigned before initDetailPairsList sets its adapter.
        mAnswerListView = (ListView) findViewById(R.id.questionsAndAnswersListView);
        initDetailPairsList();
    }

    private void initApprovalChangeFragment() {
        // The fragment is looked up under its LOG_TAG and, unlike the service request header, is
        // given no arguments.
        mApprovalChangeDetailsHeader = (ApprovalChangeDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(ApprovalChangeDetailsFragment.LOG_TAG);
        if (mApprovalChangeDetailsHeader == null) {
            mApprovalChangeDetailsHeader = new ApprovalChangeDetailsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.details_body_container, mApprovalChangeDetailsHeader,
                    ApprovalChangeDetailsFragment.LOG_TAG).commit();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only info and type are saved; onCreate's else branch restores them, and the remaining
        // values come from the intent again.
        outState.putParcelable(REQUEST_INFO, mRequestInfo);
        outState.putSerializable(REQUEST_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implementation of {@link OnApprovalActionResultListener}'s member
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void onSuccessApprovalAction(ApprovalFeature feature) {
        // Approve or reject ends the screen with the result code; any other feature marks the
        // buttons as on hold and reloads the data.
        if (ApprovalFeature.APPROVE.equals(feature) || ApprovalFeature.REJECT.equals(feature)) {
            setResult(16794659);
            finish();
        } else {
            mApprovalActions.updateAccordingToStatus(ApprovalStatus.hold.toString());
            updateScreen();
        }
    }

    @Override
    public void onFailApprovalAction() {

    }

    @Override
    public void onTransferStart() {
        // The bar is made visible and indeterminate only in the end action, so it appears once the
        // shadow view has finished expanding.
        mProgressBarParent.animate().scaleY(ANIMATION_MAX_SCALE).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION).withEndAction(() -> {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
        });
    }

    @Override
    public void onProgress(int progress) {
        // The first progress report switches the bar from indeterminate to determinate.
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onSuccess(DownloadAttachmentResponse response) {
        // After collapsing, the bar is hidden and a non-null response opens the file in a viewer
        // app. Because the task is cleared only in the end action, a request for the same URL
        // within these 400 ms is still ignored by downloadAttachment.
        mProgressBarParent.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION).withEndAction(() -> {
            mProgressBar.setVisibility(View.GONE);
            if (response != null) {
                LaunchHelper.launchFileViewerApp(this, new File(response.getFilePath()), response.getMimeType());
            }
            mProgressDownloaderAsyncTask = null;
        });
    }

    @Override
    public void onError(ErrorCode code) {
        // Same collapse as onSuccess, followed by a long error alert with a close button.
        mProgressBarParent.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION).withEndAction(() -> {
            mProgressBar.setVisibility(View.GONE);
            mProgressDownloaderAsyncTask = null;
            new SituationalAlert(this, R.id.content_view, R.drawable.situational_alert_error_transition)
                    .addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_error)
                    .addMessage(getString(R.string.request_failed))
                    .addActionButton(R.drawable.ic_close_white).show();
        });
    }

    @Override
    public void onBackPressed() {
        // The first Back cancels a running download and collapses the bar while the screen stays
        // open; the next Back leaves.
        if (mProgressDownloaderAsyncTask != null) {
            mProgressDownloaderAsyncTask.cancel(true);
            mProgressDownloaderAsyncTask = null;
            findViewById(R.id.toolbar_shadow_view).animate()
                    .scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(ANIMATION_DURATION).withEndAction(() -> mProgressBar.setVisibility(View.GONE));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ApprovalHoldApproveWithPasswordActivity.REQUEST_CODE:
                // Hold-approve password screen: approve finishes the screen, while hold keeps it
                // open, switches the buttons and reloads; the result code is set in both cases.
                if (resultCode == RESULT_OK) {
                    setResult(16794659);
                    ApprovalFeature feature = (ApprovalFeature)
                            data.getExtras().getSerializable("extra_approval_feature");
                    if (feature != null) {
                        if (ApprovalFeature.APPROVE.equals(feature)) {
                            finish();
                        } else if (ApprovalFeature.HOLD.equals(feature)) {
                            mApprovalActions.updateAccordingToStatus(ApprovalStatus.hold.toString());
                            updateScreen();
                        }
                    }
                }
                break;
            // Both reject paths finish with the result code only when the child returns RESULT_OK.
            case ApprovalRejectWithPasswordActivity.REQUEST_CODE:
            case RejectMessageActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    setResult(16794659);
                    finish();
                }
                break;
            case SSOApprovalVerificationActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // Runs the verified action through mApprovalActionManager, which must already
                    // exist from initButtons or onApproversLoaded; its outcome arrives in
                    // onSuccessApprovalAction.
                    mApprovalActionManager.executeActionAfterPasswordVerification(
                            data.getExtras().getString("extra_approval_id"),
                            data.getExtras().getString("extra_provider_source_name"),
                            (ApprovalFeature) data.getExtras().getSerializable("extra_approval_feature"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * mServiceRequestHeader is set only when the type is SERVICE_REQUEST, so these loader callbacks
     * update it only when it exists.
     */
    @Override
    public void onApprovalLoaded(ServiceRequestInfo serviceRequestInfo) {
        // mServiceRequestHeader is set only when the type is SERVICE_REQUEST, so change requests
        // skip this update.
        if (mServiceRequestHeader != null) {
            mServiceRequestHeader.onRequestInfoUpdated(serviceRequestInfo);
        }
        mApprovalActions.setApprovalId(serviceRequestInfo.getApprovalId());
        // Reuses the current manager and does not create one, unlike onApproversLoaded.
        mApprovalActions.setActionListener(mApprovalActionManager);
    }

    @Override
    public void onApproversLoaded(ServiceRequestInfo serviceRequestInfo) {
        if (mServiceRequestHeader != null) {
            mServiceRequestHeader.onRequestInfoUpdated(serviceRequestInfo);
        }
        // Created lazily, so a request that had no approval id at start can still act once its
        // approvers have loaded.
        if (mApprovalActionManager == null) {
            mApprovalActionManager = new ApprovalActionManager(this, this);
        }
        mApprovalActions.setVisibility(View.VISIBLE);
        mApprovalActions.setApprovalId(serviceRequestInfo.getApprovalId());
        mApprovalActions.updateAccordingToStatus(serviceRequestInfo.getApprovalStatus());
        mApprovalActions.setActionListener(mApprovalActionManager);
    }

    @Override
    public void onLoadFailed() {
        // Looking up the tag first keeps repeated failures from stacking several dialogs.
        ServiceRequestDoesNotExistDialog serviceRequestDoesNotExistDialog = (ServiceRequestDoesNotExistDialog)
                getSupportFragmentManager().findFragmentByTag("serviceRequestDoesNotExistDialogTag");
        if (serviceRequestDoesNotExistDialog == null) {
            serviceRequestDoesNotExistDialog = ServiceRequestDoesNotExistDialog.newInstance();
            serviceRequestDoesNotExistDialog.show(getSupportFragmentManager(), "serviceRequestDoesNotExistDialogTag");
        }
    }

    @Override
    public void onActivityLogsLoaded(ServiceRequestInfo serviceRequestInfo) {
    }

    @Override
    public void onServiceRequestLoaded(ServiceRequestInfo serviceRequestInfo) {

        if (mServiceRequestHeader != null) {
            mServiceRequestHeader.onRequestInfoUpdated(serviceRequestInfo);
        }
    }


    @Override
    public void onMoreDetailsDataLoaded(ServiceRequestInfo serviceRequestInfo) {
    }

    @Override
    public void onRequestedForProfileLoaded(ServiceRequestInfo serviceRequestInfo) {
    }

    private void updateScreen() {
        // Reloads only by detail id; without one, nothing is reloaded and only a log line is
        // written.
        if (mDetailId != null) {
            mModelLoader.loadModelByDetailId(mProviderSourceName, mDetailId);
        } else {
            Log.d(LOG_TAG, "Unable to show details: neither detailId nor approvalId were not provided");
        }
    }

    /**
     * Checks for required permissions if needed (Ask for them from user if not granted yet)
     *
     * @param permissionsListener listener to get results of permissions grant
     */
    public void checkPermissions(PermissionsListener permissionsListener) {
        // Requests write access to external storage, which downloadAttachment needs for the public
        // Downloads directory.
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_WRITE_EXTERNAL_STORAGE, permissionsListener);
    }

    public void downloadAttachment(String url, String fileName) {
        // A repeat of the same URL, compared ignoring case, is ignored while its task runs; a
        // different URL cancels the old task and replaces it. For example, tapping A twice starts
        // one download, and tapping A then B cancels A.
        if (mProgressDownloaderAsyncTask != null && url.equalsIgnoreCase(mProgressDownloaderAsyncTask.getUrl())) {
            return;
        }
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (mProgressDownloaderAsyncTask != null) {
            mProgressDownloaderAsyncTask.cancel(true);
        }
        mProgressDownloaderAsyncTask = (ProgressDownloaderAsyncTask) new ProgressDownloaderAsyncTask(this,
                url, downloadsDirectory, fileName).execute();
    }

    /**
     * Passed as the Serializable REQUEST_TYPE extra and saved state value.
     */
    public enum MoreDetailsTypes {
        SERVICE_REQUEST, CHANGE_REQUEST
    }
}
