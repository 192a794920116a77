/*
 * Carries a person search for the OBO_PERSON_SEARCH query. The constructor wraps the caller's text
 * as the only searchText parameter and attaches a fixed list of Person attributes to return.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class OBOPersonSearchRequest {

    private static final String QUERY_NAME = "OBO_PERSON_SEARCH";
    private static final String SEARCH_TEXT = "searchText";

    private String queryName = QUERY_NAME;
    /**
     * Typed to String values, unlike the raw pair lists used by the other requests here.
     */
    private List<QueryParametersPair<String>> queryParameters = new ArrayList<>();

    private Attributes attributes;

    public OBOPersonSearchRequest(String searchText) {
        queryParameters.add(new QueryParametersPair<>(SEARCH_TEXT, searchText));
        this.attributes = new Attributes();
    }

    @SuppressWarnings("unused")
    private static class Attributes {

        private String[] Person = {"userId", "lastName", "firstName", "email", "phone", "mailStation"};

    }
}
