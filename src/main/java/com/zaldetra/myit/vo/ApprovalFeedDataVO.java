/*
 * Mutable holder for an approval feed entry: its ids, its approval details, the flags that govern
 * rejecting and password entry, the status, and who the approver is acting as. The details are
 * stored as an array, but only the first element is exposed, so callers work with at most one
 * details object.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.data.model.approval.ApprovalDetails;

public class ApprovalFeedDataVO {
	
	private String id;
	private String sourceId;
	private String detailId;
	private String approvalId;
	/**
	 * Only element 0 is ever read back, through getApprovalDetails.
	 */
	private ApprovalDetails[] approvalDetails;
	private boolean rejectRequiresJustification;
	private boolean passwordRequired;
	private String status;
	private String actingAs;
	private String actingAsFullName;
	
	
	public String getActingAs() {
		return actingAs;
	}
	public void setActingAs(String actingAs) {
		this.actingAs = actingAs;
	}
	public String getActingAsFullName() {
		return actingAsFullName;
	}
	public void setActingAsFullName(String actingAsFullName) {
		this.actingAsFullName = actingAsFullName;
	}
	public String getDetailId() {
		return detailId;
	}
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	/**
	 * Returns null when the array is null or has length 0, and otherwise returns element 0.
	 * Example: with an array of three details objects, only the first one is returned and the
	 * other two are ignored.
	 */
	public ApprovalDetails getApprovalDetails() {
        if(approvalDetails==null || approvalDetails.length==0)
        {
            return null;
        }
        else
		    return approvalDetails[0];
	}
	/**
	 * Keeps the caller's array reference as given. To be readable through the getter, the details
	 * must be at index 0.
	 */
	public void setApprovalDetails(ApprovalDetails[] approvalDetails) {
		this.approvalDetails = approvalDetails;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getApprovalId() {
		return approvalId;
	}
	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isRejectRequiresJustification() {
		return rejectRequiresJustification;
	}
	public void setRejectRequiresJustification(boolean rejectRequiresJustification) {
		this.rejectRequiresJustification = rejectRequiresJustification;
	}
	public boolean isPasswordRequired() {
		return passwordRequired;
	}
	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	

}
