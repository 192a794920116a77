/*
 * Records clicks in the navigation drawer for analytics. The event name comes from the
 * EventTypeEnum constant. For the My Activity entry and its sub-entries, populateDrawerProperties
 * adds a "Subitem" property that names which one was clicked.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import java.util.Map;

public class DrawerEvent extends BaseEvent {


    /**
     * Property key under which the clicked My Activity sub-entry is stored.
     */
    private final String SUB_ITEM = "Subitem";
    private static final String MY_ACTIVITY_CLICK_TEXT = "My Activity click";

    public DrawerEvent(Enum eventTypeEnum) {
        super(eventTypeEnum);

    }

    /**
     * Must be called explicitly after construction. Types without a case, such as CATALOG_CLICK,
     * leave the property map empty.
     */
    public void populateDrawerProperties() {
        EventTypeEnum eventTypeEnum = (EventTypeEnum) mEventTypeEnum;

        switch (eventTypeEnum) {
            case MY_ACTIVITY_CLICK:
                mProperties.put(SUB_ITEM, "My Activity");
                break;
            case POSTS_CLICK:
                mProperties.put(SUB_ITEM, "Posts");
                break;
            case REQUESTS_CLICK:
                mProperties.put(SUB_ITEM, "Requests");
                break;
            case APPOINTMENTS_CLICK:
                mProperties.put(SUB_ITEM, "Appointments");
                break;
            case RESERVATIONS_CLICK:
                mProperties.put(SUB_ITEM, "Reservations");
                break;
            case APPROVALS_CLICK:
                mProperties.put(SUB_ITEM, "Approvals");
                break;

        }
    }




   public enum EventTypeEnum {
        NEWS_FEED_CLICK ("News Feed click"),
        /**
         * This constant and the five after it share the event name "My Activity click", so the
         * Subitem property is what tells them apart; REQUESTS_CLICK, for example, yields Subitem
         * "Requests".
         */
        MY_ACTIVITY_CLICK (MY_ACTIVITY_CLICK_TEXT),
        POSTS_CLICK ("My Activity click"),
        REQUESTS_CLICK ("My Activity click"),
        APPOINTMENTS_CLICK ("My Activity click"),
        RESERVATIONS_CLICK ("My Activity click"),
        APPROVALS_CLICK ("My Activity click"),
        CATALOG_CLICK ("Catalog click"),
        MY_STUFF_CLICK ("My Stuff click"),
        LOCATION_CLICK ("Location click"),
        SUPPORT_CLICK ("Support click"),
        APPZONE_CLICK ("AppZone click"),
        SETTINGS_CLICK ("Settings click"),
        MESSAGES_CLICK ("Messages click"),
       ACTIVITY_NOTIFICATIONS_CLICK("Activity Notifications click");

        private String eventName;

        EventTypeEnum(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

    }


    @Override
    public String getEventName() {
        // Throws ClassCastException unless the constructor received DrawerEvent.EventTypeEnum.
        return ((EventTypeEnum) mEventTypeEnum).getEventName();
    }

    @Override
    public Map<String, Object> getProperties() {
       return mProperties ;
    }
}
