/*
 * Carries an error report as read-only values: an error text, an int code, three message variants
 * and a flag for a connection problem.
 */
package com.zaldetra.myit.data.model.response;

public class AlterRequestResponse {

    private String error;
    /**
     * A primitive int, so it reads 0 when no code was ever assigned.
     */
    private int errorCode;
    private String defaultMessage;
    private String additionalMessage;
    private String detailedMessage;
    private boolean arconnectionProblem;

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public boolean isArconnectionProblem() {
        return arconnectionProblem;
    }
}
