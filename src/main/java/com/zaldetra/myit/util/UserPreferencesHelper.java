/*
 * Answers whether the user has a home location, a home floor map and a home floor map asset, by
 * reading single columns of the user preferences table through MyitContentProvider. The checks
 * nest: the floor map check also requires a home location, and the asset check requires the floor
 * map. So each check asks the provider up to three times and stops at the first missing value.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.database.Cursor;

import com.zaldetra.myit.contentprovider.MyitContentProvider;

/**
 * Helper class provides methods to work with any data saved in UserPreferences table
 */
public class UserPreferencesHelper {

    private static final String TAG = "UserPreferencesHelper";

    public static boolean userHasHomeLocation(Context context) {
        return isValidId(getHomeLocationId(context));
    }

    public static boolean userHasHomeLocationFloormap(Context context) {
        return userHasHomeLocation(context) && isValidId(getHomeLocationFloormapId(context));
    }

    public static boolean userHasHomeLocationFloormapAsset(Context context) {
        return userHasHomeLocationFloormap(context) && isValidId(getHomeLocationFloormapAssetId(context));
    }

    /**
     * Only the first row of the result is read; no rows gives null, which isValidId rejects. The
     * other two getters follow the same pattern with their own column.
     */
    private static String getHomeLocationId(Context context) {
        String[] projection = { "HOMELOCATIONID" };

        Cursor userPrefCursor = context.getContentResolver().query(MyitContentProvider.CONTENT_USERPREFERENCES_URI, projection, null, null, null);

        String locationId = null;

        if (userPrefCursor.moveToFirst()) {
            locationId = userPrefCursor.getString(userPrefCursor.getColumnIndexOrThrow("HOMELOCATIONID"));
        }

        userPrefCursor.close();
        return locationId;
    }

    private static String getHomeLocationFloormapId(Context context) {
        String[] projection = { "DEFAULTFLOOR" };

        Cursor userPrefCursor = context.getContentResolver().query(MyitContentProvider.CONTENT_USERPREFERENCES_URI, projection, null, null, null);

        String floormapId = null;

        if (userPrefCursor.moveToFirst()) {
            floormapId = userPrefCursor.getString(userPrefCursor.getColumnIndexOrThrow("DEFAULTFLOOR"));
        }

        userPrefCursor.close();
        return floormapId;
    }

    private static String getHomeLocationFloormapAssetId(Context context) {
        String[] projection = { "HOMEASSETID" };

        Cursor userPrefCursor = context.getContentResolver().query(MyitContentProvider.CONTENT_USERPREFERENCES_URI, projection, null, null, null);

        String assetId = null;

        if (userPrefCursor.moveToFirst()) {
            assetId = userPrefCursor.getString(userPrefCursor.getColumnIndexOrThrow("HOMEASSETID"));
        }

        userPrefCursor.close();
        return assetId;
    }

    private static boolean isValidId(String id){
        // Treats null, "" and the literal text "null" as no id.
        return !org.apache.commons.lang3.StringUtils.isEmpty(id) && !id.equals("null");
    }
}
