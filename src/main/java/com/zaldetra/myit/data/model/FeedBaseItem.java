/*
 * Adds a thumbnail reference and a like count on top of Like's fields and parcels them; FeedItem
 * builds on it. Like's part is written and read first through super, then these two values in the
 * same order on both sides.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields for Feed related models.
 */
public class FeedBaseItem extends Like implements Parcelable {
    public static final Creator<FeedBaseItem> CREATOR = new Creator<FeedBaseItem>() {
        @Override
        public FeedBaseItem createFromParcel(Parcel source) {
            return new FeedBaseItem(source);
        }

        @Override
        public FeedBaseItem[] newArray(int size) {
            return new FeedBaseItem[size];
        }
    };

    private String createdByThumbnail;
    private int likeCount;

    protected FeedBaseItem(Parcel in) {
        super(in);

        createdByThumbnail = in.readString();
        likeCount = in.readInt();
    }

    /**
     * A public no-argument constructor lets callers and subclasses such as FeedItem create an
     * empty item without a Parcel.
     */
    public FeedBaseItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(createdByThumbnail);
        dest.writeInt(likeCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters

    public String getCreatedByThumbnail() {
        return createdByThumbnail;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
