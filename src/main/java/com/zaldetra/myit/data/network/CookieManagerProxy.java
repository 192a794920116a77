/*
 * Serves as one process-wide cookie bridge that OkHttp, java.net and Apache HTTP code can all use.
 * It keeps Android's WebView cookie store as the main store. OkHttp responses enter through
 * saveFromResponse, which rewrites them as Set-cookie headers and passes them to put. put writes
 * each header into the WebView store and also parses it into an Apache cookie list. Requests go
 * through loadForRequest, which calls get to read the WebView cookie string for the URL and splits
 * it back into OkHttp cookies. sync copies WebView cookies into the Apache list on demand. Every
 * public method locks the instance, so threads take turns on the shared list.
 */
package com.zaldetra.myit.data.network;

import android.text.TextUtils;

import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.cookie.CookieUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieManagerProxy extends CookieManager implements CookieJar, CookieStore {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CookieManagerProxy sInstance = null;

    private static final String TAG = CookieManagerProxy.class.getSimpleName();

    /**
     * The first call builds the instance under the class lock; later calls return it without
     * locking.
     */
    public static CookieManagerProxy getInstance() {
        if (sInstance == null) {
            synchronized (CookieManagerProxy.class) {
                if (sInstance == null) {
                    sInstance = new CookieManagerProxy();
                }
            }
        }
        return sInstance;
    }

    private CookieManagerProxy() {
        this(null, CookiePolicy.ACCEPT_ALL);
    }

    private CookieManagerProxy(java.net.CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
    }

    /**
     * put compares these header names ignoring case.
     */
    private static final String VERSION_ZERO_HEADER = "Set-cookie";
    private static final String VERSION_ONE_HEADER = "Set-cookie2";
    private static final String COOKIE_KEY = "Cookie";

    /**
     * Main store: put writes to it and get reads from it, so cookies are shared with the app's
     * WebViews.
     */
    private android.webkit.CookieManager mCookieManager = android.webkit.CookieManager.getInstance();
    /**
     * Apache-form copy of cookies, filled by put and sync, emptied only by removeAllCookie, and
     * handed out by getCookies.
     */
    private List<Cookie> mApacheCookiesList = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. saveFromResponse(). url = " + url + ", cookies = " + cookies);
        Map<String, List<String>> cookieHeader = new HashMap<>();
        List<String> headerOkhttpCookieForm = new ArrayList<>();
        for (okhttp3.Cookie cookie : cookies) {
            headerOkhttpCookieForm.add(cookie.toString()); //okhttp formatted header
        }
        cookieHeader.put(VERSION_ZERO_HEADER, headerOkhttpCookieForm);
        try {
            this.put(url.uri(), cookieHeader);
        } catch (IOException e) {
            LogUtils.e(TAG, "Error adding cookies through okhttp", e);
        }
    }

    @Override
    public synchronized List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        List<okhttp3.Cookie> resultCookiesList = new ArrayList<>();
        try {
            // get returns at most one entry, the WebView cookie string under Cookie. For example,
            // "a=1; b=2" is split on ';' into "a=1" and " b=2", and each piece is parsed into an
            // OkHttp cookie for this url.
            Map<String, List<String>> cookieHeaders = this.get(url.uri(), new HashMap<String, List<String>>());
            for (List<String> headers : cookieHeaders.values()) {
                for (String headerValue : headers) {
                    for (String cookiePairs : headerValue.split(";")) {
                        okhttp3.Cookie cookie = okhttp3.Cookie.parse(url, cookiePairs);
                        resultCookiesList.add(cookie);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "error making cookie!", e);
        }
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. loadForRequest(). url = " + url + ", resultCookiesList = " + resultCookiesList);
        return resultCookiesList;
    }

    @Override
    public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Null arguments are ignored here, whereas get throws for them.
        if ((uri == null) || (responseHeaders == null)) {
            return;
        }
        final String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Skips null keys and any header other than Set-cookie or Set-cookie2, matched
            // ignoring case; Content-Type, for example, is passed over.
            if ((headerKey == null) || (!headerKey.equalsIgnoreCase(VERSION_ZERO_HEADER) && !headerKey.equalsIgnoreCase(VERSION_ONE_HEADER))) {
                continue;
            }
            List<String> headerValues = responseHeaders.get(headerKey);
            for (String headerValue : headerValues) {
                CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. put(). url = " + url + ", headerValue = " + headerValue);
                // Each raw header value goes to both stores: first the WebView store, then the
                // Apache list.
                mCookieManager.setCookie(url, headerValue);
                setHeaderCookiesToApache(url, headerValue);
            }
        }
    }

    @Override
    public synchronized Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // make sure our args are valid
        if ((uri == null) || (requestHeaders == null)) {
            throw new IllegalArgumentException("Argument is null");
        }

        // save our url once
        String url = uri.toString();

        // prepare our response
        Map<String, List<String>> resultMap = new HashMap<>();

        // The WebView store returns null when no cookie matches the url; the map then stays empty
        // rather than holding an empty list.
        String cookieString = mCookieManager.getCookie(url);
        if (cookieString != null) {
            resultMap.put(COOKIE_KEY, Arrays.asList(cookieString));
        }
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. get(). url = " + url + ", resultMap = " + resultMap);
        return resultMap;
    }


    @Override
    public synchronized void addCookie(Cookie cookie) {
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. getCookies(). mApacheCookiesList = " + mApacheCookiesList);
        // Returns the field itself, so the caller gets the list current at call time; later
        // filtering may replace the field with another list.
        return mApacheCookiesList;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        return false;
    }

    @Override
    public synchronized void clear() {
    }

    @Override
    public synchronized java.net.CookieStore getCookieStore() {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the cookies held in the WebView store for url into the Apache list, so that list also
     * holds cookies that reached the WebView store without passing through put.
     */
    public synchronized void sync(String url) {
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. sync(). url = " + url);
        String cookie = mCookieManager.getCookie(url);
        setCookiesToApache(url, cookie);
    }

    /**
     * Clears both stores together; apart from this, both are only ever added to.
     */
    public synchronized void removeAllCookie() {
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. removeAllCookie()");
        mCookieManager.removeAllCookie();
        mApacheCookiesList.clear();
    }

    /**
     * Parses a full Set-Cookie value, so attributes such as Path or Expires stay with their
     * cookie. The list is replaced by the filtered result after every addition. A malformed header
     * throws from HttpCookie.parse before anything is added, so none of its cookies are kept.
     */
    private synchronized void setHeaderCookiesToApache(String url, String headerValue) {
        try {
            if (!TextUtils.isEmpty(headerValue)) {
                for (HttpCookie httpCookie : HttpCookie.parse(headerValue)) {
                    mApacheCookiesList.add(CookieUtils.convertToApacheCookie(url, httpCookie));
                    mApacheCookiesList = CookieUtils.filterApacheCookies(mApacheCookiesList);
                }
            }
        } catch (IllegalArgumentException e) {
            //explicitly ignored - cookie parsing exception
        }
    }

    /**
     * The input is a request-style string such as "a=1; b=2" with no attributes, so it is split on
     * ';' and each pair is parsed alone. The catch covers the whole loop: a pair that fails to
     * parse stops the remaining pairs, while pairs already added stay.
     */
    private synchronized void setCookiesToApache(String url, String headerValue){
        try {
            if (!TextUtils.isEmpty(headerValue)) {
                for (String cookiePairs : headerValue.split(";")) {
                    for (HttpCookie httpCookie : HttpCookie.parse(cookiePairs)) {
                        final BasicClientCookie basicClientCookie = CookieUtils.convertToApacheCookie(url, httpCookie);
                        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. setCookiesToApache(). basicClientCookie = " + basicClientCookie);
                        mApacheCookiesList.add(basicClientCookie);
                        mApacheCookiesList = CookieUtils.filterApacheCookies(mApacheCookiesList);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            //explicitly ignored - cookie parsing exception
        }
        CookieUtils.showCookiesLogMessageIfEnabled(" ---------- CookieManagerProxy. setCookiesToApache(). result = " + mApacheCookiesList);
    }
}
