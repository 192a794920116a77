/*
 * Read-only holder for an approver's login id and full name.
 */
package com.zaldetra.myit.vo;

public class ApproverVO {
    private String loginId;
    private String fullName;


	public String getLoginId() {
		return loginId;
	}
	public String getFullName() {
		return fullName;
	}
}
