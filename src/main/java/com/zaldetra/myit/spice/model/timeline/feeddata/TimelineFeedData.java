package com.zaldetra.myit.spice.model.timeline.feeddata;

import android.os.Parcelable;

/**
 * An interface that represents a type-specific feed element.
 *
 * For example {@link SbeReviewFeedData} is a POJO representations of the
 * {@code feedData} section in the feed element of type "sbe_review"
 *
 * @see com.zaldetra.myit.spice.model.timeline.feeddata.TimelineItemFeedDataMapping
 */
public interface TimelineFeedData extends Parcelable {
}
