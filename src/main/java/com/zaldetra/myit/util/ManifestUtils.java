/*
 * Reads values from the application's manifest meta-data. Both public getters fetch the meta-data
 * Bundle through getMetadata. They return null when the Bundle is absent or the key isn't present,
 * and also when the package lookup throws NameNotFoundException, which is logged.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ManifestUtils {
    private static final String TAG = "ManifestUtils";

    public static Boolean getBoolean(Context context, String key) {
        Boolean result = null;

        try {
            Bundle metadata = getMetadata(context);
            if (metadata != null) {
                // The containsKey check lets a missing key come back as null rather than false,
                // since getBoolean alone returns false for an absent key.
                result = metadata.containsKey(key) ? metadata.getBoolean(key) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error retrieving application info", e);
        }

        return result;
    }

    public static String getString(Context context, String key) {
        String result = null;

        try {
            Bundle metadata = getMetadata(context);
            if (metadata != null) {
                result = metadata.containsKey(key) ? metadata.getString(key) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error retrieving application info", e);
        }

        return result;
    }

    private static Bundle getMetadata(Context context) throws PackageManager.NameNotFoundException {
        // Without the GET_META_DATA flag, ApplicationInfo.metaData would not be filled in.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA);
        // metaData is null when the manifest declares no meta-data, and both getters then return
        // null.
        return appInfo.metaData;
    }
}
