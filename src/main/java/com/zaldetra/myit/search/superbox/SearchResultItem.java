/*
 * Contract for a row in the superbox result list. Each implementation wraps one search result,
 * builds or rebinds its row view, and reports a view-type constant. The constants are distinct
 * ints from 0 to 22. SearchResultConverter assigns them from a result's mode and type and uses
 * them to choose the implementing class.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.util.ImageDownloader;

/**
 * Item shown in the superbox search result list.
 */
public interface SearchResultItem {

    public static final int TYPE_SBE = 0;
    public static final int TYPE_SRD = 1;
    public static final int TYPE_RKM = 2;
    public static final int TYPE_RF_RKM = 3;
    public static final int TYPE_HOW_TO = 4;
    public static final int TYPE_HRCM_RKM = 5;
    public static final int TYPE_GROUP = 6;
    public static final int TYPE_USER = 7;
    public static final int TYPE_ASSET = 8;
    public static final int TYPE_LOCATION = 9;
    public static final int TYPE_SERVICE = 10;
    public static final int TYPE_MICROBLOG = 11;
    public static final int TYPE_REQUEST = 12;
    public static final int TYPE_CHECKIN = 13;
    public static final int TYPE_CHECKOUT = 14;
    public static final int TYPE_RESERVE = 15;
    public static final int TYPE_APPLICATION = 16;
    public static final int TYPE_QUICK_LINK = 17;
    public static final int TYPE_AT = 18;
    public static final int TYPE_BANG = 19;
    public static final int TYPE_HASH = 20;
    public static final int TYPE_SERVICE_AVAILABILITY = 21;
    public static final int TYPE_SBE_BUNDLE = 22;

    /**
     * Returns the row to display and may reuse convertView instead of inflating a new view under
     * parent.
     */
    View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader);

    SuperBoxSearchResult getSuperBoxSearchResult();

    /**
     * An implementation may report a constant other than the one the converter assigned;
     * SearchResultPostItem always reports TYPE_MICROBLOG.
     */
    int getViewType();
}
