/*
 * Applies managed app configuration to stored settings. It reads the values an administrator set
 * through the platform restrictions service, falls back to the defaults declared in the app
 * manifest, and writes a host and a port into PreferencesManager. enable() applies the current
 * values once and then registers a receiver that applies them again on every restrictions-changed
 * broadcast; disable() unregisters that receiver. Below API 21 both methods do nothing.
 */
package com.zaldetra.myit.restrictions;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;

import java.util.List;

/**
 * Utility class to resolve app restrictions and listen for their changes.
 */
@TargetApi(21)
public class AppRestrictionsManager {

    private static final String TAG = "AppRestrictionsManager";

    private static final String KEY_HOST = "host";
    private static final String KEY_PORT = "port";

    private Context mContext;
    private PreferencesManager mPreferencesManager;
    /**
     * Fixed at construction from the running SDK version; when false, enable() and disable() are
     * no-ops.
     */
    private boolean mSupportedRestrictionFeature;
    /**
     * Non-null only between enable() and disable(). The null check in disable() lets it be called
     * before enable(), or twice, without unregistering a receiver that was never registered.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public AppRestrictionsManager(final Context context, final PreferencesManager preferencesManager) {
        mContext = context;
        mPreferencesManager = preferencesManager;
        mSupportedRestrictionFeature = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Enables listening for restriction change broadcasts.
     */
    public void enable() {
        if (mSupportedRestrictionFeature) {
            // check restrictions and overwrite if set
            resolveRestrictions();
            // listen for changes
            mBroadcastReceiver = new RestrictionsBroadcastReceiver();
            // Current values are applied before the receiver is registered, so the settings are up
            // to date even if no change broadcast ever arrives.
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
                    Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        }
    }

    /**
     * Disables listening for restriction change broadcasts.
     */
    public void disable() {
        if (mSupportedRestrictionFeature && mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Resolves app restrictions and applies them to app configurations.
     */
    private void resolveRestrictions() {
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        // Holds the administrator-set values and may be null; the update methods then fall back to
        // the manifest defaults.
        final Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        final List<RestrictionEntry> restrictions =
                restrictionsManager.getManifestRestrictions(mContext.getApplicationContext().getPackageName());
        // Without manifest entries nothing is applied, even if the bundle has values, because only
        // keys declared in the manifest are examined.
        if (restrictions == null) {
            return;
        }
        for (final RestrictionEntry restrictionEntry : restrictions) {
            final String key = restrictionEntry.getKey();
            LogUtils.d(TAG, "key: " + key);
            // Keys other than "host" and "port" are logged and ignored.
            if (key.equals(KEY_HOST)) {
                updateHost(restrictionEntry, appRestrictions);
            } else if (key.equals(KEY_PORT)) {
                updatePort(restrictionEntry, appRestrictions);
            }
        }
    }

    private void updateHost(final RestrictionEntry restrictionEntry, final Bundle appRestrictions) {
        String host;
        // A bundle value takes precedence over the manifest default. getString returns null when
        // the stored value is not a String, and then nothing is saved.
        if (appRestrictions != null && appRestrictions.containsKey(KEY_HOST)) {
            host = appRestrictions.getString(KEY_HOST);
        } else {
            host = restrictionEntry.getSelectedString();
        }
        // A null or empty host leaves the stored server unchanged rather than clearing it.
        if (!TextUtils.isEmpty(host)) {
            mPreferencesManager.setServer(host);
        }
    }

    private void updatePort(final RestrictionEntry restrictionEntry, final Bundle appRestrictions) {
        int port;
        if (appRestrictions != null && appRestrictions.containsKey(KEY_PORT)) {
            // Bundle.getInt returns 0 when the value under "port" is not an int, and the check
            // below then rejects that 0.
            port = appRestrictions.getInt(KEY_PORT);
        } else {
            port = restrictionEntry.getIntValue();
        }
        // Only positive ports are stored, as text, so 8080 becomes "8080". A value of 0 or less
        // keeps the previous port.
        if (port > 0) {
            mPreferencesManager.setPort(String.valueOf(port));
        }
    }

    /**
     * A non-static inner class, so onReceive re-runs resolveRestrictions against this manager's
     * context and preferences.
     */
    private class RestrictionsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            resolveRestrictions();
        }
    }
}
