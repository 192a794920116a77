/*
 * Display lengths for an alert in milliseconds; INFINITE carries -1 instead.
 */
package com.zaldetra.myit.situationalalert;

public enum SituationalAlertDuration {

    INFINITE(-1),
    SHORT(3000),

    LONG(5000);

    private int mDuration;

    SituationalAlertDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }
}
