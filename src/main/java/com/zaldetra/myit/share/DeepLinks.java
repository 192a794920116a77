package com.zaldetra.myit.share;

/**
 * Each value string equals the constant's own name, so getValue() matches name(). Renaming a
 * constant without its string would make them differ.
 */
public enum DeepLinks {

	/**
	 * For share RKM content item
	 */
	RKM("RKM"),

	/**
	 * For share SRD content item
	 */
	SRD("SRD"),

	/**
	 * For share section
	 */
	CATALOG_SECTION("CATALOG_SECTION"),

	/**
	 * For share category
	 */
	CATALOG_CATEGORY("CATALOG_CATEGORY"),
	SB_PROFILE("SB_PROFILE"),
	SRD_CATEGORY("SRD_CATEGORY"),
	SR_COMMENT("SR_COMMENT"),

	/**
	 * For share Service Request content item
	 */
	SERVICE_REQUEST("SERVICE_REQUEST"),
	SERVICE("SERVICE"),
	ACTIVITY_ITEM("ACTIVITY_ITEM"),
	APPOINTMENT("APPOINTMENT");

	private String mValue;

	private DeepLinks(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
