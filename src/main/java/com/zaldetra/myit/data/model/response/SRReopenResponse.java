/*
 * Holds an error code and a default message; the code is a boxed Integer, so an absent code reads
 * as null.
 */
package com.zaldetra.myit.data.model.response;

public class SRReopenResponse {

    private Integer errorCode;
    private String defaultMessage;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
