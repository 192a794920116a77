/*
 * Carries the details of one service request for display: identifiers, status, priority, cost,
 * turnaround and expected date, order and quantity, and the names of who requested it and for
 * whom. Fields are read through getters, and only status, myStuffItemName and myStuffItemId have
 * setters in this class.
 */
package com.zaldetra.myit.vo;

/**
 * Service Request Details Value Object class
 *
 */
public class ServiceRequestDetailsVO {
    private String requestId;
    private String srdId;
    private String srdDescription;
    private String displayId;
    private String priority;
    private String applicationId;
    private String statusName;
    private int status;
    private String costCurrencyCode;
    /**
     * Boxed, so it can be null, whereas recurringCostValue is a primitive that reads 0.0 by
     * default; unboxing getCostValue() into a double throws NullPointerException when it is null.
     */
    private Double costValue;
    private String costSchedule;

    private double recurringCostValue;
    private String title;
    private String feedId;
    private boolean needsAttention;

    private long expectedDate;   // long timestamp
    /**
     * Stored as an int but returned by getTurnaroundTime as a long through widening;
     * turnaroundTimeUnits is a separate int that its getter returns unchanged.
     */
    private int turnaroundTime;
    private int turnaroundTimeUnits;

    private String orderId;
    private int quantity;
    private String orderDesc;
    private String providerSourceName;
    private String freeLabelText;

    private int urgency;
    private String myStuffItemName;
    private String myStuffItemId;

    private String requestedByPersonLastName;
    private String requestedByPersonFirstName;
    private String requestedForPersonLastName;
    private String requestedForPersonFirstName;
    private String bundleName;
    private String externalSource;

    /**
     * Stored without being applied to costValue; getCostValue returns the raw value regardless of
     * this count.
     */
    private int costFractionDigits;
    private boolean cancel;

    public String getMyStuffItemName() {
        return myStuffItemName;
    }

    public void setMyStuffItemName(String myStuffItemName) {
        this.myStuffItemName = myStuffItemName;
    }

    public String getMyStuffItemId() {
        return myStuffItemId;
    }

    public void setMyStuffItemId(String myStuffItemId) {
        this.myStuffItemId = myStuffItemId;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getDisplayId() {
        return displayId;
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

    public long getTurnaroundTime() {
        return turnaroundTime;
    }

    public int getTurnaroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getSrdId() {
        return srdId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public int getUrgency() {
        return urgency;
    }

    public Double getCostValue() {
        return costValue;
    }

    public String getCostCurrencyCode() {
        return costCurrencyCode;
    }

    public String getFeedId() {
        return feedId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The status code can be changed on an existing object, but statusName is not updated with it,
     * so the two may disagree after this call.
     */
    public void setStatus(int status) {
        this.status = status;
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

    /**
     * Returns the needsAttention field, though the getter drops the s and uses get rather than is,
     * so anything looking the accessor up by name must use getNeedAttention.
     */
    public boolean getNeedAttention() {
        return needsAttention;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Exposes srdDescription; there is no getter named getSrdDescription.
     */
    public String getDescription() {
        return srdDescription;
    }

    public String getRequestedForPersonFirstName() {
        return requestedForPersonFirstName;
    }

    public String getRequestedForPersonLastName() {
        return requestedForPersonLastName;
    }

    public String getRequestedByPersonFirstName() {
        return requestedByPersonFirstName;
    }

    public String getRequestedByPersonLastName() {
        return requestedByPersonLastName;
    }

    public int getCostFractionDigits() {
        return costFractionDigits;
    }

    public String getExternalSource() {
        return this.externalSource;
    }

}
