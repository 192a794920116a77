/*
 * Wraps a Mixpanel client as an IMyITAnalytics provider and adds identity and super-property calls
 * that MyITGroupAnalytics uses to tag events. The client is looked up by project token at
 * construction. Each method checks the client for null before forwarding. The static getInstance
 * methods cache the first instance they build and ignore the arguments of later calls.
 * MyITGroupAnalytics instead constructs one instance per configured key.
 */
package com.zaldetra.myit.util.analaytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * * Implementation of mixpanel analytics See https://mixpanel.com
 */
public class MixpanelAnalytics implements IMyITAnalytics {
    /**
     * Filled only by getInstance; the constructors never store into it.
     */
    private static MixpanelAnalytics mixpanelAnalytics;
    private static final String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";

    private MixpanelAPI mixpanel = null;

    public MixpanelAnalytics(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, projectToken);
    }

    public MixpanelAnalytics(Context context, String projectToken) {
        // The token comes from the server configuration key id when built by MyITGroupAnalytics.
        mixpanel = MixpanelAPI.getInstance(context, projectToken);
    }

    public static MixpanelAnalytics getInstance(Context context) {

        if (mixpanelAnalytics == null) {
            mixpanelAnalytics = new MixpanelAnalytics(context);
        }

        return mixpanelAnalytics;
    }

    public static MixpanelAnalytics getInstance(Context context, String projectToken) {

        if (mixpanelAnalytics == null) {
            mixpanelAnalytics = new MixpanelAnalytics(context, projectToken);
        }

        return mixpanelAnalytics;
    }

    @Override
    public void logEvent(String event) {
        if (mixpanel != null) {
            mixpanel.track(event);
        }
    }

    @Override
    public void logEvent(String event, Map<String, Object> properties) {
        if (mixpanel != null) {
            // Unlike the Amplitude provider, the map is handed over without conversion to JSON.
            mixpanel.trackMap(event, properties);
        }
    }

    @Override
    public void flush() {
        if (mixpanel != null) {
            // Sends queued events now instead of waiting for Mixpanel's own timer.
            mixpanel.flush();
        }
    }

    /**
     * Never returns null here. An empty object stands for "nothing registered", and
     * MyITGroupAnalytics skips empty results.
     */
    public JSONObject getSuperProperties() {
        JSONObject jsonObject = null;
        if (mixpanel != null) {
            jsonObject = mixpanel.getSuperProperties();
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public void identify(String distinctId) {
        if (mixpanel != null) {
            // Sets the distinct id that later tracked events are attributed to.
            mixpanel.identify(distinctId);
        }
    }

    public void registerSuperProperties(JSONObject superProperties) {
        if (mixpanel != null) {
            // Mixpanel attaches registered super properties to every later event; keys already
            // present are overwritten.
            mixpanel.registerSuperProperties(superProperties);
        }
    }

    public void clearSuperProperties() {
        if (mixpanel != null) {
            mixpanel.clearSuperProperties();
        }
    }
}
