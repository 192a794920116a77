/*
 * Maps one approval notification feed item, with fields for the approval, for service requests,
 * for changes and for request costs. It is filled from outside, since the class has no setters
 * except for the item name. Its getters expose the raw values. toApprovalFeedDataVO copies a
 * subset of them into the approval-feed shape used by ApprovalFeedDataVO, wrapping a single
 * ApprovalDetails built here.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.data.model.approval.ApprovalDetails;

public class ApprovalNotificationFeedDataVO {
    private String feedId;
    private String approvalId;
    private String externalSource;
    private String application;
    private String orderDesc;
    private String approvalPriority;
    private String approvalStatus;
    private String myStuffItemName;
    private String providerSourceName;
    /**
     * Nested cost object holding a numeric value and a currency string. It stays null when no cost
     * is supplied.
     */
    private SRCost srCost;
    private String srdId;
    private String srdTitle;
    private String srdDescription;
    private String srRequestId;
    private String requestorLoginId;
    private String requestorFullName;
    private String justification;
    private boolean rejectRequiresJustification;
    private long changeCreateDate;
    private String changeDescription;
    private String srId;
    private String changeId;
    private String displayId;
    private String freeLabelText;
    private String orderId;
    private boolean passwordRequired;
    /**
     * The cost amounts are boxed Doubles, so their getters can return null when no value was set.
     * Callers must check before unboxing.
     */
    private Double sbCostValue;
    private Double sbRecurringCostValue;
    private String sbCostSchedule;
    private String sbCostCurrencyCode;
    private String sbRequestTitle;
    private String sbRequestId;
    private String sbRequestDescription;
    private int quantity;
    private long expectedDate;
    private long turnaroundTime;
    /**
     * Kept as a plain int code beside turnaroundTime. This class does not interpret it.
     */
    private int turnaroundTimeUnits;
    /**
     * The only acting-as field here. No login id counterpart exists, so the conversion below
     * cannot fill actingAs.
     */
    private String actingAsFullName;

    public String getDisplayId() {
        return this.displayId;
    }

    public String getMyStuffItemName(){
        return this.myStuffItemName;
    }

    public void setMyStuffItemName(String myStuffItemName){
        this.myStuffItemName = myStuffItemName;
    }

    public String getProviderSourceName(){
        return this.providerSourceName;
    }

    /**
     * Returns the same field as getFreeLabelText, which means the two getters can never differ.
     */
    public String getFreeTextLabel(){
        return this.freeLabelText;
    }

    public Double getSbCostValue(){
        return this.sbCostValue;
    }

    public Double getSbRecurringCostValue(){
        return this.sbRecurringCostValue;
    }

    public String getSbRequestTitle(){
        return this.sbRequestTitle;
    }

    public String getSbCostCurrencyCode(){
        return this.sbCostCurrencyCode;
    }

    public String getSbRequestDescription(){
        return this.sbRequestDescription;
    }

    public String getSbCostSchedule(){
        return this.sbCostSchedule;
    }

    public String getSbRequestId(){
        return this.sbRequestId;
    }

    public long getExpectedDate(){
        return this.expectedDate;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public long getTurnaroundTime(){
        return this.turnaroundTime;
    }

    public int getTurnaroundTimeUnits(){
        return this.turnaroundTimeUnits;
    }

    public String getSrdDescription() {
        return srdDescription;
    }

    public String getSrdTitle() {
        return srdTitle;
    }

    public String getRequestorLoginId() {
        return requestorLoginId;
    }

    public String getRequestorFullName() {
        return requestorFullName;
    }

    public String getSrRequestId() {
        return srRequestId;
    }

    public String getSrId() {
        return srId;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public String getApplication() {
        return application;
    }

    public String getApprovalPriority() {
        return approvalPriority;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getFeedId() {
        return feedId;
    }

    public SRCost getSrCost() {
        return srCost;
    }

    public String getSrdId() {
        return srdId;
    }

    public String getJustification() {
        return this.justification;
    }

    /**
     * Follows the get prefix rather than is, unlike isPasswordRequired. This flag is not carried
     * over by toApprovalFeedDataVO.
     */
    public boolean getRejectRequiresJustification() {
        return this.rejectRequiresJustification;
    }

    public long getChangeCreateDate() {
        return this.changeCreateDate;
    }

    public String getChangeDescription() {
        return this.changeDescription;
    }

    public String getChangeId() {
        return this.changeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }

    public String getExternalSource() {
        return this.externalSource;
    }

    public String getActingAsFullName() {
        return actingAsFullName;
    }

    /**
     * Plain holder for a cost value and its currency string. It has no setters, so it is filled
     * from outside.
     */
    public static class SRCost {
        private double value;
        private String currency;

        public double getValue() {
            return value;
        }

        public String getCurrency() {
            return currency;
        }
    }
	
	/**
	 * Creates a fresh ApprovalDetails with the approval id, priority and status, and with
	 * externalSource as its source id. It adds an empty SignatureTimelineVO and an application
	 * looked up through valueOfSafe. It then builds a new ApprovalFeedDataVO from the id fields,
	 * the password flag and the acting-as name. srdId becomes the detail id. Status, sourceId,
	 * actingAs and rejectRequiresJustification stay at their defaults on the result. Each call
	 * builds new objects, so later changes to one result do not affect another.
	 */
	public ApprovalFeedDataVO toApprovalFeedDataVO(){
        ApprovalDetails approvalDetails = new ApprovalDetails();
        approvalDetails.setApprovalId(approvalId);
        approvalDetails.setPriority(approvalPriority);
        approvalDetails.setStatus(approvalStatus);
        approvalDetails.setSourceId(externalSource);
        approvalDetails.setSignature(new SignatureTimelineVO());
        approvalDetails.setApplication(ApprovalApplication.valueOfSafe(application));

        ApprovalFeedDataVO convertedVO = new ApprovalFeedDataVO();
        convertedVO.setApprovalId(approvalId);
        convertedVO.setId(feedId);
        convertedVO.setDetailId(srdId);
        convertedVO.setPasswordRequired(passwordRequired);
        convertedVO.setActingAsFullName(actingAsFullName);

        // The details are wrapped in a one-element array so that
        // ApprovalFeedDataVO.getApprovalDetails returns them from index 0.
        convertedVO.setApprovalDetails(new ApprovalDetails[]{approvalDetails});
		return convertedVO;
	}
}
