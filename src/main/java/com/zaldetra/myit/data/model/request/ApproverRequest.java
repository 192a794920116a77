/*
 * Describes the MYIT_APPROVERS_FOR_MY_DETAILS query, requesting the listed Approver attributes
 * with no parameters.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class ApproverRequest {
    public static final String QUERY_NAME = "MYIT_APPROVERS_FOR_MY_DETAILS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    public final static class Attributes {
        private String[] Approver = new String[]{"id", "detailId", "createDate", "modifiedDate", "name", "status", "justification"};
    }
}
