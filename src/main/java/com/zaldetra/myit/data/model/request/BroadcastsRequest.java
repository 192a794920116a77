/*
 * Describes the MYIT_ALL_ACTIVE_USER_BROADCASTS query with no parameters. It requests the
 * BroadcastNotification attributes listed in Attributes, including read state and the start and
 * end dates.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class BroadcastsRequest {
    public static final String QUERY_NAME = "MYIT_ALL_ACTIVE_USER_BROADCASTS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    public final static class Attributes {
        private String[] BroadcastNotification = new String[]{"id", "groupList", "broadcastGroupType",
                "hasRead", "title", "isServerUrl", "url", "modifiedDate", "broadcastEndDate",
                "message", "broadcastStartDate", "createDate", "status"};
    }
}
