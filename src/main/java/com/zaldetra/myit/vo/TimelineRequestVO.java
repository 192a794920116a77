/*
 * Holds the fields of one request shown on a timeline: cost, status, dates, turnaround, approvals
 * and available actions. Only canRequestAgain, myStuffItemName, orderDesc and status have setters
 * in this class, and no other field has a setter here. Several getter names (getStatusCode,
 * getTurnAroundTimeUnits, getNeedsAttention, isSbe) match those of FeedDataInterface, although the
 * class does not implement it.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.data.model.approval.ApprovalDetails;

import java.util.List;

public class TimelineRequestVO {

    private String applicationId;
    private List<ApprovalDetails> approvalDetails;
    private List<String> availableActions;
    private String bundleName;
    /**
     * Primitive, so it is false until setCanRequestAgain is called; needsAttention and sbe are
     * primitives with no setter here, so they keep their default unless set some other way.
     */
    private boolean canRequestAgain;
    private String costCurrencyCode;
    /**
     * Boxed Integer, so it stays null when no value was given, unlike
     * FeedDataInterface.getCostFractionDigits, which returns an int.
     */
    private Integer costFractionDigits;
    private String costSchedule;
    /**
     * Boxed and may be null, while recurringCostValue below is a primitive that reads 0.0 when
     * unset.
     */
    private Double costValue;
    /**
     * Both dates in this class are plain longs, so an unset date reads as 0, not null.
     */
    private long createDate;
    private String displayId;
    private String entryId;
    private long expectedDate;
    private String externalId;
    private String externalSource;
    private String feedId;
    private String freeLabelText;
    private String imageUrl;
    private String myStuffItemName;
    private boolean needsAttention;
    private String orderDesc;
    private String orderId;
    private String priority;
    private String providerSourceName;
    private long quantity;
    private double recurringCostValue;
    private String requestId;
    private boolean sbe;
    private String srdDescription;
    private String srdId;
    /**
     * Numeric status, read through getStatusCode and written by setStatus; statusName is a
     * separate field and is not derived from it.
     */
    private int status;
    private String statusName;
    private String statusReason;
    private String title;
    private long turnaroundTime;
    private int turnaroundTimeUnits;
    private int urgency;

    public boolean isCanRequestAgain() {
        return canRequestAgain;
    }

    public void setCanRequestAgain(boolean canRequestAgain) {
        this.canRequestAgain = canRequestAgain;
    }

    public String getMyStuffItemName() {
        return myStuffItemName;
    }

    public void setMyStuffItemName(String myStuffItemName) {
        this.myStuffItemName = myStuffItemName;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalSource() {
        return externalSource;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getCostSchedule() {
        return costSchedule;
    }

    public double getRecurringCostValue() {
        return recurringCostValue;
    }

    public long getExpectedDate() {
        return expectedDate;
    }

    public int getStatusCode() {
        return status;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getPriority() {
        return priority;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTitle() {
        return title;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFeedId() {
        return feedId;
    }

    public long getTurnaroundTime() {
        return turnaroundTime;
    }

    /**
     * Returns turnaroundTimeUnits under a name with a capital A, the spelling FeedDataInterface
     * also uses.
     */
    public int getTurnAroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public Double getCostValue() {
        return costValue;
    }

    public String getCostCurrencyCode() {
        return costCurrencyCode;
    }

    public Integer getCostFractionDigits() {
        return costFractionDigits;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getSrdId() {
        return srdId;
    }

    public int getUrgency() {
        return urgency;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this object's
     * approval details.
     */
    public List<ApprovalDetails> getApprovalDetails() {
        return approvalDetails;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getCreateDate() {
        return createDate;
    }

    public boolean getNeedsAttention() {
        return needsAttention;
    }

    public boolean isSbe() {
        return sbe;
    }

    public String getDisplayId() {
        return displayId;
    }

    /**
     * Also returns the held list itself, so changes by the caller show up here.
     */
    public List<String> getAvailableActions() {
        return availableActions;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }
}
