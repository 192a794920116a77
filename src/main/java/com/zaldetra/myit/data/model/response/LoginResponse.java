/*
 * Holds the values returned at login, mostly as public fields.
 */
package com.zaldetra.myit.data.model.response;

import com.google.gson.Gson;

public class LoginResponse {

    public String appZoneToken;
    public String appZoneUrl;
    private String serverVersion;
    public boolean sessionCookiePersistenceEnabled;
    public String csrf;
    public String gcmSenderId;
    public String anonymizedId;

    /**
     * Renders every field as JSON with a new Gson instance on each call, including the private
     * serverVersion.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
