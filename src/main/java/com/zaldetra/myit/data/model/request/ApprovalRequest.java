/*
 * Describes the MYIT_MY_APPROVALS query and lists the attribute names it requests for two entity
 * types.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class ApprovalRequest {
    public static final String QUERY_NAME = "MYIT_MY_APPROVALS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    public final static class Attributes {
        /**
         * Approval records and ApprovalProcess records each get their own attribute list under a
         * key that matches the field name.
         */
        private String[] Approval = new String[]{"id", "detailId", "requestor", "approvers", "summary",
                "createDate", "modifiedDate", "dueSoonDate", "actionDate", "actionDateOrder", "priority",
                "priorityOrder", "status", "phase", "sourceId", "justification", "application",
                "rejectedByOthers", "processName", "actingAs", "providerSourceName"};
        private String[] ApprovalProcess = new String[]{"id", "createDate", "modifiedDate",
                "name", "rejectRequiresJustification", "canReassign"};
    }
}
