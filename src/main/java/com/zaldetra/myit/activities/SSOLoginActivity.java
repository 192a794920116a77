/*
 * Performs a single sign-on login in a WebView and returns the outcome to the caller. onCreate
 * configures the WebView, installs a client, optionally clears cookies and loads the "ssoUrl"
 * extra. When a page whose URL ends with /SSOLogin or contains /SSOLogin? finishes loading, the
 * view is hidden and its body text goes through injected JavaScript to
 * JavaScriptInterface.processContent. That text is parsed as JSON into an SsoLoginConfig when the
 * original URL ends with /SSOLogin; otherwise "success" means RESULT_OK and anything else means
 * RESULT_FAILED. A redirect loop gets one retry after clearing cookies.
 */
package com.zaldetra.myit.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.StrictMode;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.cookie.CookieUtils;
import com.zaldetra.myit.util.ssl.SslUtils;
import com.zaldetra.myit.vo.SsoLoginConfig;
import com.google.gson.Gson;

public class SSOLoginActivity extends AppCompatActivity implements ValueCallback {

    private static final boolean DEBUG = false;
    private static final String TAG = SSOLoginActivity.class.getSimpleName();
    public static final String EXTRA_SSO_LOGIN_CONFIG = "ssLoginConfig";
    /**
     * Custom failure result code, sent with a "message" extra; it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_FAILED = 1000;
    private boolean ignoreSSLError = false;
    /**
     * Works with ignoreSSLError: the user accepts one specific error, identified by sslErrorKey,
     * and only an error with the same key later proceeds silently; accepting another error
     * replaces the stored key.
     */
    private String ignoredSslErrorKey;
    /**
     * Limits redirect-loop recovery to a single retry for the lifetime of this activity.
     */
    private boolean redirectLoopRetried = false;
    private WebView ssoWebView;
    private String originalUrl;
    private boolean originalUrlIsHttp = false;
    private Handler handler;
    /**
     * URL of the last finished /SSOLogin page, set before the body text is requested;
     * processContent syncs cookies from it.
     */
    private String mSsoLoginUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);
        setContentView(R.layout.activity_sso_login);
        ToolbarHelper.setToolbarWithUpButton(this);

        ssoWebView = (WebView) findViewById(R.id.ssoWebView);
        // Kept hidden until a page other than the /SSOLogin result page navigates or finishes, so
        // the raw result text is not shown.
        ssoWebView.setVisibility(View.INVISIBLE);
        WebSettings webSettings = ssoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        ssoWebView.addJavascriptInterface(new JavaScriptInterface(), "SSOAuthResponse");
        ssoWebView.setInitialScale(1);
        webSettings.setUseWideViewPort(true);

        // Enable native zoom widget in the UI
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        ssoWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; this override only toggles
                // the progress indicator and visibility.
                setProgressBarIndeterminateVisibility(true);
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                if (url.endsWith("/SSOLogin") || url.contains("/SSOLogin?")) {
                    ssoWebView.setVisibility(View.GONE);
                } else {
                    ssoWebView.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                if (url.endsWith("/SSOLogin") || url.contains("/SSOLogin?")) {
                    ssoWebView.setVisibility(View.GONE);
                    mSsoLoginUrl = url;
                    // textContent of the body is sent, so processContent receives the page's text
                    // rather than its markup.
                    final String code = "javascript:window.SSOAuthResponse.processContent(document.getElementsByTagName" +
                            "('body')[0].textContent);";
                    view.loadUrl(code);
                } else {
                    ssoWebView.setVisibility(View.VISIBLE);
                }
            }

            /** Fill in username & password then press log-in button */
            private void fillAndSubmitLogin(final String username, final String password, final WebView currentWebView) {
                String code = "javascript:";
                String fillUsername = String.format(
                        "document.querySelector('input[placeholder=\"User Name\"]').setAttribute('value', '%s');",
                        username);
                code += fillUsername;
                String fillPassword = String.format(
                        "document.querySelector('input[placeholder=\"Password\"]').setAttribute('value', '%s');",
                        password);
                code += fillPassword;
                String clickLoginButton = "document.getElementById('login-jsp-btn').click();";
                code += clickLoginButton;
                currentWebView.loadUrl(code);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the first ERROR_REDIRECT_LOOP is retried, after clearing all cookies and
                // reloading the failing URL; a second loop, or any other error, falls through to
                // the default handling.
                if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP /*ERR_TOO_MANY_REDIRECTS*/ && !redirectLoopRetried) {
                    redirectLoopRetried = true;
                    Log.w(TAG, "Redirect loop caught! Clear cookies and retry");
                    CookieUtils.clearAllCookies();
                    ssoWebView.loadUrl(failingUrl);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError sslError) {

                Log.e(TAG, "Encountered a SSL error");

                if (!StrictMode.enabled(SSOLoginActivity.this)) {
                    // The key combines error type, host and certificate, so accepting an error for
                    // one host or certificate does not cover another.
                    final String sslKey = sslErrorKey(sslError);
                    if (ignoreSSLError && sslKey.equals(ignoredSslErrorKey)) {
                        handler.proceed();
                        return;
                    }

                    String detailedMsg = SslUtils.getSslErrorMessage(sslError);

                    // The ignore option is offered only for untrusted certificates; other errors
                    // get a null listener, so only cancel is available.
                    DialogInterface.OnClickListener ignoreListener = (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) ?
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SSOLoginActivity.this.ignoreSSLError = true;
                                    SSOLoginActivity.this.ignoredSslErrorKey = sslKey;
                                    handler.proceed();
                                }
                            }
                            : null;

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            finish();
                        }
                    };

                    SSLUntrustedDialog.Compatible
                            .newInstance(detailedMsg, ignoreListener, cancelListener)
                            .show(getSupportFragmentManager(), null);

                } else {
                    // Strict mode refuses the load at once, and the dialog only closes the
                    // activity.
                    handler.cancel();

                    DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };

                    SSLUntrustedDialog.Strict
                            .newInstance(finishListener)
                            .show(getSupportFragmentManager(), null);
                }

            }
        });
        Bundle bundle = getIntent().getExtras();
        originalUrl = bundle.getString("ssoUrl");
        // getBoolean yields false when the extra is absent, so cookies are kept by default.
        boolean clearCookie = bundle.getBoolean("clearCookie");
        LogUtils.d(TAG, "==> onCreate(); clearCookie = " + clearCookie);
        if (clearCookie) {
            CookieUtils.clearAllCookies();
        }

        if (originalUrl.startsWith("http:")) {
            handler = new Handler();
            originalUrlIsHttp = true;
        }
        LogUtils.d(TAG, "==> load url - " + originalUrl);
        ssoWebView.loadUrl(originalUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onReceiveValue(Object cookiesOperationTag) {
        // Whenever this callback fires, it reloads the original URL, repeating the end of
        // onCreate.
        if (originalUrl.startsWith("http:")) {
            handler = new Handler();
            originalUrlIsHttp = true;
        }
        ssoWebView.loadUrl(originalUrl);
    }

    /**
     * Joins the primary error, the host of the failing URL and the certificate's string form, for
     * example "3|host|<certificate>" for SSL_UNTRUSTED.
     */
    private static String sslErrorKey(SslError sslError) {
        return sslError.getPrimaryError() + "|" + Uri.parse(sslError.getUrl()).getHost()
                + "|" + sslError.getCertificate();
    }

    /**
     * Posts through the handler field, which is created only when originalUrl starts with "http:",
     * so it needs that case.
     */
    private void reDirect(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ssoWebView.loadUrl(url);
            }
        });
    }

    public class JavaScriptInterface {
        private final String TAG = JavaScriptInterface.class.getSimpleName();

        /**
         * Gson fills these fields by name from the JSON body; only user and authentication are
         * copied into the returned config.
         */
        private class SsoLoginResponse {
            String user;
            String password;
            String authentication;
            String timezone;

            @Override
            public String toString() {
                return new Gson().toJson(this);
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processContent(final String contentSource) {

            // The branch is chosen by the URL originally loaded, not the current page: an original
            // ".../SSOLogin" takes the JSON path, and any other takes the text path.
            boolean requestFromMSSO = originalUrl.endsWith("/SSOLogin");
            if (requestFromMSSO) {//Request from MSSO
                final Intent result = new Intent();
                try {
                    // Gson returns null for empty input, so response.user then throws and ends up
                    // in the same catch as malformed JSON.
                    SsoLoginResponse response = new Gson().fromJson(contentSource, SsoLoginResponse.class);
                    LogUtils.d(TAG, "==> SSO Response for user: " + response.user);

                    SsoLoginConfig ssoLoginConfig = new SsoLoginConfig();
                    ssoLoginConfig.setAuthentication(response.authentication);
                    ssoLoginConfig.setUser(response.user);

                    // Sync Cookie / Session with MSSO instance
                    CookieUtils.sync(mSsoLoginUrl);

                    result.putExtra(EXTRA_SSO_LOGIN_CONFIG, ssoLoginConfig);

                } catch (Exception e) {
                    final String stringMsg = "Error parsing SSO login response: " + contentSource;
                    Log.e(TAG, stringMsg, e);
                    // Bridge calls arrive off the UI thread, so the view change is posted to it;
                    // the activity stays open with the page visible and no result set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ssoWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }

                setResult(Activity.RESULT_OK, result);
                finish();
            } else {
                String stringMsg = "";
                // The match is case-sensitive and can occur anywhere in the text.
                if (contentSource.contains("success")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // For "<body>Denied</body>", the start becomes 0+6=6 and the end 12, so the
                    // message is "Denied"; if either tag is missing, the message stays empty.
                    int msgStartIndex = contentSource.indexOf("<body>");
                    int msgEndIndex = -1;
                    if (msgStartIndex > -1) {
                        msgStartIndex += "<body>".length();
                        msgEndIndex = contentSource.indexOf("</body>");
                    }
                    if (msgStartIndex > -1 && msgEndIndex > -1) {
                        stringMsg = contentSource.substring(msgStartIndex, msgEndIndex);
                    }
                    final Intent result = new Intent();
                    result.putExtra("message", stringMsg);
                    setResult(RESULT_FAILED, result);
                    finish();
                }
            }
        }
    }
}
