/*
 * Reply of the share endpoint as filled in by Gson: a success flag, the created link and an error
 * message.
 */
package com.zaldetra.myit.spice.request.share;

public class ShareResponse {

    /**
     * This is a Boolean, not a boolean, so it stays null when the reply omits the key, and callers
     * must allow for that.
     */
    private Boolean result;
    private String shareLink;
    private String errorMessage;

    public Boolean getResult() {
        return result;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
