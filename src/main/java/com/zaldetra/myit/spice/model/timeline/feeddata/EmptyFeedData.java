package com.zaldetra.myit.spice.model.timeline.feeddata;

import android.os.Parcel;

/**
 * Feed data for feed object types that carry no type-specific data.
 *
 * Such data is parsed as {@link EmptyFeedData}, which holds nothing and writes
 * nothing to a parcel. Feed object types that do carry data should have their
 * own implementation of {@link TimelineFeedData}.
 *
 * @see com.zaldetra.myit.spice.model.timeline.feeddata.TimelineItemFeedDataMapping
 */
public class EmptyFeedData implements TimelineFeedData {

    /**
     * The mapping builds this via Gson for feed types without specific data.
     */
    public EmptyFeedData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes nothing, so the parcel constructor must read nothing. Otherwise TimelineItem's
     * fields after feedData would be misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // no-op
    }

    protected EmptyFeedData(Parcel in) {
    }

    public static final Creator<EmptyFeedData> CREATOR = new Creator<EmptyFeedData>() {
        @Override
        public EmptyFeedData createFromParcel(Parcel in) {
            return new EmptyFeedData(in);
        }

        @Override
        public EmptyFeedData[] newArray(int size) {
            return new EmptyFeedData[size];
        }
    };
}
