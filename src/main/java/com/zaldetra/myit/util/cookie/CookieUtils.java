package com.zaldetra.myit.util.cookie;

import android.text.TextUtils;

import com.zaldetra.myit.data.network.CookieManagerProxy;
import com.zaldetra.myit.util.LogUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtils {

	private static final String TAG = CookieUtils.class.getSimpleName();
	private static final boolean COOKIES_DEBUG_LOGS_ENABLED = false;
	private static final int MAX_NUMBER_OF_EQUAL_COOKIES = 3;

	private CookieUtils() {
	}

	public static void clearAllCookies() {

		CookieManagerProxy.getInstance().removeAllCookie();

	}

	public static void sync(final String url) {

		final CookieManagerProxy singleton = CookieManagerProxy.getInstance();
		singleton.sync(url);

	}

	/**
	 * @param urlStr
	 * @param cookie
	 * @return converted cookie
	 */
	public static BasicClientCookie convertToApacheCookie(String urlStr, HttpCookie cookie) {
		// Only the name and value are copied; path, expiry and other attributes of the HttpCookie
		// are not carried over.
		BasicClientCookie apacheCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
		if (!TextUtils.isEmpty(urlStr)) {
			apacheCookie.setDomain(extractDomain(urlStr));
		}

		return apacheCookie;
	}

	private static String extractDomain(final String urlStr) {

		String domain = urlStr;
		URI uri = null;

		try {
			uri = new URI(urlStr);
			String host = uri.getHost();
			if (!TextUtils.isEmpty(host)) {
				domain = host.startsWith("www.") ? host.substring(4) : host;
			}
		} catch (URISyntaxException e) {
			LogUtils.e(TAG, "error extracting domain", e);

		}

		return domain;

	}

	// helper method to keep at most MAX_NUMBER_OF_EQUAL_COOKIES cookies with the same name
	public static List<org.apache.http.cookie.Cookie> filterApacheCookies(List<org.apache.http.cookie.Cookie> untrustedCookies) {
		if (untrustedCookies == null || untrustedCookies.isEmpty()) {
			return Collections.emptyList();
		}

		// Sorts the caller's list in place; grouping equal names next to each other is what lets
		// the loop count runs.
		Collections.sort(untrustedCookies, new Comparator<org.apache.http.cookie.Cookie>() {
			@Override
			public int compare(org.apache.http.cookie.Cookie o1, org.apache.http.cookie.Cookie o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		org.apache.http.cookie.Cookie previous = null;
		List<org.apache.http.cookie.Cookie> cookies = new ArrayList<>();

		// Counts how many cookies of the current name run have been kept. For names a,a,a,a,b the
		// result is a,a,a,b: the fourth "a" is skipped, and "b" resets the count to 1.
		int count = 1;

		for (org.apache.http.cookie.Cookie current : untrustedCookies) {
			if (previous == null) {
				cookies.add(current);
				previous = current;
				continue;
			}

			if (count == MAX_NUMBER_OF_EQUAL_COOKIES && previous.getName().equalsIgnoreCase(current.getName())) {
				continue;
			}

			if (count == MAX_NUMBER_OF_EQUAL_COOKIES && !previous.getName().equalsIgnoreCase(current.getName())) {
				count = 1;
			}

			if (previous.getName().equalsIgnoreCase(current.getName())) {
				count++;
			} else {
				if (count > 1) {
					count = 1;
				}

				// Previous only moves when the name changes, so it always holds the first cookie
				// of the current run.
				previous = current;
			}

			cookies.add(current);
		}

		return cookies;
	}

	public static void showCookiesLogMessageIfEnabled(final String message) {

		// Logs only when COOKIES_DEBUG_LOGS_ENABLED is set to true.
		if (!COOKIES_DEBUG_LOGS_ENABLED) {
			// The flag is a compile-time false, so this returns on every call.
			return;
		}

		LogUtils.i(TAG, message);

	}


}
