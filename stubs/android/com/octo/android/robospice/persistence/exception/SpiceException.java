/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence.exception;

/** Any failure of a request; the cause is the exception the request threw. */
public class SpiceException extends Exception {

    public SpiceException(String message) {
        super(message);
    }

    public SpiceException(Throwable cause) {
        super(cause);
    }

    public SpiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
