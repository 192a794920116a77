/*
 * Analytics event for log-in and log-out that carries no extra properties. Its name comes from the
 * EventTypeEnum constant passed to the constructor.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import java.util.Map;

public class AuthenticationEvent extends BaseEvent {

    public AuthenticationEvent(Enum eventTypeEnum) {
        super(eventTypeEnum);
    }

    @Override
    public String getEventName() {
        // The cast requires the constructor argument to be this class's EventTypeEnum; any other
        // enum type throws ClassCastException here.
        return ((EventTypeEnum) mEventTypeEnum).getEventName();
    }


    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }


    public enum EventTypeEnum {

        LOG_IN("Log in"),
        LOG_OUT("Log out");


        private String eventName;

        EventTypeEnum(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

    }
}
