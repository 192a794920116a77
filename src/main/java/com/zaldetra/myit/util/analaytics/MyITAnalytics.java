package com.zaldetra.myit.util.analaytics;

import android.app.Activity;

import java.util.Map;

/**
 * MyIT Analytics implementation.  Currently this is just a stub that discards all events.
 */
public class MyITAnalytics implements IMyITAnalytics {
    public static void onCreate(Activity activity) {
    }

    @Override
    public void logEvent(String eventName) {
        // Routes through the two-argument overload with null properties, so both entry points
        // share one sink.
        logEvent(eventName, null);
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> properties) {
    }

    @Override
    public void flush() {
    }
}
