/*
 * Starts a new session or restores the current one. newSession opens the login activity as a fresh
 * task and discards the existing back stack. For LOCAL logins, restoreSession logs in again with
 * the stored credentials and reports the outcome through the Callback. For any other login type,
 * it clears cookies and sends the user back to the login screen.
 */
package com.zaldetra.myit.data.provider.session;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.cookie.CookieUtils;

public class SessionUtils {

    private static final String TAG = SessionUtils.class.getSimpleName();

    public static void newSession() {
        Context context = MyitApplication.getInstance();
        Log.i(TAG, "==> Application: Re-start");
        final Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes every activity already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void restoreSession(Callback callback) {
        if (MyitApplication.getPreferencesManager().loginType() == LoginType.LOCAL) {
            reLogin(callback);
        } else {
            // The non-local path never calls the Callback, so callers get no sessionRestored or
            // failure notice in that case.
            CookieUtils.clearAllCookies();
            newSession();
        }
    }

    private static void reLogin(Callback callback) {
        // A null response from relogin counts as failure, and any non-null response counts as a
        // restored session.
        LoginResponse loginResponse = DataProviderFactory.create().relogin();
        if (loginResponse != null) {
            callback.sessionRestored();
        } else {
            callback.failure();
        }
    }

    public interface Callback {
        void sessionRestored();

        void failure();
    }
}
