package com.zaldetra.myit.unifiedcatalog.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.provider.session.SessionUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.cookie.CookieUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Provides generic utility methods for managing URLs.
 */
public class UrlHelper {
    private static final String TAG = "UrlHelper";

    /**
     * Method to obtain absolute URL from rest url and icon location
     * @param url - relative URL path that`s need to be converted into absolute
     * @return absolute URL that already contains Rest URL and relative icon path
     */
    public static String getAbsoluteUrl(String url) {
        // With no REST URL stored, cookies are cleared, a new session is started and null is
        // returned, so callers must handle null.
        PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
        String restUrl = preferencesManager.getRestUrl();

        // If no REST Url, clear all cookies and start a new session
        if (restUrl == null) {
            CookieUtils.clearAllCookies();
            SessionUtils.newSession();
            return null;
        }

        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "URL is empty!");
            // An empty or null url gives a fixed placeholder image URL rather than null.
            return "http://example.com/noiconexist.jpg";
        }


        // Paths starting with "dwp" get a leading slash so they join the REST base as a path.
        if (url.startsWith("dwp") && !url.startsWith("/")) {
            url = "/" + url;
        }

        String fullPath = "";
        try {
            // Absolute URLs are returned as they are. Relative ones are appended to the REST URL
            // with every "/dwp" removed from its path. For example, a base ending in "/dwp" and
            // "/dwp/a.png" give the base without "/dwp" followed by "/dwp/a.png".
            fullPath = ((new URI(url).isAbsolute())
                    ? url
                    : String.format("%s%s", restUrl.replaceAll("(?<!/)/dwp", ""), url));
        } catch (URISyntaxException e) {
            // A URL that cannot be parsed gives an empty string.
            Log.e(TAG, "Error parsing image URL : " + url, e);
        }

        return fullPath;
    }
}
