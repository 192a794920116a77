/*
 * Holds a single package-private login id and has no methods.
 */
package com.zaldetra.myit.vo;

public class ApproversDetailsVO {
	
	String loginId;
	 
}
