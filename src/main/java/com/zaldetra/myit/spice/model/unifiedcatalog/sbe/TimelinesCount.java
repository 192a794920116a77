/*
 * Holds an immutable pair of review and post counts, set once in the constructor and readable
 * through the public final fields or the getters.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

public class TimelinesCount {

    public final int mReviewCount;
    public final int mPostCount;

    public TimelinesCount(int reviewCount, int postCount) {
        mReviewCount = reviewCount;
        mPostCount = postCount;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public int getPostCount() {
        return mPostCount;
    }
}
