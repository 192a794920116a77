/*
 * Shared base for analytics events, holding the event-type constant and a mutable property map
 * that subclasses fill and return.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent implements AnalyticsEvent {


    protected Enum mEventTypeEnum;
    protected Map<String, Object> mProperties = new HashMap<>();



    public BaseEvent(Enum eventTypeEnum) {
        this.mEventTypeEnum = eventTypeEnum;

    }


}
