/*
 * Declares the session operations a provider offers: ping, session-status checks, login,
 * push-token registration, logout and current-mode lookup, each reporting through a DataListener.
 * It also declares a relogin that returns its response directly and a getter for the protocol in
 * use.
 */
package com.zaldetra.myit.data.provider.session;

import android.content.Intent;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.response.GcmTokenResponse;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.model.response.SessionStatusResponse;

public interface SessionProvider {

    void ping(final DataListener<String> listener);

    void sessionStatus(final DataListener<SessionStatusResponse> listener, final boolean deleteData);

    void login(final DataListener<LoginResponse> listener, Intent intent);

    void sendGcmToken(DataListener<GcmTokenResponse> listener, String gcmToken);

    void logout(DataListener<Void> listener);

    void getCurrentMode(DataListener<String> listener);

    LoginResponse relogin();

    String getProtocol();
}
