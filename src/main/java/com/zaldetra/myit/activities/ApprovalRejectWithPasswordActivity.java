/*
 * Rejects an approval after the user re-enters the password; a reason is mandatory only when the
 * launch intent sets the required-reason flag. onCreate presets a canceled result, reads the
 * extras, and binds both fields, each with a watcher that clears that field's error on edit. It
 * also marks the required labels with a red asterisk. On done, each empty required field gets its
 * own inline error, and ApprovalActionsUtils.rejectWithPassword is called only when every required
 * field is filled. Success finishes with RESULT_OK, an authentication failure marks the password
 * field, and other errors show a long alert.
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
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ApprovalRejectWithPasswordActivity extends AppCompatActivity {

    private static final String TAG = ApprovalRejectWithPasswordActivity.class.getSimpleName();

    /**
     * This differs from the hold/approve screen's 25523, so a caller can tell the results apart.
     */
    public static final int REQUEST_CODE = 25524;

    public static final String EXTRA_APPROVAL_ID = "extra_approval_id";
    public static final String PROVIDER_SOURCE_NAME = "provider_source_name";
    public static final String EXTRA_REQUIRED_REASON = "extra_required_reason";

    private static final String REQUIRED_FIELD_MARK = " *";

    private String mApprovalId;
    private String mProviderSourceName;
    private boolean mRequiredReason;

    private TextView mUserNameTextView;
    private TextInputLayout mPasswordTextInputLayout;
    private TextView mPasswordLabelTextView;
    private EditText mPasswordEditText;
    private TextInputLayout mReasonTextInputLayout;
    private TextView mReasonLabelTextView;
    private EditText mReasonEditText;

    /**
     * The extra keys here are the constants that initData reads back.
     */
    public static Intent getIntent(final Context context, final String approvalId, final String providerSourceName, final
                                   boolean requiredReason) {
        Intent intent = new Intent(context, ApprovalRejectWithPasswordActivity.class);
        intent.putExtra(EXTRA_APPROVAL_ID, approvalId);
        intent.putExtra(EXTRA_REQUIRED_REASON, requiredReason);
        intent.putExtra(PROVIDER_SOURCE_NAME, providerSourceName);

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the layout inflates with it.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);
        setContentView(R.layout.activity_approval_reject_with_password);
        ToolbarHelper.setToolbarWithUpButton(this);

        // Closing, up or back before a successful reject reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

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

    public void onClose(final View view) {
        finish();
    }

    public void onDone(final View view) {
        done();
    }

    private void initData() {
        mApprovalId = getIntent().getExtras().getString(EXTRA_APPROVAL_ID);
        // getBoolean without a default returns false when the extra is absent, so the reason is
        // optional unless the flag is passed.
        mRequiredReason = getIntent().getExtras().getBoolean(EXTRA_REQUIRED_REASON);
        mProviderSourceName = getIntent().getExtras().getString(PROVIDER_SOURCE_NAME);
    }

    private void initUI() {
        mUserNameTextView = (TextView) findViewById(R.id.user_name_text_view);

        mPasswordLabelTextView = (TextView) findViewById(R.id.password_label_text_view);
        mPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.password_text_input_layout);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit_text);
        // Each field has its own watcher that clears only its own error, so editing the password
        // leaves a reason error showing.
        mPasswordEditText.addTextChangedListener(new SimpleEditTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                clearError(mPasswordTextInputLayout);
            }
        });

        mReasonLabelTextView = (TextView) findViewById(R.id.reason_label_text_view);
        mReasonTextInputLayout = (TextInputLayout) findViewById(R.id.reason_text_input_layout);
        mReasonEditText = (EditText) findViewById(R.id.reason_edit_text);
        mReasonEditText.addTextChangedListener(new SimpleEditTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                clearError(mReasonTextInputLayout);
            }
        });
        ((Button) findViewById(R.id.reject_button)).setText(R.string.approval_password_reject);
    }

    private void fillUI() {
        fillProfileName();

        // The password label always gets the mark; the reason label gets it only when a reason is
        // required.
        mPasswordLabelTextView.setText(addRequiredMark(mPasswordLabelTextView.getText().toString()));
        if (mRequiredReason) {
            mReasonLabelTextView.setText(addRequiredMark(mReasonLabelTextView.getText().toString()));
        }
    }

    /**
     * Shows the full name for the stored login, or the login itself if the lookup reports an
     * error.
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

    private void clearError(final TextInputLayout textInputLayout) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError(null);
    }

    private void setErrorToField(final TextInputLayout textInputLayout, final int errorMessageResId) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(getString(errorMessageResId));
    }

    private void done() {
        boolean passwordNotEmpty = !TextUtils.isEmpty(mPasswordEditText.getText());
        boolean reasonNotEmpty = !(TextUtils.isEmpty(mReasonEditText.getText()));

        // Both checks run before the decision below, so an empty password and an empty required
        // reason show both errors at once.
        if (!passwordNotEmpty) {
            setErrorToField(mPasswordTextInputLayout, R.string.approval_password_error_password_empty);
        }

        if (!reasonNotEmpty && mRequiredReason) {
            setErrorToField(mReasonTextInputLayout, R.string.approval_reject_with_password_error_reason_empty);
        }

        // This reduces to passwordNotEmpty && (reasonNotEmpty || !mRequiredReason); for example,
        // with required false, password "x" and an empty reason, the code rejects with an empty
        // reason string.
        if ((mRequiredReason && passwordNotEmpty && reasonNotEmpty) || (!mRequiredReason && passwordNotEmpty)) {
            reject();
        }
    }

    private void reject() {
        ApprovalActionsUtils.rejectWithPassword(this, mApprovalId, mProviderSourceName, mReasonEditText.getText()
                        .toString(), mPasswordEditText.getText().toString(),
                new DataListener<UpdateApproval>() {
                    @Override
                    public void onSuccess(UpdateApproval updateApprovalResult) {
                        // No data goes back, unlike the hold/approve screen, which returns the
                        // feature.
                        finishWithResult(RESULT_OK);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        switch (errorCode) {
                            case AUTHENTICATION_FAILED:
                                setErrorToField(mPasswordTextInputLayout, R.string
                                        .approval_password_error_authorization_failure);
                                break;
                            default:
                                showAlertError();
                                break;
                        }
                    }
                });
    }

    // Appends a red required-field mark to the given label text
    private SpannableStringBuilder addRequiredMark(final String field) {
        // The red span covers only the suffix: "Reason" (6 chars) becomes "Reason *" (8 chars),
        // with chars 6 to 8 red.
        SpannableStringBuilder passwordBuilder = new SpannableStringBuilder(field.concat
                (REQUIRED_FIELD_MARK));
        passwordBuilder.setSpan(new ForegroundColorSpan(Color.RED), field.length(),
                passwordBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return passwordBuilder;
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
     * The result is set before finish so the caller receives it.
     */
    private void finishWithResult(final int result) {
        setResult(result);
        finish();
    }

    /**
     * A no-op base class, so the two anonymous watchers override only afterTextChanged.
     */
    private class SimpleEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    }
}
