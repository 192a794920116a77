/*
 * Holds one default message string, which can only be read through its getter.
 */
package com.zaldetra.myit.vo;

public class PendingChangeErrorDataVO {

    private String defaultMessage;

    public PendingChangeErrorDataVO() {}

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
