/*
 * Turns request status codes into localized titles and stores each user's chosen status filter.
 * Titles come from string resources named by a prefix plus the code. They are built for every code
 * in FeatureSettingsHelper's request status list and cached in a static SparseArray that is
 * rebuilt only when the locale changes. So setRequestStatuses must run before the first lookup;
 * otherwise the cache stays empty and codes show as bare numbers. Checked statuses live in private
 * shared preferences under a key suffixed with the user login, defaulting to the default-status
 * subset.
 */
package com.zaldetra.myit.featuresetting.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.AppConfigUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StatusHelper {

    private static final String LOG_TAG = StatusHelper.class.getSimpleName();


    private static final String SRM_STATUS_STRING_ID_PREFIX = "srm_status_title_";

    /**
     * Cache from status code to localized title; null until the first lookup.
     */
    private static SparseArray<String> sStatusLocalizedStrings;
    /**
     * Locale string the cache was built for, passed to AppConfigUtils.localeChanged to decide
     * whether to rebuild.
     */
    private static String locale;

    private static final String STATUS_PREFS = "statusPreferences";
    /**
     * Prefix of the per-user preference key; the user login is appended, e.g. login user1 gives
     * checkedStatusesKey_user1.
     */
    private static final String CHECKED_STATUSES_KEY = "checkedStatusesKey_";

    private StatusHelper() {}

    /**
     * Convert Status Service codes to localized string values.
     * The cached strings are reloaded when the locale has changed.
     *
     * @param statusCode status of request as system format (ex. 3000)
     *
     * @return correspond human readable status name localized in the current language
     */
    public static String getLocalizedStatusStringForCode(int statusCode, Context context) {
        // The first call creates the cache; later calls rebuild it only when the locale differs
        // from the recorded one.
        if (sStatusLocalizedStrings == null) {
            locale = Locale.getDefault().toString();
            sStatusLocalizedStrings = new SparseArray<>();
            populateStatuses(context);
        } else if (AppConfigUtils.localeChanged(locale)) {
            locale = Locale.getDefault().toString();
            sStatusLocalizedStrings.clear();
            populateStatuses(context);
        }
        // Codes absent from the cache, such as ones not in the status list, return the code
        // itself, e.g. 3000 gives "3000".
        return sStatusLocalizedStrings.get(statusCode, String.valueOf(statusCode));
    }

    private static void populateStatuses(Context context) {
        List<Integer> statusList = FeatureSettingsHelper.getAllRequestStatuses();
        for (Integer code : statusList) {

            // Looks up a string resource by name, e.g. code 3000 gives srm_status_title_3000;
            // getIdentifier returns 0 when none exists.
            int resourceIntegerIdentifier = context.getResources().getIdentifier(
                    SRM_STATUS_STRING_ID_PREFIX + code,
                    "string",
                    context.getPackageName());

            if (resourceIntegerIdentifier != 0) {
                sStatusLocalizedStrings.append(code,  context.getResources().getString(resourceIntegerIdentifier));
            } else {
                // Without a dedicated resource, the title is the generic status label followed by
                // the code.
                sStatusLocalizedStrings.append(code, context.getResources().getString(R.string.status) + " " + code);
                Log.e(LOG_TAG, "There is no string presentation for code: "+ code);
            }
        }
    }

    /**
     * Load checked statuses from shared preference. Every user has a personal preference
     * @param context application context
     * @return list of statuses
     */
    public static List<Integer> loadCheckedStatuses(Context context) {
        List<Integer> allStatuses = FeatureSettingsHelper.getAllRequestStatuses();
        // The defaults are the codes in the current status list that also belong to
        // DefaultStatusCriterion's fixed set.
        List<Integer> defaultStatuses = new DefaultStatusCriterion().meetCriteria(allStatuses);
        Set<String> defaultStrStatuses = new HashSet<>();
        for (Integer status : defaultStatuses) {
            defaultStrStatuses.add(String.valueOf(status));
        }
        SharedPreferences statusPref = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        // The default set is used only when this user has no saved entry; a saved empty set stays
        // empty.
        Set<String> checkedStatusesStr = statusPref.getStringSet(CHECKED_STATUSES_KEY + MyitApplication.getPreferencesManager().getUserLogin(),
                defaultStrStatuses);
        List<Integer> checkedStatuses = new ArrayList<>();
        // Order follows the string set's iteration, not the order of the status list.
        for (String strStatus : checkedStatusesStr) {
            checkedStatuses.add(Integer.valueOf(strStatus));
        }

        return checkedStatuses;
    }

    /**
     * Save checked statuses to shared preference
     * @param checkedStatuses statuses list
     * @param context application context
     */
    public static void saveCheckedStatuses(List<Integer> checkedStatuses, Context context) {
        // Codes are stored as strings because preferences hold string sets; duplicate codes
        // collapse into one.
        Set<String> statuses = new HashSet<>();
        for (Integer status : checkedStatuses) {
            statuses.add(String.valueOf(status));
        }
        SharedPreferences statusPref = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = statusPref.edit();
        // apply writes asynchronously; the key uses the same login suffix that loadCheckedStatuses
        // reads.
        prefsEditor.putStringSet(CHECKED_STATUSES_KEY + MyitApplication.getPreferencesManager().getUserLogin(), statuses).apply();
    }
}
