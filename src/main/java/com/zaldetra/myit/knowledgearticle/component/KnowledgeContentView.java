/*
 * Renders a knowledge article's sections as one generated HTML page inside a scroll-observable
 * WebView. setSections builds the page with the inner HtmlTemplate and loads it against the
 * server's scheme-and-authority base URL, while the page pulls its stylesheet and script from app
 * assets. The inner client renders once more when the first load finishes, hands SSL errors to an
 * optional callback, and intercepts every link: links under the base URL go to
 * MyItWebViewUtils.openTicket, all others to the in-app browser.
 */
package com.zaldetra.myit.knowledgearticle.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import java.util.List;

/**
 * Custom WebView to visualize list of sections of knowledge article
 */
public class KnowledgeContentView extends ObservableWebView {
  private static final String TAG = KnowledgeContentView.class.getSimpleName();

  /**
   * Sections waiting for the next page-finished event; cleared after that one extra render so the
   * render's own finish does not start another.
   */
  private List<Content> mSections;
  private SSLErrorCallback sslErrorCallback;

  // -1 means no top padding has been set
  private int mPaddingTop = -1;

  public KnowledgeContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    // Layout-editor previews return here, so no cookies, settings or app singletons are touched.
    if (isInEditMode()) {
      return;
    }

    enableWebContentDebugging();
    enableMixedContent();

    // Session cookies are copied before any page loads so requests the page makes to the server
    // carry them.
    MyItWebViewUtils.applyCookie();

    getSettings().setJavaScriptEnabled(true);
    getSettings().setAllowFileAccess(true);
    getSettings().setSupportZoom(false);

    setWebViewClient(new MyWebViewClient());
    setWebChromeClient(new WebChromeClient());

    // Zero is fully transparent, so the parent's background shows behind the article.
    setBackgroundColor(0);
  }

  /**
   * Rejects a null or empty list with IllegalArgumentException, then renders right away; keeping
   * the list also makes onPageFinished render it once more.
   */
  public void setSections(final List<Content> sections) {
    if (sections == null) {
      throw new IllegalArgumentException("sections == null ");
    }
    if (sections.isEmpty()) {
      throw new IllegalArgumentException("sections.isEmpty()");
    }

    mSections = sections;
    renderPage(mSections);
  }

  /**
   * Only stores the value; it is read when top() builds the HTML, so it must be set before
   * setSections to appear in the page.
   */
  public void setPaddingTop(int paddingTop) {
    mPaddingTop = paddingTop;
  }

  public void setSSLErrorCallback(SSLErrorCallback callback) {
    sslErrorCallback = callback;
  }

  private class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Clearing after the render stops a loop: renderPage loads new data, which fires
      // onPageFinished again, and by then mSections is null.
      if (mSections != null) {
        renderPage(mSections);
        mSections = null;
      }

      if (mPaddingTop != -1) {
        setPaddingTop(mPaddingTop);
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // The callback receives the handler and decides whether to proceed or cancel; with none
      // registered the load is cancelled.
      if (sslErrorCallback != null) {
        sslErrorCallback.onSSLError(handler, error);
      } else {
        handler.cancel();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String baseUrl = getMyitBaseUrl();
      if (url.startsWith(baseUrl)) {
        String query = url.replace(baseUrl, "");
        MyItWebViewUtils.openTicket(query, getContext());
      } else {
        LaunchHelper.showUrlInWebview(getContext(), url);
      }

      // Returning true for every link keeps the WebView itself from navigating away from the
      // article.
      return true;
    }
  }

  private void renderPage(List<Content> sections) {
    final HtmlTemplate htmlTemplate = new HtmlTemplate(sections);
    // The base URL makes relative links in snippets resolve against the server host.
    loadDataWithBaseURL(getMyitBaseUrl(), htmlTemplate.setIsRtl(StringUtils.isRTL()).toHtml(), "text/html", "utf-8", null);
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

  /**
   * Builds the page as a header with asset links and the top padding, one label div and one
   * content div per section, and a closing footer.
   */
  private class HtmlTemplate {
    private static final String LABEL_CLASS = "sectionLabel";
    private static final String CONTENT_CLASS = "sectionContent";
    private static final String DIV_WITH_CLASS = "<div class=\"%s\">%s</div>";

    private List<Content> mContent;
    private boolean isRtl;

    HtmlTemplate(List<Content> content) {
      mContent = content;
    }

    String toHtml() {
      return top() + content() + bottom();
    }

    HtmlTemplate setIsRtl(boolean isRtl) {
      this.isRtl = isRtl;
      return this;
    }

    private String top() {
      return "<!DOCTYPE html>\n" +
          "<html>\n" +
          "<head>\n" +
          "<meta charset=\"utf-8\">\n" +
          "<meta name=\"robots\" content=\"noindex, nofollow\">\n" +
          "<link rel=\"stylesheet\" href=\"file:///android_asset/knowledge-viewer/setup.css\">\n" +
          "<script type=\"text/javascript\" src=\"file:///android_asset/knowledge-viewer/java-set-sections.js\"></script>\n" +
          "</head>\n" +
          "<body" + (isRtl ? " dir=rtl" : "") +
          ">" + "<div style=\"padding-top:" + mPaddingTop + "px;\">" +
          "<div id=\"sections\">\n";
    }

    private String content() {
      final StringBuilder builder = new StringBuilder();
      // Label and snippet text go into the markup as they are, e.g. label "Cause" with snippet
      // "<p>x</p>" yields a sectionLabel div holding "Cause" followed by a sectionContent div
      // holding "<p>x</p>".
      for (Content content : mContent) {
        builder.append(sectionLabel(content));
        // A null or empty snippet still gets an empty content div, so every label is followed by a
        // content block.
        if (TextUtils.isEmpty(content.getSnippet())) {
          builder.append(sectionEmptyContent());
        } else {
          builder.append(sectionContent(content.getSnippet()));
        }
      }

      return builder.toString();
    }

    private String sectionLabel(Content content) {
      return div(LABEL_CLASS, content.getLabel());
    }

    private String sectionContent(String content) {
      // Turns hash-route links into relative paths so a click produces a server URL that
      // shouldOverrideUrlLoading recognises.
      return div(CONTENT_CLASS, content).replace("#/knowledge", "knowledge");
    }

    private String sectionEmptyContent() {
      return div(CONTENT_CLASS, "");
    }

    private String div(String className, String text) {
      return String.format(DIV_WITH_CLASS, className, text);
    }

    private String bottom() {
      return "</div>\n" +
          "</body>\n" +
          "</html>\n";
    }
  }

  private void enableWebContentDebugging() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(false);
    }
  }

  private void enableMixedContent() {
    // Allow mixing secure and insecure content (http and https) on 5.0 and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
  }
}
