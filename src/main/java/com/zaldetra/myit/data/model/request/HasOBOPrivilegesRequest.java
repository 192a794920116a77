/*
 * Describes the HAS_OBO_PRIVILEGES query, which asks only for the hasOBOPrivileges attribute of
 * Person.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class HasOBOPrivilegesRequest {
    public static final String QUERY_NAME = "HAS_OBO_PRIVILEGES";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    public final static class Attributes {
        private String[] Person = new String[]{"hasOBOPrivileges"};
    }
}
