/*
 * Turns server-communication error broadcasts into an on-screen alert in whichever activity is
 * currently active. One shared instance holds one receiver. activate stores the activity and
 * registers that receiver for ACTION_SERVER_COMMUNICATION_ERROR with the local broadcast manager,
 * and deactivate unregisters it and clears the activity. Each received ErrorBody is checked
 * against the active activity, mapped to a message by its error code and shown as a situational
 * alert in that activity.
 */
package com.zaldetra.myit.error;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;

/**
 * Class helps to implement
 * showing alert when required throwing ACTION_SERVER_COMMUNICATION_ERROR broadcast
 * (and sending EXTRA_SERVER_COMMUNICATION_ERROR_BODY errorBody to receiver)
 */
public class ServerErrorAlertHelper {

    /**
     * Senders broadcast this action locally, with a parcelable ErrorBody under
     * EXTRA_SERVER_COMMUNICATION_ERROR_BODY.
     */
    public static final String ACTION_SERVER_COMMUNICATION_ERROR = "action_server_communication_error";
    public static final String EXTRA_SERVER_COMMUNICATION_ERROR_BODY = "communication_error_body";

    /**
     * The same receiver object is reused across activations, so deactivate unregisters exactly
     * what activate registered.
     */
    private ServerCommunicationBroadcastReceiver mServerCommunicationBroadcastReceiver = new ServerCommunicationBroadcastReceiver();
    private AppCompatActivity mActivity;
    /**
     * Guards lazy creation so that concurrent first calls to getInstance share one instance.
     */
    private static final Object mLock = new Object();

    private static ServerErrorAlertHelper mInstance;

    public static ServerErrorAlertHelper getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ServerErrorAlertHelper();
            }
            return mInstance;
        }
    }

    private ServerErrorAlertHelper() {}

    /**
     * Call this before the activity should show alerts and pair it with deactivate, since each
     * call registers the receiver again.
     */
    public void activate(AppCompatActivity activity) {
        mActivity = activity;
        registerServerCommunicationReceiver();
    }

    public void deactivate() {
        // Skipped when no activity is active, because the manager is looked up through mActivity.
        if (mActivity != null)
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mServerCommunicationBroadcastReceiver);
        mActivity = null;
    }

    private void registerServerCommunicationReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_SERVER_COMMUNICATION_ERROR);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mServerCommunicationBroadcastReceiver, intentFilter);
    }

    private void parseError(ErrorBody errorBody) {
        if (errorBody == null)
            return;
        String errorMessage = null;

        // Only MOBILITY_ERROR_COMMUNICATION_SOCIAL_SERVER (1019) produces a message. A body with
        // default message M and code 1019 fills local_error_pattern with M and 1019, while any
        // other code leaves errorMessage null and nothing is shown.
        switch (errorBody.getErrorCode()) {

            case ServerErrorCode.MOBILITY_ERROR_COMMUNICATION_SOCIAL_SERVER:
                errorMessage = mActivity.getString(R.string.local_error_pattern, errorBody.getDefaultMessage(), errorBody.getErrorCode());
                break;
            default:
        }

        if (!TextUtils.isEmpty(errorMessage))
            showErrorAlert(errorMessage);
    }

    private void showErrorAlert(String message) {
        // The alert is placed in the active activity's content_view, with a long duration, an
        // error icon and a close action button.
        new SituationalAlert(mActivity, R.id.content_view, R.drawable.situational_alert_error_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addIcon(R.drawable.ic_alert_error)
                .addMessage(message)
                .addActionButton(R.drawable.ic_close_white)
                .show();
    }

    private class ServerCommunicationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ErrorBody errorBody = intent.getParcelableExtra(EXTRA_SERVER_COMMUNICATION_ERROR_BODY);
            // Broadcasts that arrive with no active activity, a finishing activity or no body are
            // dropped, so parseError can rely on mActivity being set.
            if (mActivity == null || mActivity.isFinishing() || errorBody == null)
                return;
            parseError(errorBody);
        }
    }
}
