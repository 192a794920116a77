/*
 * Runs a single sign-on reauthentication for one approval inside a WebView and reports whether it
 * passed. getIntent builds the launching intent. onCreate presets a cancelled result, reads the
 * extras, builds the validation URL from the REST base URL and the approval id, then configures
 * the WebView and loads that URL. When a page whose URL contains "reauth" finishes loading,
 * injected JavaScript sends the text of the element with id "status" to the JavaScriptInterface
 * bridge. A value ending in "Success" finishes with RESULT_OK and one ending in "Failure" with
 * RESULT_CANCELED, and both echo the three extras back to the caller. Certificate errors are
 * handled through dialogs whose behaviour depends on StrictMode.
 */
package com.zaldetra.myit.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.StrictMode;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.ssl.SslUtils;

public class SSOApprovalVerificationActivity extends AppCompatActivity {
    private static final String TAG = SSOApprovalVerificationActivity.class.getSimpleName();

    /**
     * Request code that callers pass when starting this activity for a result.
     */
    public static final int REQUEST_CODE = 2552;

    /**
     * Name under which the bridge object is exposed to page scripts; the code injected in
     * onPageFinished calls window.SSOAuthResponse, so the two must match.
     */
    private static final String JAVA_SCRIPT_INTERFACE = "SSOAuthResponse";
    /**
     * The %1s and %2s specifiers are minimum-width string placeholders, filled in order with the
     * REST base URL and the approval id.
     */
    private static final String SSO_VERIFICATION_URL = "%1s/rest/sso-reauth/validate?reauth=true&customId=%2s";

    private ApprovalFeature mApprovalFeature;

    private String mApprovalId;
    private WebView mSsoWebView;
    private String mSsoUrl;
    private String mProviderSourceName;
    /**
     * Set once the user chooses to continue past an untrusted-certificate error; after that, later
     * SSL_UNTRUSTED errors proceed without a dialog for the rest of this activity's life.
     */
    private boolean mIgnoreSSLError = false;

    /**
     * The extra keys used here must match those read in initData and written back in
     * finishWithResult.
     */
    public static Intent getIntent(Context context, String approvalId, String approvalProviderSourceName,
                                   ApprovalFeature approvalFeature) {
        Intent intent = new Intent(context, SSOApprovalVerificationActivity.class);
        intent.putExtra("extra_approval_id", approvalId);
        intent.putExtra("extra_approval_feature", approvalFeature);
        intent.putExtra("extra_provider_source_name", approvalProviderSourceName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_sso_approval_verification);
        ToolbarHelper.setToolbarWithUpButton(this);

        // The result is preset to cancelled so that leaving through the up button, back, or the
        // SSL cancel dialog reports cancellation; only finishWithResult replaces it.
        setResult(RESULT_CANCELED);
        // Order matters: initData builds mSsoUrl, initUI finds the WebView that configureWebView
        // needs, and the URL is loaded last so the bridge and clients are installed before the
        // first page.
        initData();
        initUI();
        configureWebView();

        mSsoWebView.loadUrl(mSsoUrl);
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

    private void initData() {
        // Requires the extras set by getIntent, because getExtras() is dereferenced directly.
        mApprovalId = getIntent().getExtras().getString("extra_approval_id");
        mApprovalFeature = (ApprovalFeature) getIntent().getExtras().getSerializable("extra_approval_feature");
        mSsoUrl = String.format(SSO_VERIFICATION_URL, MyitApplication.getPreferencesManager().getRestUrl(), mApprovalId);
        mProviderSourceName = getIntent().getExtras().getString("extra_provider_source_name");
    }

    private void initUI() {
        mSsoWebView = (WebView) findViewById(R.id.sso_web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // The bridge is registered before any page loads so that the injected status-reading code
        // can reach it.
        mSsoWebView.addJavascriptInterface(new JavaScriptInterface(), JAVA_SCRIPT_INTERFACE);

        WebSettings settings = mSsoWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Every alert, confirm and prompt raised by a page is cancelled and reported as handled,
        // so no JavaScript dialog is ever shown.
        mSsoWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });

        mSsoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading(). url = " + url);
                // Only logs the URL; the default client behaviour decides how navigation proceeds.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished(). url = " + url);
                // The validation URL carries reauth=true, so its completion triggers the status
                // read; any other page, such as a sign-in form, is made visible so the user can
                // interact with it.
                if (url.contains("reauth")) {
                    // Sends the innerHTML of the element with id "status" to processContent on the
                    // registered bridge.
                    final String code = "javascript:window.SSOAuthResponse.processContent(document.getElementById('status')" + ".innerHTML);";
                    view.loadUrl(code);
                } else {
                    mSsoWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError sslError) {
                Log.e(TAG, "onReceivedSslError(). url = " + sslError.toString());

                // Outside strict mode the user may choose whether to continue; in strict mode the
                // load is always refused.
                if (!StrictMode.enabled(SSOApprovalVerificationActivity.this)) {
                    // The remembered choice covers only SSL_UNTRUSTED; any other primary error
                    // shows the dialog again.
                    if (mIgnoreSSLError && sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                        handler.proceed();
                        return;
                    }
                    String detailedMsg = SslUtils.getSslErrorMessage(sslError);
                    // The ignore option is offered only for untrusted certificates; for any other
                    // error the listener is null and only cancel is built.
                    DialogInterface.OnClickListener ignoreListener = (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) ?
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mIgnoreSSLError = true;
                                    handler.proceed();
                                }
                            } : null;
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the load and closes the activity, leaving the
                            // preset RESULT_CANCELED.
                            handler.cancel();
                            finish();
                        }
                    };
                    SSLUntrustedDialog.Compatible
                            .newInstance(detailedMsg, ignoreListener, cancelListener)
                            .show(getSupportFragmentManager(), null);
                } else {
                    // The load is cancelled before the dialog appears, and dismissing the dialog
                    // only closes the activity.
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
    }

    /**
     * Returns the approval id, feature and provider source name with the result, so the caller can
     * tell which approval the outcome belongs to.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("extra_approval_id", mApprovalId);
        intent.putExtra("extra_approval_feature", mApprovalFeature);
        intent.putExtra("extra_provider_source_name", mProviderSourceName);
        setResult(result, intent);
        finish();
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void processContent(String content) {
            Log.d(TAG, "JavaScriptInterface.processContent(). content = " + content);
            if (content != null && content.length() > 0) {
                if (content.endsWith("Success")) {
                    finishWithResult(RESULT_OK);
                } else if (content.endsWith("Failure")) {
                    Toast.makeText(SSOApprovalVerificationActivity.this,
                            R.string.approval_password_sso_verification_server_not_respond,
                            Toast.LENGTH_LONG).show();
                    finishWithResult(RESULT_CANCELED);
                }
            }
        }
    }
}
