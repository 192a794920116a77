/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence;

/** Cache durations for SpiceManager.execute(request, cacheKey, cacheExpiryDuration, listener). */
public final class DurationInMillis {

    public static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private DurationInMillis() {
    }
}
