/*
 * Keeps the request list and status in final fields beside publicly writable ratings and reviews
 * fields. The constructor does not check its arguments, so any of the four may be null.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

/**
 * Wraps the submitted requests, the rating status and the ratings and reviews of a service.
 */

public class RatingsAndReviewsResult {

    public RatingsAndReviewsResult(MySbeRequests sbeRequests, Status status, Ratings ratings, Reviews reviews) {
        mSbeRequests = sbeRequests;
        mStatus = status;

        mRatings = ratings;
        mReviews = reviews;
    }



    public MySbeRequests getSbeRequests() {
        return mSbeRequests;
    }

    public Status getStatus() {
        return mStatus;
    }


    private final MySbeRequests mSbeRequests;
    private final Status mStatus;

    public Ratings mRatings;
    public Reviews mReviews;


    /**
     * The outcome code the builder of this result passes in.
     */
    public static enum Status {
        REQUEST_WAS_NOT_SUBMITTED,
        RATING_WAS_NOT_SUBMITTED,
        RATING_WAS_SUBMITTED,
    }
}
