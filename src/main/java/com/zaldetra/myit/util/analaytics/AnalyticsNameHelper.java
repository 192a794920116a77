package com.zaldetra.myit.util.analaytics;

import android.content.Context;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerSetting;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Category;
import com.zaldetra.myit.unifiedcatalog.utils.BannerHelper;
import com.zaldetra.myit.util.PreferencesManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsNameHelper {

    /**
     * Get the host of the URL without a leading "www."
     * @param host URL
     * @return domain name
     * @throws URISyntaxException if the URL is invalid
     */
    public static String getDomainName(String host) throws URISyntaxException {

        URI uri = new URI(host);
        String domain = uri.getHost();
        return domain != null && domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Get server domain name from settings.  Figure out if it's a match with the banner link domain
     *
     * @return true if match
     */
    public static boolean isBannerDomainMatch(CatalogSectionItem bannerItem) {
        // Only URL-type links can match; every other link type returns false.
        BannerSetting bannerSetting = getBannerSettingForItem(bannerItem);
        MyitApplication.getInstance().getApplicationInfo();
        boolean match;

        String host = null;
        String bannerLinkUrlDomain = null;
        if (bannerSetting.getLinkType() == BannerSetting.LinkType.URL) {
            MyitApplication.getInstance().getSharedPreferences("DigitalWorkplace", Context.MODE_PRIVATE);
            PreferencesManager preferencesManager = new PreferencesManager(MyitApplication.getInstance());

            // If either URL fails to parse, its domain stays null and the match below comes out
            // false.
            try {
                host = getDomainName(preferencesManager.getServerUrl());
                bannerLinkUrlDomain = getDomainName(bannerSetting.getLinkUrl());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Hosts are compared ignoring case, and equalsIgnoreCase(null) is false, so an
            // unparsed banner URL never matches.
            match = host != null && host.equalsIgnoreCase(bannerLinkUrlDomain);

        } else {
            match = false;
        }
        return match;
    }

    /**
     * Get the banner setting for the catalog item
     *
     * @param bannerItem the catalog item
     * @return banner settings
     */
    private static BannerSetting getBannerSettingForItem(CatalogSectionItem bannerItem ) {
        // The cast requires SBE extension data; any other type throws ClassCastException here.
        SbeExtData extData = (SbeExtData)bannerItem.getExtData();

        JSONObject json = null;
        try {
            // On malformed settings JSON the error is only printed and json stays null when passed
            // to getSettings.
            json = new JSONObject(extData.getSettings().getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return BannerHelper.getSettings(json);
    }

    /**
     * Get the link type for the catalog item
     *
     * @param bannerItem the catalog item
     * @return link type
     */
    public static String getBannerLinkType(CatalogSectionItem bannerItem ) {
        BannerSetting bannerSetting = getBannerSettingForItem(bannerItem);
        String linkType = null;

        // A null link type, or any type other than URL and SERVICE, yields null.
        if (bannerSetting.getLinkType() != null) {
            switch (bannerSetting.getLinkType()) {
                case URL:
                    linkType = "External";
                    break;

                case SERVICE:
                    linkType = "Internal";
                    break;
            }
        }

        return linkType;
    }

    /**
     * Get the settings type for the catalog item
     *
     * @param bannerItem the catalog item
     * @return settings type
     */
    public static String getSettingsAnalyticsString(CatalogSectionItem bannerItem ) {
        BannerSetting bannerSetting = getBannerSettingForItem(bannerItem);
        String settingsType;

        // Any other setting name, including null, maps to "Device-specific".
        settingsType = "GENERAL".equalsIgnoreCase(bannerSetting.getSettingName())? "General" : "Device-specific";

        return settingsType;
    }

    /**
     * Get the tombstone type for the catalog item
     *
     * @param item the catalog item
     * @return TombstoneType for analytics
     */
    public static String getTombstoneTypeAnalyticsString(CatalogSectionItem item ) {
        // Source types fall into three buckets: Action, Item and Resource. A null or unlisted type
        // yields null.
        String type = null;

        if (item.getSourceType() != null) {
            switch (item.getSourceType()) {
                case SBE_SRM:
                    type = "Action";
                    break;
                case SBE:
                    type = "Item";
                    break;
                case RKM:
                    type = "Resource";
                    break;
                case HOW_TO:
                    type = "Resource";
                    break;
                case HRCM_KA:
                    type = "Resource";
                    break;
                case HRCM_SRD:
                    type = "Action";
                    break;
                case QUICK_LINK:
                    type = "Resource";
                    break;
                case SA:
                    type = "Item";
                    break;
                case SRM:
                    type = "Action";
                    break;
                case CLM:
                    type = "Item";
                    break;
                case COMBO:
                    type = "Item";
                    break;
            }
        }

        return type;
    }

    /**
     * Get the tombstone size for the catalog item
     *
     * @param item the catalog item
     * @return TombstoneSize for analytics
     */
    public static String getTombstoneSizeAnalyticsString(CatalogSectionItem item ) {
        String size = null;

        CatalogDisplayType displayType = item.getDisplayType();
        // A LIST item reports the layout it had before being listed, so an item originally LARGE
        // shows "Large". "List" appears only when the original type is also LIST.
        if (displayType == CatalogDisplayType.LIST) {
            displayType = item.getOriginalDisplayType();
        }

        if (displayType != null) {
            switch (displayType) {
                case BANNER:
                    size = "Banner";
                    break;
                case BANNER_HERO:
                    size = "Hero";
                    break;
                case BANNER_FEATURE:
                    size = "Feature";
                    break;
                case LARGE:
                    size = "Large";
                    break;
                case REGULAR:
                    size = "Small";
                    break;
                case LIST:
                    size = "List";
                    break;
            }
        }

        return size;
    }

    /**
     * Get category/categories for the catalog item
     *
     * @param item the catalog item
     * @return comma-separated category names for analytics
     */
    public static String getCategoriesAnalyticsString(CatalogSectionItem item ) {
        // Returns an empty string, not null, when there is no SBE data or no categories.
        // Categories "A" and "B" give "A,B".
        String categories = "";

        if (item.getExtData() != null && item.getExtData() instanceof SbeExtData) {
            SbeExtData extData = (SbeExtData)item.getExtData();

            if (extData.getCategories() != null) {
                if (extData.getCategories().size() > 0) {
                    for (int i = 0; i < extData.getCategories().size(); i++) {
                        Category category = extData.getCategories().get(i);
                        // A comma goes before every name except the first one appended.
                        if (categories.length() > 0) {
                            categories += "," + category.getName();
                        } else {
                            categories = category.getName();
                        }
                    }
                }
            }
        }

        return categories;
    }

    /**
     * Formats the landing page string for analytics
     *
     * @param feature
     * @return analytics formatted string
     */
    public static String getAnalyticsLandingPageString(String feature) {
        // Matching ignores case. Unmatched names pass through unchanged, and "Location" maps to
        // itself.
        String landingPage = feature;

        if (feature.equalsIgnoreCase("Updates")) {
            landingPage = "News Feed";
        } else if (feature.equalsIgnoreCase("UnifiedCatalog")) {
            landingPage = "Catalog";
        } else if (feature.equalsIgnoreCase("MyStuff")) {
            landingPage = "My Stuff";
        } else if (feature.equalsIgnoreCase("Location")) {
            landingPage = "Location";
        } else if (feature.equalsIgnoreCase("Assistance")) {
            landingPage = "Support";
        }

        return landingPage;
    }
}
