/*
 * Holds the body of a knowledge-article feedback post: a rank value and free-text details, which
 * Gson writes under the JSON keys "rank" and "details" through the annotations below.
 */
package com.zaldetra.myit.spice.request.knowledgearticle.feedback;

import com.zaldetra.myit.spice.model.knowledgearticle.FeedbackRange;
import com.google.gson.annotations.SerializedName;

public class ArticleFeedbackRequest {

    /**
     * JSON key names, kept as constants so the annotations and any other code that refers to these
     * keys use the same strings.
     */
    public class RestKeys {
        public static final String RANK = "rank";
        public static final String DETAILS = "details";
    }

    /**
     * The field name differs from the wire name, so this annotation is what makes Gson emit and
     * read "rank" and not "mFeedbackRange".
     */
    @SerializedName(RestKeys.RANK)
    private FeedbackRange mFeedbackRange;
    @SerializedName(RestKeys.DETAILS)
    private String mDetails;

    /**
     * The first argument becomes the rank and the second the details text; neither is checked for
     * null here.
     */
    public ArticleFeedbackRequest(FeedbackRange code, String message) {
        this.mFeedbackRange = code;
        this.mDetails = message;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        this.mDetails = details;
    }

    public FeedbackRange getFeedbackRange() {
        return mFeedbackRange;
    }

    public void setFeedbackRange(FeedbackRange feedbackRange) {
        this.mFeedbackRange = feedbackRange;
    }
}
