/*
 * Asks the signed-in user for a password, then approves or holds one approval; the ApprovalFeature
 * extra from getIntent chooses which. onCreate presets a canceled result, reads the extras, binds
 * the views, and fills in the prompt, button label and user name. On done, the code checks that
 * the password is not empty and calls ApprovalActionsUtils.approveWithPassword or
 * holdWithPassword. Success returns RESULT_OK with the feature that was applied, an authentication
 * failure shows an inline error under the password, and any other error shows a long situational
 * alert. Each edit of the password clears the inline error.
 */
package com.zaldetra.myit.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.ApprovalActionsUtils;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ApprovalHoldApproveWithPasswordActivity extends AppCompatActivity {

    private static final String TAG = ApprovalHoldApproveWithPasswordActivity.class.getSimpleName();

    /**
     * Callers can pass this request code when they start the screen for a result; 25523 differs
     * from the reject screen's 25524, so a caller can tell the two results apart.
     */
    public static final int REQUEST_CODE = 25523;

    /**
     * Suffix added to the password label; fillUI colors only these two characters red.
     */
    private static final String REQUIRED_FIELD_MARK = " *";

    private String mApprovalId;
    private String mProviderSourceName;
    private ApprovalFeature mApprovalFeature;

    private TextView mPromptTextView;
    private TextView mUserNameTextView;
    private TextInputLayout mPasswordTextInputLayout;
    private TextView mPasswordLabelTextView;
    private EditText mPasswordEditText;

    /**
     * The extra keys here must match the strings that initData reads; the feature travels as a
     * Serializable extra and is read back with getSerializable.
     */
    public static Intent getIntent(final Context context, final String approvalId, final String providerSourceName, final
    ApprovalFeature approvalFeature) {
        Intent intent = new Intent(context, ApprovalHoldApproveWithPasswordActivity.class);
        intent.putExtra("extra_approval_id", approvalId);
        intent.putExtra("extra_approval_feature", approvalFeature);
        intent.putExtra("extra_provider_source_name", providerSourceName);

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it is in place when the layout is inflated;
        // otherwise the activity keeps the theme it was declared with.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);
        setContentView(R.layout.activity_approval_hold_approve_with_password);
        ToolbarHelper.setToolbarWithUpButton(this);

        // Any exit other than a successful action, such as the up button, onClose or back, reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        // Order matters: fillUI switches on mApprovalFeature, which initData sets, and writes into
        // views that initUI looks up.
        initData();
        initUI();
        fillUI();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler; it finishes with the canceled result preset
     * in onCreate.
     */
    public void onClose(final View view) {
        finish();
    }

    public void onDone(final View view) {
        done();
    }

    private void initData() {
        // getExtras() is used without a null check, so starting the activity without the extras
        // that getIntent adds throws here.
        mApprovalId = getIntent().getExtras().getString("extra_approval_id");
        mApprovalFeature = (ApprovalFeature) getIntent().getExtras().getSerializable("extra_approval_feature");
        mProviderSourceName = getIntent().getExtras().getString("extra_provider_source_name");
    }

    private void initUI() {
        mPromptTextView = (TextView) findViewById(R.id.prompt_text_view);

        mUserNameTextView = (TextView) findViewById(R.id.user_name_text_view);

        mPasswordLabelTextView = (TextView) findViewById(R.id.password_label_text_view);
        mPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.password_text_input_layout);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit_text);
        mPasswordEditText.addTextChangedListener(new EditTextWatcher());
    }

    private void fillUI() {
        fillProfileName();

        // Only APPROVE and HOLD change the text; any other feature keeps the layout's prompt and
        // button text, and a null feature throws NullPointerException on the switch.
        switch (mApprovalFeature) {
            case APPROVE:
                mPromptTextView.setText(R.string.approval_approve_with_password_prompt_text);
                ((Button) findViewById(R.id.action_button)).setText(R.string.approval_password_approve);
                break;
            case HOLD:
                mPromptTextView.setText(R.string.approval_hold_with_password_prompt_text);
                ((Button) findViewById(R.id.action_button)).setText(R.string.approval_password_hold);
                break;
        }

        // Append a red required-field mark to the password label
        SpannableStringBuilder passwordBuilder = new SpannableStringBuilder(mPasswordLabelTextView.getText().toString()
                .concat(REQUIRED_FIELD_MARK));
        // The span starts at the original label length: a label "Password" (8 chars) becomes
        // "Password *" (10 chars), and chars 8 to 10, the space and the asterisk, turn red.
        passwordBuilder.setSpan(new ForegroundColorSpan(Color.RED), mPasswordLabelTextView.getText()
                .length(), passwordBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPasswordLabelTextView.setText(passwordBuilder);
    }

    /**
     * The full name for the stored login is fetched asynchronously; if the lookup reports an
     * error, the login string itself is shown instead.
     */
    private void fillProfileName() {
        final String userName = MyitApplication.getPreferencesManager().getUserLogin();
        DataProviderFactory.create().userFullName(new DataListener<String>() {
            @Override
            public void onSuccess(String result) {
                mUserNameTextView.setText(result);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mUserNameTextView.setText(userName);
            }
        }, userName);
    }

    /**
     * Disabling the error as well as clearing it removes the error line from the layout, not just
     * its text.
     */
    private void clearError() {
        mPasswordTextInputLayout.setErrorEnabled(false);
        mPasswordTextInputLayout.setError(null);
    }

    private void setErrorToField(final int errorMessageResId) {
        mPasswordTextInputLayout.setErrorEnabled(true);
        mPasswordTextInputLayout.setError(getString(errorMessageResId));
    }

    private void done() {
        // isEmpty tests only the length, so a password made of spaces passes and is sent.
        if (TextUtils.isEmpty(mPasswordEditText.getText())) {
            setErrorToField(R.string.approval_password_error_password_empty);
        } else {
            performAction();
        }
    }

    /**
     * Both branches send the typed password with the approval id and provider source name; on
     * error the screen stays open so the user can try again.
     */
    private void performAction() {
        switch (mApprovalFeature) {
            case APPROVE:
                ApprovalActionsUtils.approveWithPassword(this, mApprovalId, mProviderSourceName,
                        mPasswordEditText.getText().toString(),
                        new DataListener<UpdateApproval>() {
                            @Override
                            public void onSuccess(UpdateApproval updateApprovalResult) {
                                // The applied feature goes back in the result data, so the caller
                                // knows which action succeeded under the single request code.
                                finishWithResult(RESULT_OK, ApprovalFeature.APPROVE);
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                showErrorByCode(errorCode);
                            }
                        });
                break;
            case HOLD:
                ApprovalActionsUtils.holdWithPassword(this, mApprovalId, mProviderSourceName,
                        mPasswordEditText.getText().toString(),
                        new DataListener<UpdateApproval>() {
                            @Override
                            public void onSuccess(UpdateApproval updateApprovalResult) {
                                finishWithResult(RESULT_OK, ApprovalFeature.HOLD);
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                showErrorByCode(errorCode);
                            }
                        });
                break;
        }
    }

    /**
     * An authentication failure is shown under the password field, where the next edit clears it;
     * every other code gets the generic alert.
     */
    private void showErrorByCode(ErrorCode errorCode) {
        switch (errorCode) {
            case AUTHENTICATION_FAILED:
                setErrorToField(R.string.approval_password_error_authorization_failure);
                break;
            default:
                showAlertError();
                break;
        }
    }

    private void showAlertError() {
        new SituationalAlert(this, R.id.content_view, R.drawable.situational_alert_error_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addIcon(R.drawable.ic_alert_error)
                .addMessage(getString(R.string.approval_password_error_internal_failure))
                .addActionButton(R.drawable.ic_close_white)
                .show();
    }

    /**
     * The data key matches the one used for the launch intent's feature extra.
     */
    private void finishWithResult(final int result, final ApprovalFeature feature) {
        Intent data = new Intent();
        data.putExtra("extra_approval_feature", feature);
        setResult(result, data);

        finish();
    }

    /**
     * Only afterTextChanged acts: after each edit of the password it clears any error on the
     * field.
     */
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            clearError();
        }
    }
}
