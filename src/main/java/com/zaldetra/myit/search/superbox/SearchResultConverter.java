/*
 * Turns a list of search results into row items, one per result and in the same order. Each result
 * is classified into one of the SearchResultItem type constants, first by its mode and then by its
 * type string, and that constant selects the row class that wraps it; several constants share a
 * row class. An unrecognised type throws IllegalArgumentException, which aborts the whole
 * conversion instead of skipping that one result.
 */
package com.zaldetra.myit.search.superbox;

import android.text.TextUtils;

import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import static com.zaldetra.myit.search.superbox.SearchResultItem.*;

/**
 * Converts search results into items for the search result list.
 */
public class SearchResultConverter {

    /**
     * A null list throws NullPointerException from the loop; an empty list yields an empty list.
     */
    public static List<SearchResultItem> toList(List<SuperBoxSearchResult> superBoxSearchResults) {
        List<SearchResultItem> list = new ArrayList<>();
        for (SuperBoxSearchResult superBoxSearchResult : superBoxSearchResults) {
            list.add(createAdapterItem(superBoxSearchResult));
        }
        return list;
    }

    private static SearchResultItem createAdapterItem(SuperBoxSearchResult superBoxSearchResult) {
        int type = getSearchResultItemType(superBoxSearchResult);
        switch (type) {
            // [@] and [!] [#] actions
            case TYPE_AT:
                return new SearchResultAtItem(superBoxSearchResult);
            case TYPE_BANG:
                return new SearchResultBangItem(superBoxSearchResult);
            case TYPE_HASH:
                return new SearchResultHashItem(superBoxSearchResult);
            case TYPE_SBE:
                return new SearchResultSbeItem(superBoxSearchResult);
            case TYPE_SBE_BUNDLE:
                return new SearchResultSbeBundleItem(superBoxSearchResult);
            case TYPE_SRD:
                return new SearchResultSrdItem(superBoxSearchResult);
            // The three RKM constants share one row class.
            case TYPE_RF_RKM:
            case TYPE_RKM:
            case TYPE_HRCM_RKM:
                return new SearchResultRkmItem(superBoxSearchResult);
            case TYPE_HOW_TO:
                return new SearchResultHowToItem(superBoxSearchResult);
            // directory stuff
            case TYPE_QUICK_LINK:
                return new SearchResultQuickLinkItem(superBoxSearchResult);
            // All five directory constants go to the profile row, which works out its own view
            // type from the result's type string.
            case TYPE_USER:
            case TYPE_GROUP:
            case TYPE_SERVICE_AVAILABILITY:
            case TYPE_ASSET:
            case TYPE_LOCATION:
                return new SearchResultProfileItem(superBoxSearchResult);
            case TYPE_APPLICATION:
                return new SearchResultApplicationItem(superBoxSearchResult);
            // social
            case TYPE_MICROBLOG:
                return new SearchResultPostItem(superBoxSearchResult);
            case TYPE_REQUEST:
                return new SearchResultRequestItem(superBoxSearchResult);
            // Service, check-in, check-out and reservation results reuse the post row used for
            // microblog.
            case TYPE_SERVICE:
            case TYPE_CHECKIN:
            case TYPE_CHECKOUT:
            case TYPE_RESERVE:
                return new SearchResultPostItem(superBoxSearchResult);
            // With the present mapping, every constant that getSearchResultItemType returns has a
            // case, so this branch is reached only if that method gains a constant that has no
            // case here.
            default:
                throw new IllegalArgumentException("Unsupported item type: " + superBoxSearchResult.getType());
        }
    }

    private static int getSearchResultItemType(SuperBoxSearchResult superBoxSearchResult) {
        // check mode for some special cases first
        String mode = superBoxSearchResult.getMode();
        // Mode overrides type: mode "AT" with type "user" gives TYPE_AT, not TYPE_USER. The
        // comparison ignores case, and any other mode falls through to the type checks.
        if (!TextUtils.isEmpty(mode)) {
            if ("at".equalsIgnoreCase(mode)) {
                return TYPE_AT;
            } else if ("bang".equalsIgnoreCase(mode)) {
                return TYPE_BANG;
            } else if ("hash".equalsIgnoreCase(mode)) {
                return TYPE_HASH;
            }
        }
        // check default cases
        String type = superBoxSearchResult.getType();
        // The type must be non-null, or equalsIgnoreCase throws NullPointerException. Each match
        // is on the whole string and ignores case, so "location" never matches
        // "LocationFloorMapAsset" and the order of the checks does not matter.
        if (type.equalsIgnoreCase("sbe")) {
            // Type "SBE" with extData listing two bundled services gives TYPE_SBE_BUNDLE. The same
            // type with an empty list or no extData gives TYPE_SBE.
            return isSbeBundle(superBoxSearchResult) ? TYPE_SBE_BUNDLE : TYPE_SBE;
        } else if (type.equalsIgnoreCase("srd")) {
            return TYPE_SRD;
        } else if (type.equalsIgnoreCase("RKM")) {
            return TYPE_RKM;
        } else if (type.equalsIgnoreCase("rf-rkm")) {
            return TYPE_RF_RKM;
        } else if (type.equalsIgnoreCase("HowTo")) {
            return TYPE_HOW_TO;
        } else if (type.equalsIgnoreCase("hrcm-knowledge")) {
            return TYPE_HRCM_RKM;
        } else if (type.equalsIgnoreCase("group")) {
            return TYPE_GROUP;
        } else if (type.equalsIgnoreCase("user")) {
            return TYPE_USER;
        } else if (type.equalsIgnoreCase("LocationFloorMapAsset")) {
            return TYPE_ASSET;
        } else if (type.equalsIgnoreCase("Location")) {
            return TYPE_LOCATION;
        } else if (type.equalsIgnoreCase("ServiceAvailability")) {
            return TYPE_SERVICE_AVAILABILITY;
        } else if (type.equalsIgnoreCase("microblog")) {
            return TYPE_MICROBLOG;
        } else if (type.equalsIgnoreCase("request")) {
            return TYPE_REQUEST;
        } else if (type.equalsIgnoreCase("checkin")) {
            return TYPE_CHECKIN;
        } else if (type.equalsIgnoreCase("checkout")) {
            return TYPE_CHECKOUT;
        } else if (type.equalsIgnoreCase("reservation")) {
            return TYPE_RESERVE;
        } else if (type.equalsIgnoreCase("application")) {
            return TYPE_APPLICATION;
        } else if (type.equalsIgnoreCase("quick_link")) {
            return TYPE_QUICK_LINK;
        } else if (type.equalsIgnoreCase("Service")) {
            return TYPE_SERVICE;
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    static boolean isSbeBundle(SuperBoxSearchResult superBoxSearchResult) {
        // Gson returns null for null extData, which yields false. Malformed JSON yields false too.
        SbeExtData sbeExtData;
        try {
            sbeExtData = new Gson().fromJson(superBoxSearchResult.getExtData(), SbeExtData.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        if (sbeExtData != null) {
            // A bundled-services list that is present but empty does not count as a bundle.
            return sbeExtData.getBundledServices() != null && sbeExtData.getBundledServices().size() > 0;
        }
        return false;
    }
}
