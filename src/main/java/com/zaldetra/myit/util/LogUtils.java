package com.zaldetra.myit.util;

import android.util.Log;

/**
 * Logging that follows {@link DebugMode}: debug and info lines are written only while debug mode
 * is on, errors always.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String message) {
        if (DebugMode.ENABLED) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (DebugMode.ENABLED) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
