/*
 * Reports whether the app manifest sets the boolean flag named by STRICT_MODE, read through
 * ManifestUtils.
 */
package com.zaldetra.myit.util;

import android.content.Context;

public class StrictMode {
    private static final String STRICT_MODE = "com.zaldetra.myit.STRICT_MODE";

    private StrictMode() {
        // hide constructor
    }

    public static boolean enabled(Context context) {
        return ManifestUtils.getBoolean(context, STRICT_MODE);
    }
}
