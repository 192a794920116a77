/*
 * Holds the title, content and rating of a review timeline item. TimelineItemFeedDataMapping
 * parses it from the item's feedData string with Gson, and it moves between Android components as
 * a Parcelable.
 */
package com.zaldetra.myit.spice.model.timeline.feeddata;

import android.os.Parcel;

/**
 * A representation of an SBE review item on the request details timeline page.
 */
public class SbeReviewFeedData implements TimelineFeedData {

    private String title;
    private String content;
    private float rating;

    /**
     * Gson uses this no-argument constructor when parsing, then fills the private fields.
     */
    public SbeReviewFeedData() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of title, content, rating must match the read order in the Parcel
        // constructor; changing one side without the other misreads every field.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeFloat(rating);
    }

    protected SbeReviewFeedData(Parcel in) {
        title = in.readString();
        content = in.readString();
        rating = in.readFloat();
    }

    public static final Creator<SbeReviewFeedData> CREATOR = new Creator<SbeReviewFeedData>() {
        @Override
        public SbeReviewFeedData createFromParcel(Parcel in) {
            return new SbeReviewFeedData(in);
        }

        @Override
        public SbeReviewFeedData[] newArray(int size) {
            return new SbeReviewFeedData[size];
        }
    };

}
