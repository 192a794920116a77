/*
 * Rejects an approval through ApprovalRejectFragment, which the layout declares. The activity
 * passes the fragment the approval id, the provider source name and whether a justification is
 * required, all read from the launching intent. The fragment reports a confirmed rejection through
 * the ApprovalRejectListener callback. That callback hands off to the static
 * submitApprovalRejection, which the notification action screen also uses; it calls
 * ApprovalActionsUtils.reject, sets RESULT_OK and finishes. Each resume checks for crash reports.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.ApprovalActionsUtils;
import com.zaldetra.myit.fragments.ApprovalRejectFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ApprovalRejectActivity extends AppCompatActivity implements ApprovalRejectFragment.ApprovalRejectListener {

    /**
     * The notification action screen declares the same key strings, so intents built for either
     * screen carry the same extras.
     */
    public static final String APPROVAL_ID_EXTRA = "approval_id";
    public static final String PROVIDER_SOURCE_NAME = "provider_source_name";
    public static final String IS_JUSTIFICATION_REQUIRED = "is_Justification_Required";
    /**
     * When the intent has no justification flag, justification counts as required.
     */
    public static final boolean IS_JUSTIFICATION_REQUIRED_BY_DEFAULT = true;

    private ApprovalRejectFragment approvalRejectFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        setContentView(R.layout.activity_approval_reject);
        ToolbarHelper.setToolbarWithUpButton(this);
        // The fragment comes from the layout, so it can be found only after setContentView has
        // run.
        approvalRejectFragment = (ApprovalRejectFragment) getSupportFragmentManager().findFragmentById(R.id
                .approvalRejectFragment);

        // A missing approval id throws; getExtras() is also used unchecked, so an intent with no
        // extras fails here too.
        String approvalId = getIntent().getExtras().getString(APPROVAL_ID_EXTRA);
        if (approvalId == null) {
            throw new IllegalArgumentException("approvalId must be not null but it is null");
        }

        String providerSourceName = getIntent().getExtras().getString(PROVIDER_SOURCE_NAME);
        approvalRejectFragment.setApprovalId(approvalId);
        approvalRejectFragment.setProviderSourceName(providerSourceName);

        boolean isJustificationRequired = getIntent().getExtras().getBoolean
                (IS_JUSTIFICATION_REQUIRED, IS_JUSTIFICATION_REQUIRED_BY_DEFAULT);
        // The method name is used as the fragment declares it.
        approvalRejectFragment.serRequiredJustification(isJustificationRequired);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashReporter.checkForCrashes(this);
    }

    @Override
    public void rejectApprovalConfirmed(final String approvalId, final String providerSourceName, final String reason) {
        submitApprovalRejection(this, approvalId, providerSourceName, reason);
    }

    /**
     * Public and static so other activities can reuse it. Only act and approvalId are checked;
     * providerSourceName and reason pass through unchecked.
     */
    public static void submitApprovalRejection(Activity act, String approvalId,
                                               final String providerSourceName, final String reason) {
        if (act == null || approvalId == null) {
            throw new IllegalArgumentException("Must be not null; act =" + act
                    + "; approvalId = " + approvalId);
        }
        // reject takes no listener, so the result is set and the activity finishes right after the
        // call returns.
        ApprovalActionsUtils.reject(act, approvalId, providerSourceName, reason);
        act.setResult(RESULT_OK);
        act.finish();
    }
}
