/*
 * Hosts the notification list fragment and builds a result intent that is returned when the screen
 * closes. The intent holds a dismiss flag, set after a successful dismissal, and the ids of new
 * items taken from the fragment. The connectivity and server error helpers are active only while
 * the screen is resumed. OK results from child screens that carry approval data are run through an
 * ApprovalActionManager, and a successful action refreshes the list.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.approvalactions.ApprovalActionManager;
import com.zaldetra.myit.approvalactions.OnApprovalActionResultListener;
import com.zaldetra.myit.error.ServerErrorAlertHelper;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.fragments.NotificationsListFragment;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;

import java.util.ArrayList;

/**
 * Activity for displaying the user's notifications history.
 */
public class NotificationsListActivity extends AppCompatActivity
        implements ActivityFeedCursorAdapter.NotificationDismissListener {

    /**
     * Keys of the result intent that is read by the caller of this activity.
     */
    public static final String EXTRA_NOTIFICATION_IDS = "extra.notifications.ids";
    public static final String EXTRA_NOTIFICATIONS_DISMISS = "extra.notifications.dismiss";

    /**
     * Filled during the activity's life and handed to setResult in finish.
     */
    private Intent mResult = new Intent();
    private NotificationsListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        setContentView(R.layout.activity_notifications_list);
        ToolbarHelper.setToolbarWithUpButton(this);

        // The fragment is declared in the layout, so it is found by id rather than added here.
        listFragment = (NotificationsListFragment) getSupportFragmentManager().findFragmentById(R.id.notification_list_fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Activation is paired with deactivation in onPause, so the helpers act only for the
        // screen in the foreground.
        NetworkConnectivityHelper.getInstance().activate(this);
        ServerErrorAlertHelper.getInstance().activate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        NetworkConnectivityHelper.getInstance().deactivate();
        ServerErrorAlertHelper.getInstance().deactivate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDismissFail() {
    }

    @Override
    public void onDismissOk() {
        // Only successful dismissals set the flag, and nothing clears it, so one success marks the
        // whole session.
        mResult.putExtra(EXTRA_NOTIFICATIONS_DISMISS, true);
    }

    /**
     * Executes the approval action returned in the result data and refreshes the list on success.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult().
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent carrying the approval id, provider source name and approval feature.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result is treated as a verified approval action, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A new manager is built for each result; success refreshes the list, and failure does
            // nothing.
            ApprovalActionManager approvalActionManager = new ApprovalActionManager(this, new OnApprovalActionResultListener() {
                @Override
                public void onSuccessApprovalAction(ApprovalFeature approvalFeature) {
                    listFragment.refreshData();
                }

                @Override
                public void onFailApprovalAction() {
                }
            });

            if (data != null && data.getExtras() != null) {
                approvalActionManager.executeActionAfterPasswordVerification(
                        data.getExtras().getString("extra_approval_id"),
                        data.getExtras().getString("extra_provider_source_name"),
                        (ApprovalFeature) data.getExtras().getSerializable("extra_approval_feature")
                );
            }
        }
    }

    @Override
    public void finish() {
        if (listFragment.getNewItemList() != null && listFragment.getNewItemList().size() > 0) {
            // Copied into an ArrayList because putStringArrayListExtra requires one; nothing is
            // added when there are no new items.
            mResult.putStringArrayListExtra(EXTRA_NOTIFICATION_IDS, new ArrayList<>(listFragment.getNewItemList()));
        }

        // Always RESULT_OK, even when nothing changed; overriding finish lets both Up and Back,
        // which finish by default, return the result.
        setResult(RESULT_OK, mResult);
        super.finish();
    }
}
