/*
 * Shows a knowledge article preview by loading a prebuilt HTML page from assets and passing the
 * sections to its JavaScript. init loads the left-to-right or right-to-left page once; setSections
 * serialises the list with Gson and calls the page's setSections function, and if the page was not
 * yet ready the client repeats that call when loading finishes. Link clicks and SSL errors are
 * handled as in KnowledgeContentView, and drag gestures are swallowed so the preview itself does
 * not scroll.
 */
package com.zaldetra.myit.knowledgearticle.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.spice.model.knowledgearticle.Content;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.StringUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.gson.Gson;

import java.util.List;

/**
 * Custom WebView to visualize list of sections of knowledge article for preview.
 */
public class KnowledgePreviewView extends ObservableWebView {
  private static String htmlPagePath = "knowledge-viewer/preview.html";
  private static String rtlHtmlPagePath = "knowledge-viewer/preview-rtl.html";

  private List<Content> mSections;
  private SSLErrorCallback sslErrorCallback;

  public KnowledgePreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    if (isInEditMode()) {
      return;
    }

    //enable devtool for Chrome DevTool view
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
        (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      // Remote debugging is switched on only on KitKat and later and only when the app is flagged
      // debuggable.
      WebView.setWebContentsDebuggingEnabled(true);

    }

    enableMixedContent();

    MyItWebViewUtils.applyCookie();

    getSettings().setJavaScriptEnabled(true);
    getSettings().setAllowFileAccess(true);
    getSettings().setSupportZoom(false);

    setWebViewClient(new MyWebViewClient());
    setWebChromeClient(new WebChromeClient());
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);

    // The page variant follows the current layout direction.
    final String htmlPagePath = StringUtils.isRTL() ? rtlHtmlPagePath : KnowledgePreviewView.htmlPagePath;
    final String html = MyItWebViewUtils.getKnowledgeViewerHtml(getContext(), htmlPagePath);

    // If the asset cannot be read the view stays blank, and the background and touch listener
    // below are never set.
    if (html == null) {
      return;
    }

    // The server base URL lets relative links in the page resolve to the server host.
    loadDataWithBaseURL(getMyitBaseUrl(), html, "text/html", "utf-8", null);
    setBackgroundColor(0);

    // consume move events so the preview itself does not scroll
    setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE is consumed; down and up events still reach the WebView, so taps on
        // links keep working.
        return (event.getAction() == MotionEvent.ACTION_MOVE);
      }
    });
  }

  private static String getMyitBaseUrl() {
    PreferencesManager pm = MyitApplication.getPreferencesManager();
    String myItUrl = null;
    if (pm.getRestUrl() != null) {
      Uri baseRestUri = Uri.parse(pm.getServerUrl());
      myItUrl = baseRestUri.getScheme() + "://" + baseRestUri.getAuthority();
    }
    return myItUrl;
  }

  public void setSections(final List<Content> sections) {
    if (sections == null) {
      throw new IllegalArgumentException("sections == null ");
    }
    if (sections.isEmpty()) {
      throw new IllegalArgumentException("sections.isEmpty()");
    }

    // Stores and sends at once; if the page has not finished loading, onPageFinished sends the
    // stored list again.
    mSections = sections;
    visualizeSection();
  }

  public void setSSLErrorCallback(SSLErrorCallback callback) {
    sslErrorCallback = callback;
  }

  private class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Clearing after the resend means later page-finished events do not call the page's
      // setSections again until a new list is given.
      if (mSections != null) {
        visualizeSection();
        mSections = null;
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // With no callback registered the SSL error cancels the load.
      if (sslErrorCallback != null) {
        sslErrorCallback.onSSLError(handler, error);
      } else {
        handler.cancel();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String baseUrl = getMyitBaseUrl();
      // Links under the server base go to openTicket with the remaining path; others open in the
      // in-app browser, and returning true stops the WebView from navigating.
      if (url.startsWith(baseUrl)) {
        String query = url.replace(baseUrl, "");
        MyItWebViewUtils.openTicket(query, getContext());
      } else {
        LaunchHelper.showUrlInWebview(getContext(), url);
      }

      return true;
    }
  }

  private void visualizeSection() {
    String content = new Gson().toJson(mSections);
    // Calls the page's setSections with the Gson JSON array as its first argument and false as its
    // second.
    loadUrl("javascript:setSections(" + content + ",false)");
  }

  private void enableMixedContent() {
    // Allow mixing secure and insecure content (http and https) on 5.0 and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
  }
}
