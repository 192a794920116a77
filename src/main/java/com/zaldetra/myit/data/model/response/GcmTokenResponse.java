/*
 * Holds a login id, a device token and a device model; only the token has a getter and setter.
 */
package com.zaldetra.myit.data.model.response;

public class GcmTokenResponse {

    private String loginId;
    private String deviceToken;
    private String deviceModel;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
