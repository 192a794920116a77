package com.zaldetra.myit.unifiedcatalog.data;

import java.util.List;

/**
 * A failed request of an order: the request id and the server's message. Ids are compared
 * ignoring case; a null id matches only a null id.
 */
public class RequestError {

    private final String mId;
    private final String mMessage;

    public RequestError(String id, String message) {
        mId = id;
        mMessage = message;
    }

    public static boolean containsKey(List<RequestError> errors, String id) {
        return find(errors, id) != null;
    }

    /**
     * Returns the message of the first error with the given id, or null when there is none.
     */
    public static String getErrorById(List<RequestError> errors, String id) {
        RequestError error = find(errors, id);
        return error != null ? error.mMessage : null;
    }

    private static RequestError find(List<RequestError> errors, String id) {
        if (errors == null) {
            return null;
        }
        for (RequestError error : errors) {
            if (id == null ? error.mId == null : id.equalsIgnoreCase(error.mId)) {
                return error;
            }
        }
        return null;
    }
}
