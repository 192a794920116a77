/*
 * Describes a contact-information query that requests the listed ContactInfo attributes, under
 * either the default query name or one the caller chooses.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class ContactInfoRequest {
    public static final String QUERY_NAME = "MYIT_CONTACT_INFO";
    public static final String QUERY_NAME_LOCKED_OUT = "MYIT_LOCKEDOUT_CONTACT_INFO";
    private String queryName;
    private Attributes attributes = new Attributes();

    public ContactInfoRequest() {
        queryName = QUERY_NAME;
    }

    // Takes any query name, such as QUERY_NAME_LOCKED_OUT, and stores it without checking it.
    public ContactInfoRequest(String queryName) {
        this.queryName = queryName;
    }

    public final static class Attributes {
        private String[] ContactInfo = new String[]{"id", "note", "contactType", "usageType", "url", "modifiedDate",
                "email", "name", "phone", "createDate"};
    }
}
