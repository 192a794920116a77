/*
 * Requests the SRD settings for a login id through the MYIT_SRD_SETTINGS query. The constructor
 * adds the login id as the only parameter, and Attributes lists the
 * ServiceRequestDefinitionSettings fields to return.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class SRDSettingsRequest {
    public static final String QUERY_NAME = "MYIT_SRD_SETTINGS";
    private static final String NAME = "loginId";

    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();
    private List<QueryParametersPair> queryParameters = new ArrayList<>();

    public SRDSettingsRequest(String loginId) {
        // The parameter name is loginId, and the value is passed on with no null check.
        queryParameters.add(new QueryParametersPair(NAME, loginId));
    }

    public static final class Attributes {
        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionSettings = {
                "id", "showIfNotSupportedOnMobileDevice", "defaultSRDId", "entitlementQual", "defaultRequestSRDId",
                "defaultIncidentSRDId", "createDate", "modifiedDate", "defaultServiceHealthSRDId", "providerSourceName"
        };
    }
}
