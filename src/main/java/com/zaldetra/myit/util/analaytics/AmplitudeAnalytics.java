/*
 * Wraps an Amplitude client as an IMyITAnalytics provider. A constructor picks the default or a
 * named client, initializes it with a token and turns on foreground tracking, and the logEvent
 * methods forward each event to that client. The static getInstance methods cache the first
 * instance they build, so later calls return it and ignore their arguments. MyITGroupAnalytics
 * calls the four-argument constructor directly, once per configured key.
 */
package com.zaldetra.myit.util.analaytics;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * * Implementation of Amplitude Analytics See https://amplitude.com
 */
public class AmplitudeAnalytics implements IMyITAnalytics {
    /**
     * Filled only by getInstance; the public constructors never store into it.
     */
    private static AmplitudeAnalytics amplitudeAnalytics;
    private static final String projectToken = "YOUR_AMPLITUDE_API_KEY";

    private AmplitudeClient amplitude = null;

    public AmplitudeAnalytics(Application app, Context context) {
        // The library's default client, shared by every wrapper built with this constructor.
        amplitude = Amplitude.getInstance();                          //default instance
        amplitude.initialize(context, projectToken);
        // Foreground tracking needs the Application, which is why it is passed in alongside the
        // Context.
        amplitude.enableForegroundTracking(app);
    }

    public AmplitudeAnalytics(Application app, Context context, String instanceName, String projectToken) {
        // The library keeps one client per instance name, so the global and customer keys get
        // separate clients only when their names differ.
        amplitude = Amplitude.getInstance(instanceName);              //customer instance
        amplitude.initialize(context, projectToken);
        amplitude.enableForegroundTracking(app);
    }

    public static AmplitudeAnalytics getInstance(Application app, Context context) {

        if (amplitudeAnalytics == null) {
            amplitudeAnalytics = new AmplitudeAnalytics(app, context);
        }

        return amplitudeAnalytics;
    }

    public static AmplitudeAnalytics getInstance(Application app, Context context, String instanceName, String projectToken) {

        if (amplitudeAnalytics == null) {
            amplitudeAnalytics = new AmplitudeAnalytics(app, context, instanceName, projectToken);
        }

        return amplitudeAnalytics;
    }

    @Override
    public void logEvent(String event) {
        if (amplitude != null) {
            amplitude.logEvent(event);
        }
    }

    @Override
    public void logEvent(String event, Map<String, Object> properties) {
        if (amplitude != null) {
            // Properties are copied into a JSONObject. MyITGroupAnalytics has already replaced
            // null values and enums with strings before they reach this point.
            amplitude.logEvent(event, new JSONObject(properties));
        }
    }

    @Override
    public void flush() {
        // Amplitude sends queued events on its own
    }
}
