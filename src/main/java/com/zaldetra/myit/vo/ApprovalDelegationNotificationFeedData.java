/*
 * Carries the payload of an approval delegation feed item: the login delegating, the person acted
 * on behalf of, the start and end of the delegation and its status. Instances are created only by
 * the static JSON factory, since the class has no setters.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.vo.feeddata.FeedData;
import com.google.gson.Gson;

public class ApprovalDelegationNotificationFeedData implements FeedData {
    private String feedId;
    private String loginId;
    private String onBehalfOf;
    private String onBehalfOfFirstName;
    private String onBehalfOfLastName;
    private long startDate;
    private long endDate;
    private ApprovalDelegationNotification.DelegationStatus delegationStatus;

    /**
     * Gson matches JSON keys to field names by reflection. Keys that are absent leave null for
     * strings, 0 for the dates and null for the status. The status value must match an enum
     * constant name such as CREATED; Gson maps unrecognised values to null.
     */
    public static ApprovalDelegationNotificationFeedData fromJson(String json){
        return new Gson().fromJson(json, ApprovalDelegationNotificationFeedData.class);
    }

    public String getFeedId() {
        return feedId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getOnBehalfOf() {
        return onBehalfOf;
    }

    public String getOnBehalfOfFirstName() {
        return onBehalfOfFirstName;
    }

    public String getOnBehalfOfLastName() {
        return onBehalfOfLastName;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public ApprovalDelegationNotification.DelegationStatus getDelegationStatus() {
        return delegationStatus;
    }
}
