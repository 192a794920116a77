/*
 * Holds one server-reported error: an error text, a numeric code, three message strings and a
 * boolean flag, exposed through getters only, since the class declares no setters or constructors.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

public class ServerError{
    private String error;
    private int errorCode;
    private String defaultMessage;
    private String additionalMessage;
    private String detailedMessage;
    private boolean arconnectionProblem;

    public String getError(){
        return error;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getDefaultMessage(){
        return defaultMessage;
    }

    public String getAdditionalMessage(){
        return additionalMessage;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public boolean isArconnectionProblem(){
        return arconnectionProblem;
    }
}
