/*
 * Read-only holder for a service request's details from a data source: who requested it and for
 * whom, status, urgency, dates, turnaround and cost. It declares no constructors or setters, so
 * any field not populated reads as null, 0 or false.
 */
package com.zaldetra.myit.vo;

/**
 * VO class that holds Service Request data.
 */
public class ServiceRequestDataSourceVO {
    private String srdDescription;
    private String lastModifiedBy;
    private long modifiedDate;
    private String requestedByLoginId;
    private String requestedByFirstName;
    private String requestedByLastName;
    private String requestedForLoginId;
    private String requestedForFirstName;
    private String requestedForLastName;
    private String requestedForEmail;
    private String requestedForPhone;
    private String requestedForCompany;
    private String id;
    private long createDate;
    private String summary;
    private int status;
    private String requestId;
    /**
     * Paired with turnaroundTimeUnits, which gives this amount's unit as an int code.
     */
    private long turnaroundTime;
    private int turnaroundTimeUnits;
    /**
     * Numeric urgency code; RequestUrgency.getRequestUrgencyByCode maps it to a level, e.g. 2000
     * gives HIGH and an unknown code gives WRONG_CODE.
     */
    private int urgency;
    private int quantity;
    private boolean needsAttention;
    private boolean cancel;
    private String srdId;
    /**
     * Dates are plain longs, so an unfilled date reads as 0 rather than null.
     */
    private long completionDate;
    private long expectedDate;
    private long dateRequired;
    private String imageUrl;
    /**
     * costValue and costCurrencyCode hold the cost as raw fields, separate from the CostVO in
     * cost; costValue is boxed and may be null.
     */
    private Double costValue;
    private String costCurrencyCode;
    private CostVO cost;
    /**
     * Boxed so an absent value can be told from zero; getCostFractionDigits hides that difference.
     */
    private Integer costFractionDigits;

    public String getCostCurrencyCode() {
        return costCurrencyCode;
    }

    public Double getCostValue() {
        return costValue;
    }

    public boolean isNeedsAttention() {
        return needsAttention;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getRequestedForEmail() {
        return requestedForEmail;
    }

    public long getCompletionDate() {
        return completionDate;
    }

    public long getExpectedDate() {
        return expectedDate;
    }

    public String getRequestedForLoginId() {
        return requestedForLoginId;
    }

    public long getDateRequired() {
        return dateRequired;
    }

    public int getUrgency() {
        return urgency;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getTurnaroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getSummary() {
        return summary;
    }

    public String getRequestedByLoginId() {
        return requestedByLoginId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRequestedForLastName() {
        return requestedForLastName;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getSrdId() {
        return srdId;
    }

    public String getSrdDescription() {
        return srdDescription;
    }

    public String getRequestedForFirstName() {
        return requestedForFirstName;
    }

    public String getRequestedByLastName() {
        return requestedByLastName;
    }

    public String getRequestedForCompany() {
        return requestedForCompany;
    }

    public String getRequestedForPhone() {
        return requestedForPhone;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getRequestedByFirstName() {
        return requestedByFirstName;
    }

    public int getStatus() {
        return status;
    }

    public long getTurnaroundTime() {
        return turnaroundTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CostVO getCost() {
        return cost;
    }

    /**
     * Returns 0 when the field was never filled, e.g. null gives 0 and 2 gives 2; unboxing a null
     * Integer directly would throw.
     */
    public int getCostFractionDigits() {
        return costFractionDigits == null ? 0 : costFractionDigits;
    }
}
