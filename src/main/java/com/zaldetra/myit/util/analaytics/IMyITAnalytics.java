package com.zaldetra.myit.util.analaytics;

import java.util.Map;

/**
 * * This is the interface that needs to be implemented in order for android-specific
 * analytics providers to be included in the framework
 */
public interface IMyITAnalytics {
    /**
     * Log the event with the specified name
     * @param event The specified event name
     */
    public void logEvent(String event);

    /**
     * Log the event with the specified name and properties
     * @param event The specified event name
     * @param properties The specified properties
     */
    public void logEvent(String event, Map<String, Object> properties);

    /**
     * Flush the events to the analytics provider.  May be syncronous or asyncronous depending on impl.
     */
    public void flush();
}
