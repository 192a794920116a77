/*
 * Pairs a media type with its URL for a carousel entry and passes the pair between components as a
 * Parcel. The enum is written with writeSerializable and read back with readSerializable and a
 * cast, and the URL follows it, so both sides must keep the type-then-url order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image or a video of a profile's carousel.
 */
public class Media implements Parcelable {

    public enum MediaType {
        IMAGE, VIDEO
    }

    private MediaType type;
    private String url;

    /**
     * Builds an entry directly in code, outside of parceling.
     */
    public Media(MediaType type, String url) {
        this.type = type;
        this.url = url;
    }

    protected Media(Parcel in) {
        type = (MediaType) in.readSerializable();
        url = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
