/*
 * Opens the chat in a Custom Tab when the VAChat feature setting is enabled and its metadata holds
 * a vaChatUrl; otherwise nothing is opened. The URL is rewritten into a login address that carries
 * the stored user login as uid.
 */
package com.zaldetra.myit.util;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;

public class ChatLauncher {

    public static void launch(Activity activity) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();

        String link = loadLinkFromFeatureSettings();
        if (link != null) {
            customTabsIntent.launchUrl(activity, Uri.parse(link));
        }
    }


    private static String loadLinkFromFeatureSettings() {
        FeatureSettings featureSetting = FeatureSettingsHelper.getFeatureSettingIfEnabled("VAChat");
        String chatUrl = null;
        if (featureSetting != null) {
            chatUrl = applyLoginToChatUrl((String) FeatureSettingsHelper.getValueFormMetadataObjectForKey("vaChatUrl", featureSetting.getMetaData()));
        }
        return chatUrl;
    }

    private static String applyLoginToChatUrl(String url) {
        if (url == null) {
            Log.e("ChatFragment", "Chat URL is null from server.");
        } else {
            PreferencesManager manager = MyitApplication.getPreferencesManager();
            // substringBefore returns the whole URL when it has no /eschat, so the login path is
            // then appended to the full URL. Only the login part is URL-encoded.
            String basePart = org.apache.commons.lang3.StringUtils.substringBefore(url, "/eschat");
            url = basePart + "/eschat/login?m=uid&redirectOnSuccess=true&uid=" + Uri.encode(manager.getUserLogin());
        }
        return url;
    }

}
