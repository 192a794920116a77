/*
 * Read-only pairing of a currency code with a numeric amount, filled from outside.
 */
package com.zaldetra.myit.vo;

public class CostVO {
	

	private String currencyCode;
	private double value;
	

	public String getCurrencyCode() {
		return currencyCode;
	}
	public double getValue() {
		return value;
	}
	
	

}
