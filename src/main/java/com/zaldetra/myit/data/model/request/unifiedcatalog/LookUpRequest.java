/*
 * Wraps one lookup query string as the whole request body.
 */
package com.zaldetra.myit.data.model.request.unifiedcatalog;

public class LookUpRequest {

    private String query;

    public LookUpRequest(String query) {
        this.query = query;
    }
}
