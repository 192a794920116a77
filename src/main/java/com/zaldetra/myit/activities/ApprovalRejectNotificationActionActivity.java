/*
 * Rejects an approval with its own reason field and confirm button rather than the fragment. The
 * confirmed reason goes through ApprovalRejectActivity.submitApprovalRejection, which rejects,
 * sets RESULT_OK and finishes. Extras are optional at start: without them, approvalId stays null
 * and justification stays required. While justification is required, confirm is enabled only when
 * the trimmed reason has text, and a text watcher checks this again after every edit. The up and
 * cancel menu items act like back.
 */
package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.ApprovalRejectFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ApprovalRejectNotificationActionActivity extends AppCompatActivity
		implements ApprovalRejectFragment.ApprovalRejectListener {

	public static final String APPROVAL_ID_EXTRA = "approval_id";
	public static final String APPROVAL_PROVIDER_SOURCE_NAME = "provider_source_name";
	public static final String IS_JUSTIFICATION_REQUIRED = "is_Justification_Required";
	public static final boolean IS_JUSTIFICATION_REQUIRED_BY_DEFAULT = true;

	private String approvalId;
	private String providerSourceName;

	/* UI */
	private Button confirmButton;
	private EditText reasonEditText;
	/**
	 * Starts at the default so the rule holds even when the intent has no extras.
	 */
	private boolean justificationRequired = IS_JUSTIFICATION_REQUIRED_BY_DEFAULT;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		if (DialogThemeHelper.isPhone(this)) {
			setTheme(R.style.MaterialTheme);
		}

		super.onCreate(savedInstanceState);

		RotationLocker.lock(this);

		setContentView(R.layout.activity_approval_reject_notificatio_action);
		ToolbarHelper.setToolbarWithUpButton(this);

		// With no extras, approvalId stays null, and a confirm then throws in
		// submitApprovalRejection's null check.
		if (getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			approvalId = b.getString(APPROVAL_ID_EXTRA);
			providerSourceName = b.getString(APPROVAL_PROVIDER_SOURCE_NAME);
			if (approvalId == null) {
				throw new IllegalArgumentException("approvalId must be not null but it is null");
			}
			justificationRequired = b.getBoolean(IS_JUSTIFICATION_REQUIRED, IS_JUSTIFICATION_REQUIRED_BY_DEFAULT);
		}
		initUI();
	}

	private void initUI() {
		confirmButton = (Button) findViewById(R.id.confirm_button_lab);
		reasonEditText = (EditText) findViewById(R.id.reason_edit_text);

		// The reason is read at click time and goes through the same listener method that the
		// fragment-based screen implements.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String reason = reasonEditText.getText().toString();
				rejectApprovalConfirmed(approvalId, providerSourceName, reason);
			}
		});

		reasonEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateUI();
			}
		});
		// Sets the button state before any typing: if justification is required and the field is
		// empty, confirm starts disabled.
		updateUI();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.activity_approval_reject, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();

		switch (itemId) {
			// Both items go back without this class setting a result, and the call still reaches
			// super's handling afterwards.
			case android.R.id.home:
			case R.id.menu_cancel:
				onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	private void updateUI() {
		if (justificationRequired) {
			if (confirmButton != null) {
				// Trimming keeps a whitespace-only reason such as "   " from enabling confirm.
				boolean enable = reasonEditText.getText().toString().trim().length() > 0;
				confirmButton.setEnabled(enable);
			}
		} else {
			if (confirmButton != null) {
				confirmButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}

	@Override
	public void rejectApprovalConfirmed(final String approvalId,
										final String providerSourceName,
										final String reason) {

		ApprovalRejectActivity.submitApprovalRejection(this, approvalId, providerSourceName, reason);
	}
}
