package com.zaldetra.myit.knowledgearticle.component;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * Callback interface for onReceivedSslError of WebView.
 */
public interface SSLErrorCallback {
  void onSSLError(SslErrorHandler handler, SslError error);
}
