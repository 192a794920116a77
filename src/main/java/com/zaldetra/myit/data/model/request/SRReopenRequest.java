package com.zaldetra.myit.data.model.request;

/**
 * Carries only the reopen reason, stored as given, null included.
 */
public class SRReopenRequest {

    private String reason;

    public SRReopenRequest(String reason) {
        this.reason = reason;
    }
}
