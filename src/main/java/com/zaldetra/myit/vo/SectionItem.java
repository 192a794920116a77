package com.zaldetra.myit.vo;

/**
 * Header row of a sectioned list: only a title.
 */
public class SectionItem {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
