/*
 * Manages the client's server session: it probes the server with ping, checks the session status,
 * logs in and out, registers a push token, reads the current mode and runs a blocking relogin.
 * Each call goes through the shared RestApiServiceManager instance and reports back from Retrofit
 * callbacks, except relogin, which returns its result. sessionStatus chooses the protocol. When
 * the protocol-less URL differs from the one recorded after the last successful ping or status
 * call, it rebuilds the REST service for HTTPS first and falls back to HTTP. The chosen protocol
 * is kept in mProtocol and written to preferences, and login later saves it along with the
 * credentials and tokens.
 */
package com.zaldetra.myit.data.provider.session;

import android.content.Intent;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorParser;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.data.model.request.GcmTokenRequest;
import com.zaldetra.myit.data.model.request.login.LoginRequest;
import com.zaldetra.myit.data.model.response.GcmTokenResponse;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.model.response.SessionStatusResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.error.ServerErrorCode;
import com.zaldetra.myit.spice.util.ApacheHttpClient;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.cookie.CookieUtils;
import com.zaldetra.myit.vo.CurrentMode;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Performs login, logout, ping and session status checks against the server.
 */
public class SessionNetworkProvider implements SessionProvider {


    /**
     * Intent extra read by login; when it is true the local storage is wiped before the request,
     * and contact info is deleted again once the login succeeds.
     */
    public static final String BUNDLE_EXTRA_WIPE_DB = "extraWipeDB";

    private static final String TAG = SessionNetworkProvider.class.getSimpleName();
    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";
    private static final String BUNDLE_EXTRA_USER = "extraUser";
    private static final String BUNDLE_EXTRA_PASSWORD = "extraPassword";
    private final PreferencesManager mPreferencesManager;
    /**
     * Starts as http, so a login made before any protocol probe has storeDataToPreferences select
     * the HTTP URL.
     */
    private String mProtocol = PROTOCOL_HTTP;
    /**
     * Protocol-less server URL recorded after the last successful ping or status reply; null means
     * no server has been confirmed, which didServerUrlChanged treats as a change.
     */
    private String mUrlNoProtocol;
    private DataStorage mDataStorage;
    private ErrorProvider mErrorProvider;

    /**
     * Builds the REST service from the stored server URL only when one exists; with no stored URL
     * none is created here, and a later sessionStatus builds one because mUrlNoProtocol is still
     * null.
     */
    public SessionNetworkProvider(DataStorage dataStorage) {
        mPreferencesManager = MyitApplication.getPreferencesManager();

        if (mPreferencesManager.hasServerUrl()) {
            RestApiServiceManager.createRestApiService(mPreferencesManager.getServerUrl());
        }

        mDataStorage = dataStorage;

        mErrorProvider = ErrorProviderFactory.create();
    }

    /**
     * Executes a "ping" request to the provided server in order to check if it's a valid AR server.
     *
     * @param listener
     */
    public void ping(final DataListener<String> listener) {
        RestApiServiceManager.getInstance().ping().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Recording the URL here lets a following sessionStatus for the same server
                    // skip the HTTPS/HTTP probe and call doSessionStatus directly.
                    SessionNetworkProvider.this.mUrlNoProtocol = mPreferencesManager.urlNoProtocol();
                    listener.onSuccess(response.body());
                } else {
                    // A non-2xx reply maps to PING_FAILED, while a transport failure below maps to
                    // REQUEST_FAILED, so callers can tell a host that rejected the ping from one
                    // that could not be reached.
                    listener.onError(ErrorCode.PING_FAILED);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Executes session-status rest call to determine if session is active or not.
     *
     * @param listener
     */
    @Override
    public void sessionStatus(final DataListener<SessionStatusResponse> listener, final boolean deleteData) {
        // The HTTPS form of the stored URL must parse as an HttpUrl; otherwise the listener gets
        // INVALID_INPUT_PARAMETERS and nothing is deleted or requested.
        if (isUrlValid(mPreferencesManager.httpsUrl())) {
            if (deleteData) {
                // Data is wiped before the status request, so it is cleared even if that request
                // then fails.
                mDataStorage.deleteAll();
            }
            // Example: after a status call succeeded for host A, mUrlNoProtocol holds A; if
            // preferences now hold host B, the protocol is probed again, otherwise the current
            // service is reused as is.
            if (didServerUrlChanged()) {
                tryHttps(new DataListener<SessionStatusResponse>() {
                    @Override
                    public void onSuccess(SessionStatusResponse data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // Fallback rules: a firewall-style malformed reply stops the probe. A
                        // certificate error retries over plain HTTP only when non-secure SSL is
                        // allowed. Any other error, such as REQUEST_FAILED, retries over HTTP.
                        switch (errorCode) {
                            case EXTERNAL_FIREWALL_DETECTED:
                                listener.onError(errorCode);
                                break;

                            case INVALID_CERTIFICATE:
                                if (!mPreferencesManager.isAllowNonSecureSsl()) {
                                    listener.onError(errorCode);
                                } else {
                                    tryHttp(listener);
                                }
                                break;

                            default:
                                tryHttp(listener);
                                break;

                        }
                    }
                });
            } else {
                doSessionStatus(listener);
            }
        } else {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
        }
    }

    /**
     * Sets mProtocol and the stored URL scheme to HTTPS before rebuilding the REST service with
     * the HTTPS URL, so the status request goes over HTTPS and a later login saves HTTPS; the
     * wrapping listener passes results through unchanged.
     */
    private void tryHttps(final DataListener<SessionStatusResponse> listener) {
        DataListener<SessionStatusResponse> sessionStatusListener = new DataListener<SessionStatusResponse>() {
            @Override
            public void onSuccess(SessionStatusResponse data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        };
        assumeServerIsHttps();
        String httpsUrl = mPreferencesManager.httpsUrl();
        recreateRestApiServiceManager(httpsUrl);
        doSessionStatus(sessionStatusListener);
    }

    /**
     * Same steps as tryHttps but for plain HTTP; it is reached only from the fallback in
     * sessionStatus, and it leaves mProtocol at http whatever the outcome.
     */
    private void tryHttp(DataListener<SessionStatusResponse> listener) {
        DataListener<SessionStatusResponse> sessionStatusListener = new DataListener<SessionStatusResponse>() {
            @Override
            public void onSuccess(SessionStatusResponse data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        };
        assumeServerIsHttp();
        String httpsUrl = mPreferencesManager.httpUrl();
        recreateRestApiServiceManager(httpsUrl);
        doSessionStatus(sessionStatusListener);
    }

    /**
     * Sends user's credentials to the server in order to authenticate and login to the system.
     */
    @Override
    public void login(final DataListener<LoginResponse> listener, final Intent intent) {
        // Credentials come from Intent extras; a missing extra yields null, which goes into the
        // LoginRequest as is.
        final String userLogin = intent.getStringExtra(BUNDLE_EXTRA_USER);

        final String password = intent.getStringExtra(BUNDLE_EXTRA_PASSWORD);
        final boolean wipeDb = intent.getBooleanExtra(BUNDLE_EXTRA_WIPE_DB, false);
        if (wipeDb) {
            mDataStorage.deleteAll();
        }
        // Only the user name is logged; the password is not written out.
        LogUtils.d(TAG, "user: " + userLogin);

        LoginRequest loginRequest = new LoginRequest(userLogin, password);

        RestApiServiceManager.getInstance().login(loginRequest).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Success needs both a 2xx status and a body; a 2xx reply with no body falls to
                // the else branch, where errorBody is null, and reports AUTHENTICATION_FAILED.
                if (response.isSuccessful() && response.body() != null) {
                    if (wipeDb) {
                        mDataStorage.deleteContactInfo();
                    }
                    ApacheHttpClient.recreateHttpClient();
                    LoginResponse loginResponse = response.body();
                    //noinspection ConstantConditions
                    String loginUrl = loginResponse.appZoneUrl;
                    storeDataToPreferences(loginResponse, password, !TextUtils.isEmpty(loginUrl) && !loginUrl.startsWith("http") ?
                            "https://" + loginUrl : loginUrl, userLogin);
                    // Flags the activity feed for an update and clears the image cache before the
                    // caller is told about the success.
                    initUIRelatedCrunches();
                    listener.onSuccess(response.body());
                } else {
                    if (response.errorBody() != null) {
                        RetrofitErrorParser errorParser = new RetrofitErrorParser();
                        ErrorBody errorBody = errorParser.parse(response.errorBody());
                        // AUTHENTICATION_FAILED stays the code when the error body cannot be
                        // parsed; a parsed body is converted to a specific code, falling back to
                        // the same default, and is also recorded in the error provider.
                        ErrorCode errorCode = ErrorCode.AUTHENTICATION_FAILED;
                        if (errorBody != null) {
                            errorCode = ServerErrorCode.convert(errorBody, ErrorCode.AUTHENTICATION_FAILED);
                            mErrorProvider.setError(errorCode, errorBody);
                        }
                        listener.onError(errorCode);
                    } else {
                        listener.onError(ErrorCode.AUTHENTICATION_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void sendGcmToken(final DataListener<GcmTokenResponse> listener, String gcmToken) {

        // TextUtils.isEmpty also covers null, so a null or empty token is rejected without any
        // network call.
        if (TextUtils.isEmpty(gcmToken)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        GcmTokenRequest gcmTokenRequest = new GcmTokenRequest(gcmToken);
        RestApiServiceManager.getInstance().sendGcmToken(gcmTokenRequest).enqueue(new Callback<GcmTokenResponse>() {
            @Override
            public void onResponse(Call<GcmTokenResponse> call, Response<GcmTokenResponse> response) {
                // Retrofit gives a null body for non-2xx replies, so only a 2xx reply that has a
                // body reaches onSuccess; everything else reports INVALID_RESPONSE.
                if (response != null && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<GcmTokenResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Executes logout rest call
     */
    @Override
    public void logout(final DataListener<Void> listener) {
        // Any server reply, whatever its status, counts as a logout. The listener is told of
        // success first, and then cookies and all preferences are cleared and the login screen is
        // opened as a new task. Only a transport failure reports REQUEST_FAILED, and it leaves
        // local state untouched.
        RestApiServiceManager.getInstance().logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                LogUtils.d(TAG, "==> LOGOUT: OK");
                listener.onSuccess(response.body());

                CookieUtils.clearAllCookies();
                MyitApplication.getPreferencesManager().clear();
                SessionUtils.newSession();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogUtils.d(TAG, "==> LOGOUT: FAIL");
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void getCurrentMode(final DataListener<String> listener) {
        RestApiServiceManager.getInstance().getCurrentMode().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is stored even when it is null or comes from a non-2xx reply, and a
                // transport failure stores CurrentMode.BASE; the listener is optional in both
                // paths.
                mPreferencesManager.setCurrentMode(response.body());
                if (listener != null) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mPreferencesManager.setCurrentMode(CurrentMode.BASE);
                if (listener != null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }
        });
    }

    @Override
    public LoginResponse relogin() {
        final String username = mPreferencesManager.getUserLogin();
        final String password = mPreferencesManager.getEncUserPassword();

        LoginRequest loginRequest = new LoginRequest(username, password);
        Call<LoginResponse> call = RestApiServiceManager.getInstance().relogin(loginRequest);
        LoginResponse response = null;
        try {
            response = call.execute().body();
        } catch (IOException e) {
            LogUtils.e(TAG, "==> Re-Login: FAIL", e);
        }
        initUIRelatedCrunches();
        return response;
    }

    /**
     * Verifies the session status.
     *
     * @param listener
     */
    public void doSessionStatus(final DataListener<SessionStatusResponse> listener) {

        // A non-2xx reply is passed to onSuccess as an EXPIRED session rather than as an error, so
        // only transport failures reach onError; the UI caches are reset only when the returned
        // session is ACTIVE.
        RestApiServiceManager.getInstance().sessionStatus().enqueue(new Callback<SessionStatusResponse>() {
            @Override
            public void onResponse(Call<SessionStatusResponse> call, Response<SessionStatusResponse> response) {
                if (listener != null) {
                    if (response.isSuccessful()) {
                        SessionNetworkProvider.this.mUrlNoProtocol = mPreferencesManager.urlNoProtocol();
                        if (response.body() != null && response.body().getSession() != null
                                && response.body().getSession()
                                .equals(SessionStatusResponse.Session.ACTIVE)) {
                            initUIRelatedCrunches();
                        }
                        listener.onSuccess(response.body());
                    } else {
                        listener.onSuccess(createExpiredSessionResponse());
                    }
                }
            }

            @Override
            public void onFailure(Call<SessionStatusResponse> call, Throwable t) {
                ErrorCode errorCode = ErrorCode.REQUEST_FAILED;

                if (t != null) {
                    // Classification: a certificate or path-validation cause gives
                    // INVALID_CERTIFICATE, which sessionStatus may retry over HTTP. Malformed
                    // JSON, whether thrown directly or as the cause, gives
                    // EXTERNAL_FIREWALL_DETECTED. Anything else stays REQUEST_FAILED.
                    if (t.getCause() instanceof CertificateException || t.getCause() instanceof CertPathValidatorException) {
                        errorCode = ErrorCode.INVALID_CERTIFICATE;
                    } else if (t instanceof MalformedJsonException || t.getCause() instanceof MalformedJsonException) {
                        errorCode = ErrorCode.EXTERNAL_FIREWALL_DETECTED;
                    }
                }
                listener.onError(errorCode);

            }
        });
    }

    public String getProtocol() {
        return mProtocol;
    }

    /**
     * A null recorded URL means no server has been confirmed yet, so it counts as a change;
     * otherwise the recorded value is compared with the current preference.
     */
    private boolean didServerUrlChanged() {
        if (mUrlNoProtocol == null) {
            return true;
        }
        String serverUrl = mPreferencesManager.urlNoProtocol();
        return !(mUrlNoProtocol.equals(serverUrl));
    }

    /**
     * Builds a response that carries only the EXPIRED session state, returned for non-2xx status
     * replies.
     */
    private SessionStatusResponse createExpiredSessionResponse() {
        SessionStatusResponse response = new SessionStatusResponse();
        response.setSession(SessionStatusResponse.Session.EXPIRED);
        return response;
    }

    /**
     * Clears the image downloader before rebuilding the REST service, so both are switched
     * together whenever the base URL changes.
     */
    private void recreateRestApiServiceManager(String url) {
        MyitApplication.getInstance().clearImageDownloader();
        RestApiServiceManager.createRestApiService(url);
    }

    private void initUIRelatedCrunches() {
        DataProviderState.getInstance().activityFeedNeedUpdate(true);
        MyitApplication.getInstance().getImageDownloader().clearCache();
    }

    /**
     * Only checks that the string parses as an http or https URL; whether the server can be
     * reached is tested later by the status request.
     */
    private boolean isUrlValid(String aServerUrl) {
        return HttpUrl.parse(aServerUrl) != null;
    }

    private void storeDataToPreferences(LoginResponse response, String password, String appZoneUrl, String login) {

        // Saves the scheme chosen by the last probe; mProtocol is only ever set to one of the two
        // constants, so neither value falls through the switch unhandled.
        switch (mProtocol){
            case PROTOCOL_HTTP:
                mPreferencesManager.setUrlHttp();
                break;
            case PROTOCOL_HTTPS:
                mPreferencesManager.setUrlHttps();
                break;
        }

        mPreferencesManager.setUserLogin(login);
        // Stores the password as the caller passed it, and relogin reads it back through
        // getEncUserPassword.
        mPreferencesManager.setEncUserPassword(password);

        mPreferencesManager.senderId(response.gcmSenderId);
        mPreferencesManager.setCSRFToken(response.csrf);
        mPreferencesManager.setAnonymizedId(response.anonymizedId);

        mPreferencesManager.setUserSessionCookiePersistenceEnabled(response.sessionCookiePersistenceEnabled);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void clearUrlNoProtocol() {
        mUrlNoProtocol = null;
    }

    private void assumeServerIsHttp() {
        mProtocol = PROTOCOL_HTTP;
        mPreferencesManager.setUrlHttp();
    }

    private void assumeServerIsHttps() {
        mProtocol = PROTOCOL_HTTPS;
        mPreferencesManager.setUrlHttps();
    }
}
