package com.zaldetra.myit.data.network.interceptors;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.session.SessionUtils;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.cookie.CookieUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UnauthorizedForbiddenResponseInterceptor implements Interceptor {
    public static final String TAG = "UnauthorizedForbiddenResponseInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // A one-element array lets the anonymous callback replace the response, since a captured
        // local must be effectively final.
        final Response[] response = {chain.proceed(request)};

        int responseCode = response[0].code();

        // The login call's own 401 is a wrong password, not an expired session: its caller reads
        // the error body.
        if ((responseCode == 401 || responseCode == 403)
                && !request.url().encodedPath().endsWith("/users/sessions/login")) {
            // UNAUTHORIZED 401 / FORBIDDEN 403

            // For local login with a stored password we try to re-authenticate and repeat the request,
            // otherwise a new session is started.

            LoginType loginType = MyitApplication.getPreferencesManager().loginType();
            String userPassword = MyitApplication.getPreferencesManager().getEncUserPassword();
            // A restore is attempted only for LOCAL login with a non-empty stored password. Every
            // other 401/403 resets the session.
            if (loginType == LoginType.LOCAL && !TextUtils.isEmpty(userPassword)) {
                final IOException[] retryError = {null};
                SessionUtils.restoreSession(new SessionUtils.Callback() {
                    @Override
                    public void sessionRestored() {
                        try {
                            // The retry result is returned only if it is stored before intercept
                            // returns. If the retry throws, its error is rethrown from intercept.
                            // OkHttp makes no new request while the first response is open.
                            response[0].close();
                            response[0] = chain.proceed(request);
                        } catch (IOException ex) {
                            LogUtils.e(TAG, "Error executing request", ex);
                            retryError[0] = ex;
                        }
                    }

                    @Override
                    public void failure() {
                        // Restoring session was not possible. Notify subject is not authorized
                        cancelAndRestart();
                    }
                });
                if (retryError[0] != null) {
                    throw retryError[0];
                }
            } else {
                // Can not restore session - notify subject is not authorized
                cancelAndRestart();
            }
        }
        return response[0];
    }

    /**
     * Every 401/403 that cannot be restored ends here: pending requests are cancelled, cookies are
     * cleared and a new session is started, in that order.
     */
    private void cancelAndRestart() {
        // Cancel pending requests, clear cookies and start new session
        RestApiServiceManager.cancelAllRequests();
        CookieUtils.clearAllCookies();
        SessionUtils.newSession();
    }
}
