/*
 * Describes the named query for service availability actions. It combines the fixed QUERY_NAME, an
 * Attributes list of action fields and one loginId query parameter.
 */
package com.zaldetra.myit.data.model.request.servicerequest;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class ServiceActionsRequest {
    public static final String QUERY_NAME = "MYIT_ALL_SERVICE_AVAILABILITY_ACTIONS";
    private static final String LOGIN_ID = "loginId";

    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();
    /**
     * Starts empty and gets exactly one entry from the constructor. No other code shown adds to
     * it.
     */
    private List<QueryParametersPair> queryParameters = new ArrayList<>();

    public ServiceActionsRequest(String loginId) {
        // Stores the login id under the key "loginId". The value is passed through as given,
        // including null.
        queryParameters.add(new QueryParametersPair(LOGIN_ID, loginId));
    }

    /**
     * The private array has no accessors, so only reflection, as by a serializer, reads these
     * attribute names.
     */
    public static final class Attributes {
        private String[] ServiceAvailabilityAction = {
                "id",
                "name",
                "actionType",
                "actionValue",
                "tag",
                "createDate",
                "modifiedDate"
        };
    }
}
