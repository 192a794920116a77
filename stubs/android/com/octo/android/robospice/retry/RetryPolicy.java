/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Decides whether a failed request runs again: after each failure SpiceManager calls retry(e), then
 * runs the request again after getDelayBeforeRetry() ms while getRetryCount() is above zero.
 */
public interface RetryPolicy {

    int getRetryCount();

    void retry(SpiceException spiceException);

    long getDelayBeforeRetry();
}
