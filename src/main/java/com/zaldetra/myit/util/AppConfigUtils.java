package com.zaldetra.myit.util;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;

public class AppConfigUtils {
    private AppConfigUtils() {
    }

    /**
     * True only when a server was stored earlier and the new one is empty or different. A first
     * configuration never counts as a change.
     */
    public static boolean serverChanged(String server) {
        String oldServer = MyitApplication.getPreferencesManager().getServer();

        // If server is not setup yet, it's just new config
        if (TextUtils.isEmpty(oldServer)) {
            return false;
        }

        // e.g. stored "a" with new null gives true, and new "a" gives false.
        return !(!TextUtils.isEmpty(server) && server.equals(oldServer));
    }

    /**
     * Same rule as serverChanged, applied to the user login.
     */
    public static boolean userLoginChanged(String userLogin) {
        String oldLogin = MyitApplication.getPreferencesManager().getUserLogin();

        // If user is not logged yet, it's just new config
        if (TextUtils.isEmpty(oldLogin)) {
            return false;
        }

        return !(!TextUtils.isEmpty(userLogin) && userLogin.equals(oldLogin));
    }

    /**
     * Same rule as serverChanged, applied to the locale.
     */
    public static boolean localeChanged(String newLocale) {
        String oldLocale = MyitApplication.getPreferencesManager().getLocale();

        // If locale is not set up yet, it's just new config
        if (TextUtils.isEmpty(oldLocale)) {
            return false;
        }

        return !(!TextUtils.isEmpty(newLocale) && newLocale.equals(oldLocale));
    }
}
