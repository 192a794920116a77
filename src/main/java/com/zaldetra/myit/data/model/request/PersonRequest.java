/*
 * Requests the person with a given login id through the MYIT_PERSON_BY_LOGIN_ID query. It holds
 * one name/value parameter, built by its own QueryParameters class instead of the shared pair
 * type, plus a fixed list of Person attributes.
 */
package com.zaldetra.myit.data.model.request;

import java.util.ArrayList;
import java.util.List;

public class PersonRequest {
    public static final String QUERY_NAME = "MYIT_PERSON_BY_LOGIN_ID";

    private Attributes attributes = new Attributes();
    private String queryName = QUERY_NAME;
    private List<QueryParameters> queryParameters = new ArrayList<>();

    public PersonRequest(String loginId) {
        queryParameters.add(new QueryParameters(loginId));
    }

    public static final class Attributes {
        private String[] Person = {
                "id", "loginId", "lastName", "firstName", "fullName",
                "company", "email", "phone",
        };
    }

    public static class QueryParameters {
        private static final String NAME = "loginId";

        /**
         * The name is always loginId; only the value differs from one instance to the next.
         */
        private String name = NAME;
        private String value;

        public QueryParameters(String value) {
            this.value = value;
        }
    }
}
