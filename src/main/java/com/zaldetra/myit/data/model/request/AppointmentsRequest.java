/*
 * Describes the MYIT_USER_APPOINTMENTS query, which asks for the Appointment attributes listed in
 * Attributes and carries one parameter that filters by user id.
 */
package com.zaldetra.myit.data.model.request;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","unchecked"})
public class AppointmentsRequest {
    public static final String QUERY_NAME = "MYIT_USER_APPOINTMENTS";
    private Attributes attributes = new Attributes();
    private String queryName = QUERY_NAME;
    private List<QueryParameters> queryParameters = new ArrayList<>();

    // Adds exactly one parameter, named userId, holding the given value. A null id is stored as it
    // is.
    public AppointmentsRequest(String userId) {
        queryParameters.add(new QueryParameters(userId));
    }

    public final static class Attributes {
        /**
         * Only the attribute names listed here are requested for each Appointment, so a new field
         * needs an entry.
         */
        private String[] Appointment = new String[]{
                "id", "appointmentScheduleId", "cancel", "incidentId", "userId",
                "modifiedDate", "tempCreateId", "getTime", "notes", "createDate",
                "date", "status"};
    }

    public static class QueryParameters {
        private final static String NAME = "userId";
        private String name = NAME; //keyName
        private String value;

        public QueryParameters(String value) {
            this.value = value;
        }
    }
}
