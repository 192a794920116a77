package com.zaldetra.myit.util.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetra.myit.util.DetectNetworkConnection;

/**
 * Handles internet connectivity change events and notifies listeners about this change
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
        /**
         * Rechecks availability itself rather than reading the intent's extras, then passes the
         * result on to listeners.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DetectNetworkConnection.notifyAboutChangeConnection(DetectNetworkConnection.isNetworkAvailable(context));
        }
}
