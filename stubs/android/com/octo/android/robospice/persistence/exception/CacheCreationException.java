/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence.exception;

/** A cache or one of its persisters could not be set up. */
public class CacheCreationException extends SpiceException {

    public CacheCreationException(String message) {
        super(message);
    }

    public CacheCreationException(Throwable cause) {
        super(cause);
    }
}
