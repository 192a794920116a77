/*
 * Holds a broadcast feed item whose five String fields are copied from a JSONObject once, in the
 * constructor, and are then only read.
 */
package com.zaldetra.myit.vo.feeddata;

import org.json.JSONObject;

public class BroadcastFeedData implements FeedData {

    private final String feedId;
    private final String applicationId;
    private final String url;
    private final String msg;
    private final String status;

    /**
     * Each key missing from the JSON leaves its field null because of the null fallback; these opt
     * calls throw nothing, but a null json throws NullPointerException.
     */
    public BroadcastFeedData(JSONObject json) throws IllegalArgumentException {
        feedId = json.optString("feedId", null);
        applicationId = json.optString("applicationId", null);
        url = json.optString("url", null);
        msg = json.optString("msg", null);
        status = json.optString("status", null);
    }

    public String getFeedId() {
        return feedId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

}
