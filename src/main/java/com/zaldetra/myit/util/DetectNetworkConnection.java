/*
 * Reports whether the device has a usable network, can warn the user with a toast when it does
 * not, and broadcasts connectivity changes inside the app. Both toast variants call
 * isNetworkAvailable, so they follow the same rules for a null context and for a missing
 * connection. notifyAboutChangeConnection sends ACTION_NETWORK_CONNECTIVITY with the
 * EXTRA_IS_ACTIVE_NETWORK_CONNECTION boolean to local receivers.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;

public class DetectNetworkConnection {

    public static final String EXTRA_IS_ACTIVE_NETWORK_CONNECTION = "extra_is_active_network_connection";
    public static final String ACTION_NETWORK_CONNECTIVITY = "action_network_connectivity";

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline instead of failing at getSystemService.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which also reads as offline; a network counts
        // only when it is both available and connected.
        return (info != null && info.isAvailable() && info.isConnected());
    }

    public static boolean checkNetworkAvailableWithToastForOffline(Context context) {
        boolean result = false;
        if (isNetworkAvailable(context)) {
            result = true;
        } else {
            // Uses a fixed message with the short duration, while the overload below takes a
            // caller-supplied string resource and uses the long duration.
            Toast.makeText(context, R.string.howto_article_display_offline, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Checks network connection and shows toast with error message about absence of connection.
     * @param context        The context.
     * @param message        The resource id of error message string.
     * @return               {@code True} if network connection is available, {@code false} otherwise.
     */
    public static boolean checkNetworkAvailableWithToastForOffline(Context context, int message) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public static void notifyAboutChangeConnection(boolean isActiveConnection) {
        Intent intent = new Intent(ACTION_NETWORK_CONNECTIVITY);
        intent.putExtra(EXTRA_IS_ACTIVE_NETWORK_CONNECTION, isActiveConnection);
        // LocalBroadcastManager delivers the intent only to receivers inside this app, and the
        // application instance is used so callers need no context.
        LocalBroadcastManager.getInstance(MyitApplication.getInstance()).sendBroadcast(intent);
    }

}
