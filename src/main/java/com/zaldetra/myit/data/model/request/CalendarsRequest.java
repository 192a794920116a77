/*
 * Describes the MYIT_ALL_APPOINTMENT_SCHEDULES query, requesting the listed AppointmentSchedule
 * attributes and filtering on the enabled flag through one fixed parameter.
 */
package com.zaldetra.myit.data.model.request;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "unchecked"})
public class CalendarsRequest {
    public static final String QUERY_NAME = "MYIT_ALL_APPOINTMENT_SCHEDULES";
    private Attributes attributes = new Attributes();
    private String queryName = QUERY_NAME;
    private List<QueryParameters> queryParameters = new ArrayList<>();

    // Always adds a single parameter with name enabled and value true, so callers cannot ask for
    // disabled schedules through this class.
    public CalendarsRequest() {
        queryParameters.add(new QueryParameters());
    }

    public final static class Attributes {
        private String[] AppointmentSchedule = new String[]{
                "id", "defaultLocation", "timeZone", "meetingLength", "startOfDay",
                "enabled", "timeZoneOffset", "modifiedDate", "getTime", "slotInterval",
                "tempCreateId", "scheduleInAdvanceLimit", "endOfDay", "name", "includeWeekends",
                "scheduleInAdvanceMinimum", "createDate", "locationId"};
    }

    public static class QueryParameters {
        private final static String NAME = "enabled";
        private String name = NAME; //keyName
        /**
         * This is fixed at true and has no setter.
         */
        private boolean value = true;
    }
}
