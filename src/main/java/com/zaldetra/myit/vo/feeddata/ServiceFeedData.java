/*
 * Captures the feed ID, application ID and status of a service feed entry from an already parsed
 * JSON object. Each is read with a null default, so an absent key leaves only that field null.
 */
package com.zaldetra.myit.vo.feeddata;

import org.json.JSONObject;

public class ServiceFeedData implements FeedData {

	private final String feedId;
	private final String applicationId;
	private final String status;

	public ServiceFeedData(JSONObject jo) throws IllegalArgumentException {
		final String feedIdJsonElSchemaName = "feedId";
		final String applicationIdJsonElSchemaName = "applicationId";
		final String statusJsonElSchemaName = "status";
		feedId = jo.optString(feedIdJsonElSchemaName, null);
		applicationId = jo.optString(applicationIdJsonElSchemaName, null);
		status = jo.optString(statusJsonElSchemaName, null);
	}

	public String getFeedId() {
		return feedId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getStatus() {
		return status;
	}

}
