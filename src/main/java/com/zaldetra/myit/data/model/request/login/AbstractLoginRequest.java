/*
 * Supplies the fixed client and device fields that every login request subclass inherits. toString
 * turns the whole object into JSON with Gson.
 */
package com.zaldetra.myit.data.model.request.login;

import com.google.gson.Gson;

import java.util.Locale;

abstract class AbstractLoginRequest {
    private final String appName = "MyIT";
    private final String appVersion = "1.0";
    private final int apiVersion = 18080000;
    private final String os = "Android";
    private final String model = "Android";
    protected final String deviceToken = "dummyToken";
    /**
     * Captured once when the object is built, in Locale's toString form, such as "en_US". Later
     * changes to the default locale are not reflected.
     */
    private String locale = Locale.getDefault().toString();

    @Override
    public String toString() {
        // Gson walks superclass fields as well, so a subclass's JSON holds its own fields plus
        // these constants. Final fields are included; static and transient ones are not.
        return new Gson().toJson(this);
    }
}
