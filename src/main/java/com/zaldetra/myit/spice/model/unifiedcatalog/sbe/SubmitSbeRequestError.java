/*
 * Carries a single error message string, exposed read-only.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

public class SubmitSbeRequestError {

    private String message;

    public String getMessage() {
        return message;
    }
}
