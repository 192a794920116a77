/*
 * Read mostly holder for a change summary: id, description, status code and name, requester names
 * and urgency. The status code is its only setter.
 */
package com.zaldetra.myit.vo;

public class ChangeDetailsVO {
	
	private String id;
	private String changeDescription;
	private int requestStatus;
	private String requestStatusName;
	private String requesterFirstName;
	private String requesterLastName;
	private int urgency;

	public int getUrgency() {
		return urgency;
	}
	
	/**
	 * Changes only the numeric code read by getStatusCode. requestStatusName is left as it was, so
	 * the code and the name can disagree after this call.
	 */
	public void setStatus(int status) {
		this.requestStatus = status;
	}
	
	public int getStatusCode(){
		return requestStatus;
	}

	public String getStatusName(){
		return requestStatusName;
	}
	
	public String getDescription() {
		return changeDescription;
	}

	public String getRequesterFirstName() {
		return requesterFirstName;
	}

	public String getRequesterLastName() {
		return requesterLastName;
	}
	
}
