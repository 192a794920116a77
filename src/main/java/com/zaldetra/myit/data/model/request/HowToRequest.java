/*
 * Describes the MYIT_ALL_HOWTOS query, requesting the listed HowTo attributes and passing no
 * parameters.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class HowToRequest {
    public static final String QUERY_NAME = "MYIT_ALL_HOWTOS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    public final static class Attributes {
        private String[] HowTo = new String[]{"id", "includeInPickList", "name", "desc", "createDate", "keywords", "isServerURL", "source", "quickPickOrder", "modifiedDate"};
    }
}
