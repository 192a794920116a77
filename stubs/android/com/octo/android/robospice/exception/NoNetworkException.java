/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

/** The device had no network connection when the request was to run. */
public class NoNetworkException extends SpiceException {

    public NoNetworkException() {
        super("Network is not available");
    }
}
