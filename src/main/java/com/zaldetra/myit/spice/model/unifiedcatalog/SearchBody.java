/*
 * Builds a search request payload from a query name, a Person attribute list and a list of
 * name/value query parameters.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import java.util.ArrayList;
import java.util.List;

public class SearchBody {
    public static class QueryParameters {
        String name;
        String value;

        public QueryParameters(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Attributes {
        List<String> Person;

        /**
         * Puts loginId first, then the three extra values in argument order, giving a four-element
         * list.
         */
        public Attributes(String loginId, String dummyAttr1, String dummyAttr2, String dummyAttr3) {
            Person = new ArrayList<>();
            Person.add(loginId);
            Person.add(dummyAttr1);
            Person.add(dummyAttr2);
            Person.add(dummyAttr3);
        }

        public Attributes(List<String> list) {
            Person = list;
        }


    }

    String queryName;
    Attributes attributes;
    List<QueryParameters> queryParameters;

    /**
     * Starts a new list holding only the one given parameter. A null parameter still becomes a
     * one-element list.
     */
    public SearchBody(String queryName, Attributes attributes, QueryParameters queryParameter) {
        this.queryName = queryName;
        this.attributes = attributes;
        queryParameters = new ArrayList<>();
        queryParameters.add(queryParameter);
    }

}
