/*
 * Contract for analytics events: an event name and property map.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import java.util.Map;

public interface AnalyticsEvent {

    String getEventName();
    Map<String, Object> getProperties();
}
