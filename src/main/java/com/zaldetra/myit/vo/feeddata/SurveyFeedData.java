/*
 * Survey feed entry whose public fields Gson fills by matching JSON key names; absent keys leave
 * fields null.
 */
package com.zaldetra.myit.vo.feeddata;

import com.google.gson.Gson;

public class SurveyFeedData implements FeedData {
    public String feedId;
    public String requestTitle;
    public String question;
    public String requestId;
    public String imageUrl;

    static public SurveyFeedData fromJson(String json) {
        return new Gson().fromJson(json, SurveyFeedData.class);
    }
}
