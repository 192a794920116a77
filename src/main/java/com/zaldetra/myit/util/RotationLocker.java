/*
 * Applies a portrait_only resource flag: when it is true, lock() sets SCREEN_ORIENTATION_NOSENSOR,
 * and it skips any activity that is null, finishing or destroyed.
 */
package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.zaldetra.myit.R;

public class RotationLocker {
    /** Lock rotation if the portrait_only flag is set */
    public static void lock(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        final boolean needToLockRotation = activity.getResources().getBoolean(R.bool.portrait_only);
        if (needToLockRotation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
}
