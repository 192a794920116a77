/*
 * Common getter-only view of a feed item, implemented by ApprovalFeedData and, as the factory's
 * assignment shows, by RequestFeedData, so callers can show requests and approvals through one set
 * of getters.
 */
package com.zaldetra.myit.vo.feeddata;

import com.zaldetra.myit.data.model.approval.ApprovalDetails;

import java.util.List;

public interface FeedDataInterface {

    boolean isSbe();

    boolean sbImported();

    String getApprovalStatus();

    /**
     * ApprovalFeedData returns -1 here when no expected date is available.
     */
    long getExpectedDate();

    String getFeedId();

    int getStatusCode();

    String getPriority();

    String getStatusName();

    String getTitle();

    String getMyStuffName();

    String getRequestId();

    String getOrderId();

    String getOrderDesc();

    boolean getNeedsAttention();

    String getCostSchedule();

    double getRecurringCostValue();

    long getQuantity();

    long getCreateDate();

    long getTurnAroundTime();

    int getTurnAroundTimeUnits();

    /**
     * Boxed, so an implementation may return null, unlike the primitive getRecurringCostValue.
     */
    Double getCostValue();

    String getCostCurrencyCode();

    /**
     * ApprovalFeedData returns -1 here.
     */
    int getCostFractionDigits();

    String getStatusReason();

    String getImageUrl();

    int getUrgency();

    String getSrdId();

    String getBundleName();

    String getApplication();

    String getApprovalId();

    /**
     * ApprovalFeedData forwards the parsed approval's ApprovalSourceType.
     */
    ApprovalSourceType getApprovalType();

    /**
     * @return true if approval details are present
     */
    boolean hasApproval();

    List<ApprovalDetails> getApprovalDetails();

    String getDisplayId();
    String getFreeLabelText();

    String getActingAs();
    String getActingAsFullName();

    String getRequestor();
    String getRequestorFullName();
}
