/*
 * Feed item kinds produced from type codes by parseFeedObjectType and used to choose a parser.
 */
package com.zaldetra.myit.vo.feeddata;

public enum FeedObjectType {
    MICROBLOG, APPOINTMENT, UNKNOWN, REQUEST, BROADCAST, SERVICE, CHECKOUT, CHECKIN, APPROVALS,
    APPROVAL_NOTIFICATION, RESERVATION, CLOUD_SERVICES_REQUEST, FeedObjectType,
    REQUEST_NEED_ATTENTION, SURVEY, APPROVAL_DELEGATION_NOTIFICATION
}
