/*
 * Static helpers that classify RoboSpice SpiceExceptions by their own type or their wrapped cause.
 * They pull the HTTP status and error body out of Spring's HttpStatusCodeException and build a
 * user-facing error message from string resources.
 */
package com.zaldetra.myit.spice.util;

import android.content.res.Resources;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.service.SessionExpiredException;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.net.UnknownHostException;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

public class SpiceExceptionQualifier {
    /**
     * The private constructor keeps this helper class from being instantiated.
     */
    private SpiceExceptionQualifier() {
    }

    public static HttpStatus getStatusCode(SpiceException spiceException) {
        HttpStatus statusCode = null;

        Throwable ex = spiceException.getCause();
        // Only Spring's status exceptions carry a status; any other cause, or no cause, gives
        // null.
        if (ex instanceof HttpStatusCodeException) {
            HttpStatusCodeException statusCodeException = (HttpStatusCodeException) ex;
            statusCode = statusCodeException.getStatusCode();
        }

        return statusCode;
    }

    /**
     * Host errors are judged by the wrapped cause, whereas a missing network is judged by the
     * exception's own type.
     */
    private static boolean isHostException(SpiceException spiceException) {
        return spiceException.getCause() instanceof ResourceAccessException ||
                spiceException.getCause() instanceof UnknownHostException;
    }

    public static boolean isNetworkConnectionException(SpiceException spiceException) {
        return spiceException instanceof NoNetworkException;
    }

    public static boolean isSessionExpired(SpiceException spiceException) {
        // Only the direct cause is checked, not deeper causes.
        return spiceException.getCause() instanceof SessionExpiredException;
    }

    public static String buildErrorString(SpiceException spiceException, Resources res) {
        String message;
        // Order matters: no-network is checked first, then host failures, then HTTP status, and
        // anything else falls through to the generic message.
        if (isNetworkConnectionException(spiceException)) {
            message = res.getString(R.string.error_network_no_network);
        } else if (isHostException(spiceException)) {
            // A host failure is also reported to DetectNetworkConnection as a lost connection
            // before the same no-network text is shown.
            DetectNetworkConnection.notifyAboutChangeConnection(false);
            message = res.getString(R.string.error_network_no_network);
        } else {
            HttpStatus status = getStatusCode(spiceException);
            if (status != null) {
                String title = res.getString(R.string.error_dialog_title);
                // For example, a 404 gives the error title, a colon and "Not Found".
                message = String.format("%s: %s", title, status.getReasonPhrase());
            } else {
                // Prefers the cause's message and uses the exception's own message when there is
                // no cause; a null message prints as "null".
                String cause = spiceException.getCause() != null ?
                        spiceException.getCause().getMessage() : spiceException.getMessage();
                message = String.format("%s: %s", res.getString(R.string.error_network_unknown), cause);
            }
        }
        return message;
    }

    public static boolean isRequestCancelled(SpiceException spiceException) {
        return spiceException instanceof RequestCancelledException;
    }

    public static String getResponseBodyAsString(SpiceException spiceException) {
        // Returns an empty string, not null, when the cause is not an HTTP status error, so
        // callers can use the result without a null check.
        String responseBodyAsString = "";
        Throwable ex = spiceException.getCause();
        if (ex instanceof HttpStatusCodeException) {
            HttpStatusCodeException statusCodeException = (HttpStatusCodeException) ex;
            responseBodyAsString = statusCodeException.getResponseBodyAsString();
        }
        return responseBodyAsString;
    }
}
