/*
 * Hosts the reject-approval comment screen. It reads the approval id, provider source,
 * justification flag and password flag from the intent, builds a MessagePresenter with
 * justification and comment handlers, and shows it in a FragmentForPresenter. On re-creation, the
 * same values and the presenter come back from the saved bundle, and the existing fragment is
 * found by tag. When a password is required under SAML login, an SSO verification screen is
 * started first, and cancelling it closes this screen. Submitting sends the rejection and then
 * finishes the activity.
 */
package com.zaldetra.myit.comments.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.SSOApprovalVerificationActivity;
import com.zaldetra.myit.approvalactions.ApprovalActionsUtils;
import com.zaldetra.myit.comments.SendFormCommentHandler;
import com.zaldetra.myit.comments.SendFormJustificationHandler;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.dialogs.survey.FragmentForPresenter;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.Keyboard;

public class RejectMessageActivity extends AppCompatActivity {

    private static final String LOG_TAG = RejectMessageActivity.class.getSimpleName();

    /**
     * These intent extra keys are also used as the keys of the saved-state bundle.
     */
    public static final String EXTRA_PROVIDER_SOURCE_NAME = "provider_source_name";
    public static final String EXTRA_APPROVAL_ID = "approval_id";
    public static final String EXTRA_PASSWORD_REQUIRED = "passwordRequired";
    public static final String EXTRA_IS_JUSTIFICATION_REQUIRED = "is_Justification_Required";
    public static final int REQUEST_CODE = 52252;

    private static final String DATA_PRESENTER = "data presenter";
    private FragmentForPresenter mRejectFragment;
    private MessagePresenter mDataPresenter;
    private String mId;
    private String mProviderSourceName;
    /**
     * Stays true when the intent carries no such extra; its value is handed to the justification
     * handler.
     */
    private boolean mJustification = true;
    private boolean mPasswordRequired;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it affects the views created from
        // here on.
        if(DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start: values come from the intent, and a new presenter and
        // fragment are created.
        if(savedInstanceState == null) {
            if (getIntent().hasExtra(EXTRA_APPROVAL_ID)) {
                mId = getIntent().getExtras().getString(EXTRA_APPROVAL_ID);
            }

            if (getIntent().hasExtra(EXTRA_PROVIDER_SOURCE_NAME)) {
                mProviderSourceName = getIntent().getExtras().getString(EXTRA_PROVIDER_SOURCE_NAME);
            }
            if (getIntent().hasExtra(EXTRA_IS_JUSTIFICATION_REQUIRED)) {
                mJustification = getIntent().getExtras().getBoolean(EXTRA_IS_JUSTIFICATION_REQUIRED, mJustification);
            }
            if (getIntent().hasExtra(EXTRA_PASSWORD_REQUIRED)) {
                mPasswordRequired = getIntent().getExtras().getBoolean(EXTRA_PASSWORD_REQUIRED, false);
            }

            MessageData messageData = new MessageData(R.layout.fragment_reject_message);
            // The justification handler is added before the comment handler. Because the list is
            // not empty, the builder adds no default.
            mDataPresenter = new MessagePresenterBuilder().setMessageData(messageData)
                    .addSendFormStateHandler(new SendFormJustificationHandler(mJustification))
                    .addSendFormStateHandler(new SendFormCommentHandler())
                    .createMessagePresenter();
            // The listener is set before the fragment is added, so it is in place before the
            // presenter's view can fire.
            mDataPresenter.setListener(mReopenMessageViewCallBack);

            mRejectFragment = FragmentForPresenter.newInstance(mDataPresenter);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, mRejectFragment, FragmentForPresenter.class.getSimpleName())
                    .commit();
        } else {
            // Reads back the values written in onSaveInstanceState, under the same keys.
            mId = savedInstanceState.getString(EXTRA_APPROVAL_ID);
            mJustification = savedInstanceState.getBoolean(EXTRA_IS_JUSTIFICATION_REQUIRED);
            mPasswordRequired = savedInstanceState.getBoolean(EXTRA_PASSWORD_REQUIRED);
            mProviderSourceName = savedInstanceState.getString(EXTRA_PROVIDER_SOURCE_NAME);
            mDataPresenter = (MessagePresenter) savedInstanceState.getSerializable(DATA_PRESENTER);
            // The callback belongs to this new activity instance, so it is attached again to the
            // restored presenter.
            mDataPresenter.setListener(mReopenMessageViewCallBack);
            // The fragment manager restores the fragment itself, so it is looked up by tag rather
            // than added a second time.
            mRejectFragment = (FragmentForPresenter) getSupportFragmentManager()
                    .findFragmentByTag(FragmentForPresenter.class.getSimpleName());
        }

        // Runs only on a fresh start, so SSO verification is not started again when the activity
        // is re-created.
        if (savedInstanceState == null) {
            checkForSSOVerification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // this will check for unhandled crash events
        CrashReporter.checkForCrashes(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled SSO verification closes this screen; any other result leaves it open
        // for the comment.
        if (requestCode == SSOApprovalVerificationActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen after hiding the keyboard.
        if(item.getItemId() == android.R.id.home) {
            Keyboard.hideSoftKeyboard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(EXTRA_APPROVAL_ID, mId);
        outState.putBoolean(EXTRA_IS_JUSTIFICATION_REQUIRED, mJustification);
        outState.putBoolean(EXTRA_PASSWORD_REQUIRED, mPasswordRequired);
        outState.putString(EXTRA_PROVIDER_SOURCE_NAME, mProviderSourceName);
        // This compiles only because the presenter is Serializable; its transient fields are left
        // out.
        outState.putSerializable(DATA_PRESENTER, mDataPresenter);
        super.onSaveInstanceState(outState);
    }

    // for SSO activity approval check
    private void checkForSSOVerification() {
        // When no password is required, or the login type is not SAML, nothing starts and the form
        // is usable at once.
        if (mPasswordRequired) {
            // if login type is SSO, we need to authorize with password again
            if (MyitApplication.getPreferencesManager().loginType() == LoginType.SAML) {
                Intent intent = SSOApprovalVerificationActivity.getIntent(this, mId,
                        mProviderSourceName, ApprovalFeature.REJECT);
                startActivityForResult(intent, SSOApprovalVerificationActivity.REQUEST_CODE);
            }
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so this callback already exists
     * when setListener is called.
     */
    private ReopenMessageView.CallBack mReopenMessageViewCallBack = new ReopenMessageView.CallBack() {
        @Override
        public void onSubmit(String comment) {
            submitApprovalRejection(RejectMessageActivity.this, mId, mProviderSourceName, comment);
        }

        @Override
        public void onCancel() {
            // Cancel behaves the same as pressing back.
            RejectMessageActivity.this.onBackPressed();
        }
    };

    public void submitApprovalRejection(Activity activity, String approvalId,
                                        String providerSourceName, String comment) {
        // A null activity or id logs an error and returns, leaving the screen open.
        if (activity == null || approvalId == null) {
            Log.e(LOG_TAG, "can't submit rejection. Activity = " + activity + ", approvalId = " + approvalId);
            return;
        }

        // Success and error are handled alike: each sets RESULT_OK on the given activity and
        // finishes it.
        ApprovalActionsUtils.reject(activity, approvalId, providerSourceName, comment, new DataListener<UpdateApproval>() {
            @Override
            public void onSuccess(UpdateApproval data) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

    }

}
