package com.zaldetra.myit.unifiedcatalog.utils;

import android.view.View;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerSetting;
import com.zaldetra.myit.util.LaunchHelper;
import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides helper methods for processing banner data and operating with them.
 */
public class BannerHelper {
    /**
     * Key names are matched ignoring case, so "android" or "General" in the payload also count.
     */
    public static final String ANDROID_KEY = "ANDROID";
    public static final String GENERAL_KEY = "GENERAL";

    /**
     * Method to get the extended banner data from JSONObject and parse them into BannerSetting class instance.
     *
     * @param object - JSONObject that contains extended banner data
     * @return - instance of BannerSetting class with parsed data
     */
    public static BannerSetting getSettings(JSONObject object) {
        // Stays null when the object has neither key, so callers can get null back.
        BannerSetting settings = null;
        Iterator<String> i = object.keys();

        while (i.hasNext()) {
            String currentKey = i.next();
            // ANDROID settings win over GENERAL ones. A GENERAL match is kept but the loop goes
            // on, so a later ANDROID key still replaces it. The setting name keeps the key as it
            // appeared in the payload.
            if (currentKey.equalsIgnoreCase(ANDROID_KEY) || currentKey.equalsIgnoreCase(GENERAL_KEY)) {
                Gson gson = new Gson();
                try {
                    settings = gson.fromJson(object.get(currentKey).toString(), BannerSetting.class);
                    if (settings != null) {
                        settings.setSettingName(currentKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stop at the first ANDROID key; nothing later can override it.
                if (currentKey.equalsIgnoreCase(ANDROID_KEY)) {
                    return settings;
                }
            }
        }
        return settings;
    }

    /**
     * Opens target URL or Service page onclick action for specified banner
     *
     * @param settings     - an instance of banner details that contains all required banner data
     * @param itemPosition - position of the banner in carousel
     * @param section      - an instance of CatalogSection where banner is located
     * @param view         - target view
     */
    public static void onBannerPress(BannerSetting settings, int itemPosition, CatalogSection section, View view) {

        // Only URL and SERVICE link types react to a press; any other type does nothing.
        if (settings.getLinkType() == BannerSetting.LinkType.URL) {
            // open the banner's Link Url
            LaunchHelper.showUrlInWebview(view.getContext(), settings.getLinkUrl());
            // report the click event
            if (itemPosition < section.getItems().size()) {
                // The click is reported only when itemPosition is within the section's items; the
                // URL opens either way.
                UnifiedCatalogHelper.sendOnClickEvent(itemPosition, section.getItems().get(itemPosition), view, section);
            }
        } else if (settings.getLinkType() == BannerSetting.LinkType.SERVICE) {
            if (itemPosition < section.getItems().size()) {
                // trigger UC profile openning event for Catalog Item which linked to the banner
                section.getItems().get(itemPosition).setId(settings.getLinkServiceId());
                section.getItems().get(itemPosition).setExternalId(settings.getLinkServiceId());
                UnifiedCatalogHelper.onCatalogItemPressed(itemPosition, section.getItems().get(itemPosition), view, section);
            }
        }
    }
}
