/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.persistence.exception;

/** A result could not be written to the cache. */
public class CacheSavingException extends SpiceException {

    public CacheSavingException(String message) {
        super(message);
    }

    public CacheSavingException(Throwable cause) {
        super(cause);
    }
}
