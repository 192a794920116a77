/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

/** Given to the listeners of a request that SpiceManager.cancel() stopped. */
public class RequestCancelledException extends SpiceException {

    public RequestCancelledException(String message) {
        super(message);
    }
}
