package com.zaldetra.myit.data.model.request;

import android.os.Build;

/**
 * Registers the device's push token for the logged-in user.
 */
public class GcmTokenRequest {

    private String deviceToken;
    private String deviceModel = Build.MODEL;

    public GcmTokenRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
