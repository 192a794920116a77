/*
 * Holds one lazily built, process-wide Apache HttpClient with a pooled, thread-safe connection
 * manager, plus a shared HttpContext whose cookie store is CookieManagerProxy. getHttpClient
 * builds the client on first call and reads the non-secure SSL preference to choose between a
 * custom scheme registry and the default one. recreateHttpClient drops the cached client so that
 * the next build reads that preference again. Both methods synchronize on the class, so a rebuild
 * cannot interleave with another caller's lazy creation.
 */
package com.zaldetra.myit.spice.util;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.network.CookieManagerProxy;
import com.zaldetra.myit.util.ssl.TrustAllX509TrustManager;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ApacheHttpClient {
    /**
     * Null until the first getHttpClient call, and null again only briefly inside
     * recreateHttpClient; it is read and written only under the class lock.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Cookies persist across requests only for calls that pass this context to execute; the client
     * built here is never given it.
     */
    public static HttpContext httpBasicContext = new BasicHttpContext();

    static {
        // set shared CookieStore.
        httpBasicContext.setAttribute(ClientContext.COOKIE_STORE, CookieManagerProxy.getInstance());
    }

    public synchronized static DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            // Temporary client, used only for its default parameters and default scheme registry;
            // it is replaced below once the pooled manager exists.
            httpClient = new DefaultHttpClient();
            ClientConnectionManager manager = httpClient.getConnectionManager();
            HttpParams params = httpClient.getParams();

            // increase number of connections for both http and https
            ConnManagerParams.setMaxTotalConnections(params, 20);
            // The per-route cap equals the total cap, so all 20 connections may go to one host.
            // These limits must be on params before the manager is built, because
            // ThreadSafeClientConnManager reads them in its constructor.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry schemeRegistry;
            // The preference is read only here, so a change takes effect only after
            // recreateHttpClient.
            if (allowNonSecureSSL()) {
                schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                // https uses NoCertSSLSocketFactory with a hostname verifier that accepts any host
                // name.
                schemeRegistry.register(new Scheme("https", allowAllHostname(), 443));
            } else {
                // Otherwise the temporary client's default registry is reused, with the library's
                // standard http and https socket factories.
                schemeRegistry = manager.getSchemeRegistry();
            }
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            // The new client shares params, so the connection limits and charset carry over.
            httpClient = new DefaultHttpClient(ccm, params);

            // Together these add an Accept-Encoding header for gzip and deflate and transparently
            // decompress matching responses.
            httpClient.addRequestInterceptor(new RequestAcceptEncoding());
            httpClient.addResponseInterceptor(new ResponseContentEncoding());
        }

        return httpClient;
    }

    private static boolean allowNonSecureSSL() {
        return MyitApplication.getPreferencesManager().isAllowNonSecureSsl();
    }

    public synchronized static void recreateHttpClient() {
        // Services built earlier keep using the old client, so it is not shut down; its idle
        // pooled sockets are closed.
        if (httpClient != null) {
            // A zero idle time closes every pooled connection not currently leased; leased ones
            // are left to finish.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
        httpClient = null;
        // Rebuilding under the same lock means no other caller can observe the null.
        getHttpClient();
    }

    private static NoCertSSLSocketFactory allowAllHostname() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password yields an empty key store, which is needed
            // only to satisfy the parent constructor.
            trustStore.load(null, null);

            NoCertSSLSocketFactory sf = new NoCertSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            return sf;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Routes socket creation through its own TLS context built with TrustAllX509TrustManager,
     * instead of the context the parent derives from the key store.
     */
    private static class NoCertSSLSocketFactory extends SSLSocketFactory {

        /**
         * This field initializer can throw NoSuchAlgorithmException, which is why the constructor
         * declares it.
         */
        private final SSLContext mSslContext = SSLContext.getInstance("TLS");

        private NoCertSSLSocketFactory(KeyStore trustStore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(trustStore);
            mSslContext.init(null, new TrustManager[]{new TrustAllX509TrustManager()}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket, as happens when tunnelling through a
            // proxy.
            return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket; the parent connects it and then applies the hostname
            // verifier.
            return mSslContext.getSocketFactory().createSocket();
        }
    }
}
