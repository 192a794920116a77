/*
 * Holds the location of a microblog post, read from the location key of its JSON as either a
 * parsed object or raw text. A missing key leaves location null; so does a parse error, which is
 * only printed.
 */
package com.zaldetra.myit.vo.feeddata;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedData implements FeedData {

	private String location;

	public PostFeedData(String message) {
		final String locationJsonElSchemaName = "location";
		try {
			JSONObject postFeedDataJsonObject = new JSONObject(message);
			location = postFeedDataJsonObject
					.optString(locationJsonElSchemaName, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public PostFeedData(JSONObject jo) throws IllegalArgumentException {
		final String locationJsonElSchemaName = "location";
		location = jo.optString(locationJsonElSchemaName, null);
	}

	public String getLocation() {
		return location;
	}

}
