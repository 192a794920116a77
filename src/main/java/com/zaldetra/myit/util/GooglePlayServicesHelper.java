package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Helper for Google Play Services and Maps API feature management.
 */
public class GooglePlayServicesHelper {

    private static final String TAG = GooglePlayServicesHelper.class.getSimpleName();

    /**
     * Request code passed to the Play Services error dialog, so the result can be recognised when
     * it returns to the activity.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Flag that defines whether google maps feature should be forcibly available.
     */
    private static final boolean USE_DUMMY_GOOGLE_MAPS_FEATURE_SETTING = false;

    /**
     * Checks Google Play Services
     *
     * @param activity the calling activity
     * @return <code>true</code> if Google Play Services are available with current device and therefor map
     * if feature currently is supported, otherwise returns <code>false</code>
     * @see GooglePlayServicesHelper#checkPlayServicesAndSolve(android.app.Activity)
     */
    public static boolean checkPlayServices(Activity activity) {
        // Both the "GoogleMaps" and the "Location" feature settings must be on before Play
        // Services is queried at all.
        if (!isGoogleMapsEnabled()) {
            return false;
        }

        if (!FeatureSettingsHelper.isFeatureEnabled("Location")) {
            return false;
        }

        // Only SUCCESS counts; user-recoverable states also return false here.
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS);
    }

    /**
     * Checks Google Play Services, same as {@link #checkPlayServices(android.app.Activity)}
     *
     * @param activity the calling activity
     * @return <code>true</code> if Google Play Services are available with current device and therefor map
     * if feature currently is supported, otherwise returns <code>false</code>
     * @see GooglePlayServicesHelper#checkPlayServices(android.app.Activity)
     */
    public static boolean checkPlayServicesAndSolve(Activity activity) {
        // No dialog is shown and nothing is resolved; this returns exactly what checkPlayServices
        // returns.
        return checkPlayServices(activity);
    }

    /**
     * Checks Google Play Services and asks user to solve problem if Google Play Services are not configured ideally
     *
     * @param activity the calling activity
     * @param doSolve  <code>true</code> if user should be asked to solver Google Play Service related problems if exists
     * @return <code>true</code> if Google Play Services are available or the problem is user recoverable,
     * otherwise returns <code>false</code>
     * @see GooglePlayServicesHelper#checkPlayServices(android.app.Activity)
     */
    private static boolean checkPlayServices(final Activity activity, final boolean doSolve) {
        if (!isGoogleMapsEnabled()) {
            return false;
        }

        int playServicesStatus;
        try {
            playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        } catch (Resources.NotFoundException exc) {
            Log.e(TAG, "This device gets NotFoundException on isGooglePlayServicesAvailable.", exc);
            return false;
        } catch (Exception exc) {
            Log.e(TAG, "This device exceptions on isGooglePlayServicesAvailable.", exc);
            return false;
        }

        if (playServicesStatus == ConnectionResult.SUCCESS) {
            return true;
        }

        try {
            if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
                if (doSolve) {
                    GooglePlayServicesUtil.getErrorDialog(playServicesStatus, activity,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                return true;
            } else {
                Log.i(TAG, "This device is not supported.");
            }
        } catch (Resources.NotFoundException exc) {
            Log.e(TAG, "This device gets NotFoundException on getErrorDialog.", exc);
        } catch (Exception exc) {
            Log.e(TAG, "This device exceptions on getErrorDialog.", exc);
        }
        return false;
    }

    public static boolean isGoogleMapsEnabled() {
        return FeatureSettingsHelper.isFeatureEnabled("GoogleMaps");
    }
}
