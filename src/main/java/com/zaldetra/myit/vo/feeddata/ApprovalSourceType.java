/*
 * Kinds of approval source; ApprovalFeedData.getApprovalType returns one of these three values.
 */
package com.zaldetra.myit.vo.feeddata;

public enum  ApprovalSourceType {
    SERVICE_REQUEST,
    CHANGE_REQUEST,
    DEFAULT
}
