/*
 * Shows and hides a no-internet alert on the current activity. A single process-wide instance
 * holds the activity given to activate or showConnectivityError. activate registers an inner
 * receiver for local "action_network_connectivity" broadcasts and shows or hides the alert from
 * the current network state, and later broadcasts toggle the alert the same way. deactivate
 * unregisters the receiver and drops the activity.
 */
package com.zaldetra.myit.util.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.zaldetra.myit.R;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.DetectNetworkConnection;

public class NetworkConnectivityHelper {

    /**
     * Created lazily by getInstance; the lock around the null check keeps concurrent first calls
     * from building two instances.
     */
    private static NetworkConnectivityHelper mInstance;
    private static final Object mLock = new Object();

    /**
     * Null until the first error is shown; each later show replaces it.
     */
    private SituationalAlert mErrorSituationalAlert;

    /**
     * Held until deactivate clears it. The alert and the LocalBroadcastManager calls both use it,
     * so it must be set before any alert is built.
     */
    private AppCompatActivity mActivity;

    private NetworkConnectivityBroadcastReceiver mNetworkConnectivityReceiver;

    public static NetworkConnectivityHelper getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new NetworkConnectivityHelper();
            }
        }
        return mInstance;
    }

    private NetworkConnectivityHelper() {
        mNetworkConnectivityReceiver = new NetworkConnectivityBroadcastReceiver();
    }

    /**
     * The activity is set before registering because both the registration and the network check
     * use it.
     */
    public void activate(AppCompatActivity activity) {
        mActivity = activity;
        registerNetworkConnectivityReceiver();
        if (!DetectNetworkConnection.isNetworkAvailable(mActivity)) {
            showConnectivityErrorWithDelay();
        } else {
            hideConnectivityError();
        }
    }

    /**
     * Unregisters through the last activity passed in, then drops the activity reference.
     */
    public void deactivate() {
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mNetworkConnectivityReceiver);
        }
        mActivity = null;
    }

    /**
     * Lets callers show the alert on a given activity without registering the receiver.
     */
    public void showConnectivityError(AppCompatActivity activity) {
        mActivity = activity;
        showConnectivityError();
    }

    private void registerNetworkConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_network_connectivity");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mNetworkConnectivityReceiver, intentFilter);

    }

    private void showConnectivityErrorWithDelay() {
        createSituationalAlert();
        mErrorSituationalAlert.showWithDelay();
    }

    private void showConnectivityError() {
        createSituationalAlert();
        mErrorSituationalAlert.showWithDelay();
    }

    private void createSituationalAlert() {
        // Hides any previous alert, then builds a new alert and replaces the reference,
        // so hideConnectivityError reaches the only alert left.
        hideConnectivityError();
        // The alert attaches to R.id.content_view of the held activity, has an infinite duration,
        // and offers a close button.
        mErrorSituationalAlert = new SituationalAlert(mActivity, R.id.content_view, R.drawable.situational_alert_error_transition)
                .addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_error)
                .addMessage(mActivity.getString(R.string.no_internet_connectivity_for_alert))
                .addActionButton(R.drawable.ic_close_white);
    }

    private void hideConnectivityError() {
        if (mErrorSituationalAlert != null) {
            mErrorSituationalAlert.hide();
        }
    }

    private class NetworkConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that lacks the extra is treated as disconnected and shows the alert.
            boolean isActiveNetworkConnection = intent.getBooleanExtra("extra_is_active_network_connection", false);
            // Broadcasts that arrive after deactivate, or while the activity is finishing, change
            // nothing.
            if(mActivity != null && !mActivity.isFinishing()) {
                if (isActiveNetworkConnection) {
                    hideConnectivityError();
                } else {
                    showConnectivityError();
                }
            }
        }
    }

}
