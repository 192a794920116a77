/*
 * Fans analytics events out to several providers built from a server-supplied configuration. The
 * singleton's constructor fetches that configuration asynchronously; on success it builds one
 * Mixpanel or Amplitude provider per global or customer key and then drains any events logged
 * meanwhile. Each logged event is first queued. The queue is sent to every provider only once
 * providers exist and the Mixpanel super properties are either absent or complete. Super
 * properties are built from feature settings, the anonymous id and the customer id, and are
 * registered on Mixpanel providers only.
 */
package com.zaldetra.myit.util.analaytics;

import android.app.Application;
import android.content.Context;

import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.spice.model.analytics.AnalyticsConfiguration;
import com.zaldetra.myit.spice.model.analytics.AnalyticsKey;
import com.zaldetra.myit.spice.request.analytics.GetAnalyticsConfiguration;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * * This class acts as an aggregator of analytics so that we can handle multiple analytics providers.
 * It delegates to one or more implementations of IMyITAnalytics.
 */
public class MyITGroupAnalytics implements IMyITAnalytics {
    private static final String TAG = "MyITGroupAnalytics";

    public static final String ANALYTICS_SUPER_PROP_SET = "ANALYTICS_SUPER_PROP_SET";

    /**
     * areSuperPropertiesAllSet requires all six of these keys before queued events are sent.
     */
    public static final String SUPER_PROPERTY_USER_ID = "User ID";
    public static final String SUPER_PROPERTY_CATALOG_ENABLED = "Catalog Enabled";
    public static final String SUPER_PROPERTY_NEWS_FEED_ENABLED = "News Feed Enabled";
    public static final String SUPER_PROPERTY_SUPPORT_ENABLED = "Support Enabled";
    public static final String SUPER_PROPERTY_CUSTOMER_ID = "Customer ID";
    public static final String SUPER_PROPERTY_LANDING_PAGE = "Landing Page";

    /**
     * Null until the configuration request succeeds, and null again after reset. Logging, flushing
     * and clearing treat null as "not ready".
     */
    private List<IMyITAnalytics> analyticsProviders;
    private static MyITGroupAnalytics groupAnalytics;
    /**
     * Events wait here until a send attempt succeeds in full. They are removed only after the
     * whole batch has gone to every provider.
     */
    private List<AnalyticsEvent> eventQueue = new ArrayList<>();
    private SpiceManager spiceManager = new SpiceManager(MyitSpiceService.class);
    /**
     * While null, User ID is never registered. A Mixpanel setup then fails the completeness check
     * and events keep queueing.
     */
    private String mAnonymousId;
    /**
     * Taken from the name of a Mixpanel configuration. With several Mixpanel entries, the last one
     * wins.
     */
    private String mCustomerId;
    /**
     * Set by queResetSuperProperties. It stays set until clearSuperProperties actually runs
     * against loaded providers.
     */
    private boolean mResetSuperProperties;
    private Context context = null;

    /**
     * Null properties mark an event logged through the one-argument logEvent, and it is replayed
     * the same way.
     */
    private class AnalyticsEvent {
        private String event;
        private Map<String, Object> properties;

        public AnalyticsEvent(String event, Map<String, Object> properties) {
            this.event = event;
            this.properties = properties;
        }

        public String getEvent() {
            return event;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }

    private MyITGroupAnalytics(final Application app, Context context) {
        // The manager must be started before execute, or the request is not run.
        spiceManager.start(context);
        this.context = context;

        // With the empty failure handler, analyticsProviders stays null and events keep
        // accumulating in the queue.
        spiceManager.execute(new GetAnalyticsConfiguration(), new RequestListener<AnalyticsConfiguration[]>() {
            @Override
            public void onRequestFailure(SpiceException e) {
            }

            @Override
            public void onRequestSuccess(AnalyticsConfiguration[] analyticsConfigurations) {

                // Replaces any earlier list. Provider values not handled by the switch add
                // nothing.
                analyticsProviders = new ArrayList<IMyITAnalytics>();

                for (AnalyticsConfiguration analyticsConfiguration : analyticsConfigurations) {
                    AnalyticsKey global = analyticsConfiguration.getGlobal();
                    AnalyticsKey customer = analyticsConfiguration.getCustomer();

                    switch (analyticsConfiguration.getProvider()) {
                        case mixpanel:
                            if (global != null) {
                                // The key id serves as the Mixpanel project token.
                                analyticsProviders.add(new MixpanelAnalytics(context, global.getId()));
                            }
                            if (customer != null) {
                                analyticsProviders.add(new MixpanelAnalytics(context, customer.getId()));
                            }
                            mCustomerId = analyticsConfiguration.getName();
                            break;
                        case amplitude:
                            if (global != null) {
                                // The key name is used as the Amplitude instance name, so each key
                                // can have its own client.
                                analyticsProviders.add(new AmplitudeAnalytics(app, context, global.getName(), global.getId()));
                            }
                            if (customer != null) {
                                analyticsProviders.add(new AmplitudeAnalytics(app, context, customer.getName(), customer.getId()));
                            }
                            break;
                    }
                }

                // Drains events that were queued before the configuration arrived.
                logEventsForAllProviders();
            }
        });
    }

    public static MyITGroupAnalytics getInstance(Application app, Context context) {
        if (groupAnalytics == null) {
            // The application context is stored so the singleton does not keep an Activity alive.
            // Arguments of later calls are ignored.
            groupAnalytics = new MyITGroupAnalytics(app, context.getApplicationContext());
        }

        return groupAnalytics;
    }

    @Override
    public void logEvent(String event) {
        eventQueue.add(new AnalyticsEvent(event, null));
        logEventsForAllProviders();
    }

    @Override
    public void logEvent(String event, Map<String, Object> properties) {
        // Mutates the caller's map in place, and the queue keeps a reference to that same map.
        sanitizeValues(properties);
        eventQueue.add(new AnalyticsEvent(event, properties));
        logEventsForAllProviders();
    }

    @Override
    public void flush() {
        // Before the configuration loads this does nothing, and queued events are not pushed out.
        if (analyticsProviders != null) {
            for (IMyITAnalytics provider : analyticsProviders) {
                provider.flush();
            }
        }
    }

    /**
     * Null values become "N/A" and enum values become their toString() text, so each value can be
     * written to JSON. Replacing an existing key's value is not a structural change for a HashMap,
     * so putting while iterating keySet does not throw there.
     */
    private void sanitizeValues(Map<String, Object> map) {
        if (map != null) {
            for (String key : map.keySet()) {
                //verify that all values are not null and can be serialized to the server side
                if (map.get(key) == null) {
                    map.put(key, "N/A");
                } else {
                    //If it's an enum, it can't be written to JSONObject.  Convert to string
                    if (map.get(key).getClass().isEnum()) {
                        map.put(key, map.get(key).toString());
                    }
                }
            }
        }
    }

    public void reset() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // The next getInstance builds a fresh instance and fetches the configuration again. Events
        // still queued here stay with the dropped instance.
        groupAnalytics = null;
        analyticsProviders = null;
    }

    public void setAnonymousId(String userId) {
        // Only stored. It reaches Mixpanel at the next setSuperProperties, which runs on the next
        // event send attempt.
        mAnonymousId = userId;
    }

    public void queResetSuperProperties() {
        mResetSuperProperties = true;
    }

    public void clearSuperProperties() {

        // Until the configuration has loaded there is nothing to clear, so the request stays queued.
        if (analyticsProviders == null) {
            return;
        }
        for (IMyITAnalytics analyticsProvider : analyticsProviders) {
            // Only Mixpanel providers carry super properties.
            if (analyticsProvider instanceof MixpanelAnalytics) {
                ((MixpanelAnalytics) analyticsProvider).clearSuperProperties();
            }
        }

        mResetSuperProperties = false;
    }

    /**
     * Returns the super properties of the last Mixpanel provider that has a non-empty set. Returns
     * null when there is no such provider, for example with Amplitude only.
     */
    private JSONObject getSuperProperties() {
        JSONObject jsonObject = null;
        if (analyticsProviders != null) {
            for (IMyITAnalytics analyticsProvider : analyticsProviders) {
                if (analyticsProvider instanceof MixpanelAnalytics) {
                    JSONObject jsonObject1 = ((MixpanelAnalytics) analyticsProvider).getSuperProperties();
                    if (jsonObject1 != null) {
                        if (jsonObject1.length() > 0) {
                            jsonObject = jsonObject1;
                        }
                    }
                }
            }
        }
        return jsonObject;
    }

    public void setSuperProperties() {

        context.getSharedPreferences("DigitalWorkplace", Context.MODE_PRIVATE);

        //Super properties are built from the feature settings, so they must be ready
        if (FeatureSettingsHelper.areFeaturesReady()) {

            // Clearing first drops keys registered for a previous user before the new set is
            // registered.
            if (mResetSuperProperties) {
                clearSuperProperties();
            }

            if (analyticsProviders != null && analyticsProviders.size() > 0) {
                for (IMyITAnalytics analyticsProvider : analyticsProviders) {
                    if (analyticsProvider instanceof MixpanelAnalytics) {
                        setAllSuperProperties((MixpanelAnalytics) analyticsProvider);
                    }
                }
            }
        }
    }

    /**
     * A null result counts as complete, so setups without Mixpanel super properties never block
     * sending. Otherwise all six keys must be present.
     */
    private boolean areSuperPropertiesAllSet() throws JSONException {
        //If no super properties object then none have been set
        JSONObject jsonObject = getSuperProperties();
        return jsonObject == null ||
                jsonObject != null && jsonObject.has(SUPER_PROPERTY_USER_ID) && jsonObject.has(SUPER_PROPERTY_CATALOG_ENABLED) &&
                        jsonObject.has(SUPER_PROPERTY_NEWS_FEED_ENABLED) && jsonObject.has(SUPER_PROPERTY_LANDING_PAGE) &&
                        jsonObject.has(SUPER_PROPERTY_SUPPORT_ENABLED) && jsonObject.has(SUPER_PROPERTY_CUSTOMER_ID);
    }

    private void setAllSuperProperties(MixpanelAnalytics mixPanelAnalytics) {
        boolean catalogEnabled = FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog");
        boolean newsFeedEnabled = FeatureSettingsHelper.isFeatureEnabled("Updates");
        boolean supportEnabled = FeatureSettingsHelper.isFeatureEnabled("Assistance");
        String featureLandingPage = FeatureSettingsHelper.getInitialLaunchFeature();
        // For example, a launch feature of "Assistance" is recorded as "Support".
        featureLandingPage = AnalyticsNameHelper.getAnalyticsLandingPageString(featureLandingPage);

        JSONObject superProps = new JSONObject();
        try {
            if (mAnonymousId != null) {
                // Identifying first makes Mixpanel's distinct id match the User ID property.
                mixPanelAnalytics.identify(mAnonymousId);
                superProps.put(SUPER_PROPERTY_USER_ID, mAnonymousId);
            }

            // org.json removes a key when put is given null. A null mCustomerId therefore leaves
            // Customer ID absent, and events stay queued.
            superProps.put(SUPER_PROPERTY_CUSTOMER_ID, mCustomerId);

            superProps.put(SUPER_PROPERTY_CATALOG_ENABLED, catalogEnabled);
            superProps.put(SUPER_PROPERTY_NEWS_FEED_ENABLED, newsFeedEnabled);
            superProps.put(SUPER_PROPERTY_SUPPORT_ENABLED, supportEnabled);
            superProps.put(SUPER_PROPERTY_LANDING_PAGE, featureLandingPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registered even if a put threw, so any keys added before the failure still apply.
        mixPanelAnalytics.registerSuperProperties(superProps);
    }

    private void logEventsForAllProviders() {
        if (analyticsProviders != null) {
            // Super properties are refreshed on every send attempt, picking up newly ready feature
            // settings or ids.
            setSuperProperties();

            try {
                if (areSuperPropertiesAllSet()) {
                    // Each event goes to every provider in list order before the next event is
                    // sent.
                    for (AnalyticsEvent analyticsEvent : eventQueue) {
                        for (IMyITAnalytics provider : analyticsProviders) {
                            if (analyticsEvent.getProperties() != null) {
                                provider.logEvent(analyticsEvent.getEvent(), analyticsEvent.getProperties());
                            } else {
                                provider.logEvent(analyticsEvent.getEvent());
                            }
                        }
                    }
                    eventQueue.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
