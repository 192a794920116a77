/*
 * Treats the device as a phone whenever the isTablet boolean resource is false.
 */
package com.zaldetra.myit.util;

import android.content.Context;

import com.zaldetra.myit.R;

/**
 * Theme helper
 */
public class DialogThemeHelper {

    public static boolean isPhone(Context context) {
        return !context.getResources().getBoolean(R.bool.isTablet);
    }
}
