/*
 * Reports whether location is switched on in system settings, meaning either the GPS or the
 * network provider is enabled in the LocationManager.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationSettingsHelper {

    public static boolean isLocationSettingsEnabled(Context context) {
        // GPS is checked first, and the network provider is queried only when GPS is off, because
        // || short-circuits.
        return isGpsEnabled(context) || isNetworkEnabled(context);
    }

    private static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    private static boolean isNetworkEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
