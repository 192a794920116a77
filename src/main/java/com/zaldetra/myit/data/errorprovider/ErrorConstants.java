/*
 * Holds one shared integer error-code constant, named for cancelled requests.
 */
package com.zaldetra.myit.data.errorprovider;

public class ErrorConstants {

    public static final int CANCEL_REQUEST_ERROR_CODE = 1013;
}
