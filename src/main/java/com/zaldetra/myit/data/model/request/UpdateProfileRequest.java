/*
 * Carries a single extraData string as the whole profile update body.
 */
package com.zaldetra.myit.data.model.request;

public class UpdateProfileRequest {
    private String extraData;

    public UpdateProfileRequest(String extraData) {
        this.extraData = extraData;
    }
}
