/*
 * Holds the fields of one service request's detail record and exposes them through getters. Only
 * excerpt, bundleId and bundleName have setters, so the other private fields can only be filled by
 * code that writes private fields directly. availableActions links this class to
 * ServiceBrokerRequestActions: supportsComment looks in that list for the COMMENT action name, and
 * ServiceBrokerRequestActions.fromJson can build the same kind of list.
 */
package com.zaldetra.myit.spice.model.requestdetails;

import java.util.List;

/**
 * Access the Request Detail JSON data structure.
 */
public class ServiceBrokerRequest {

    private static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String TIME_ONLY_FORMAT = "HH:mm:ss";

    private String id;
    private String myStuffItemId;
    private String myStuffItemName;
    private String title;
    private String description;
    private String imageUrl;
    private String providerSourceName;
    private String serviceId;
    /**
     * The four time values are plain longs with no conversion in this class, and a field that is
     * never assigned keeps Java's default of 0.
     */
    private long createDate;
    private long modifiedDate;
    private long completeTime;
    private long expectedDate;
    private String subStatus;
    /**
     * status is a numeric code and subStatus is a separate string; the getters return both as
     * stored, with no mapping between them.
     */
    private int status;
    private String statusReason;
    private int quantity;
    /**
     * turnaroundTime and turnaroundTimeUnits are returned raw, and the unit code is not
     * interpreted here, so the two only make sense when read together.
     */
    private int turnaroundTime;
    private int turnaroundTimeUnits;
    private String requestedByLoginId;
    private String requestedByFirstName;
    private String requestedByLastName;
    private String requestedForLoginId;
    private String requestedForEmail;
    private String requestedForFirstName;
    private String requestedForLastName;
    private String requestedForCompany;
    private String requestedForPhone;
    private boolean passwordRequired;
    private String costType;
    private String freeLabelText;
    /**
     * Costs are doubles kept beside a currency code and a schedule string; no rounding or currency
     * handling happens in this class.
     */
    private double costValue;
    private double recurringCostValue;
    private String costCurrencyCode;
    private String costSchedule;

    private String bundleId;
    private String orderId;

    /**
     * Can be null when no actions were supplied; supportsComment allows for that, but
     * getAvailableActions passes the null on.
     */
    private List<String> availableActions;
    private String orderDesc;
    private String bundleName;

    private boolean canRequestAgain;
    private String excerpt;

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getMyStuffItemId() {
        return myStuffItemId;
    }

    public String getMyStuffItemName() {
        return myStuffItemName;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public double getRecurringCostValue() {
        return recurringCostValue;
    }

    public boolean isCanRequestAgain() {
        return canRequestAgain;
    }

    public long getExpectedDate() {
        return expectedDate;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getBundleId(){
        return bundleId;
    }

    public String getOrderId(){
        return orderId;
    }

    public void setBundleId(String bundleId){
        this.bundleId = bundleId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName){
        this.bundleName = bundleName;
    }

    public double getCostValue() {
        return costValue;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderDesc(){
        return orderDesc;
    }

    public String getRequestedForEmail() {
        return requestedForEmail;
    }

    public String getTitle() {
        return title;
    }

    public String getRequestedForLoginId() {
        return requestedForLoginId;
    }

    public String getCostType() {
        return costType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCostSchedule() {
        return costSchedule;
    }

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public long getCreateDate() {
        return createDate;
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

    public long getCompleteTime() {
        return completeTime;
    }

    public String getRequestedForFirstName() {
        return requestedForFirstName;
    }

    public String getCostCurrencyCode() {
        return costCurrencyCode;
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

    public String getStatusReason() {
        return statusReason;
    }

    public int getTurnaroundTime() {
        return turnaroundTime;
    }

    public int getTurnaroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * Returns the held list itself, so a change made through it changes this request's actions,
     * and the result can be null.
     */
    public List<String> getAvailableActions() {
        return availableActions;
    }

    /**
     * True only when the list exists and holds an element equal to COMMENT, compared
     * case-sensitively by equals; for example, ["CANCEL_REQUEST"] gives false, and a null list
     * also gives false rather than throwing.
     */
    public boolean supportsComment() {
        return availableActions != null && availableActions.contains(ServiceBrokerRequestActions.COMMENT);
    }
}
