/*
 * Describes the FEATURES query, with one parameter that gives the last sync time.
 */
package com.zaldetra.myit.data.model.request;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","unchecked"})
public class FeatureSettingsRequest {
    public static final String QUERY_NAME = "FEATURES";
    private String queryName = QUERY_NAME;
    private List<QueryParameters> queryParameters = new ArrayList<>();

    // Adds one parameter named lastSyncTime that holds the given value, so each request carries
    // exactly one time.
    public FeatureSettingsRequest(long lastSyncTime) {
        queryParameters.add(new QueryParameters(lastSyncTime));
    }

    public static class QueryParameters {
        private final static String NAME = "lastSyncTime";
        private String name = NAME; //keyName
        private long value;

        public QueryParameters(long value) {
            this.value = value;
        }
    }
}
