package com.zaldetra.myit.vo;

/**
 * Name and value row of an asset's details list.
 */
public class AssetDetailItem {

	private final String name;
	private final String value;

	public AssetDetailItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
