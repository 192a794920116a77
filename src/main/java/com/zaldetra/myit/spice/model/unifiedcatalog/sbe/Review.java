/*
 * Holds a user's review of one service and moves it between Android components as a Parcel.
 * CREATOR hands the Parcel to the protected constructor, which must read the fields in
 * writeToParcel's order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's review of a service. Parcel layout: id, serviceId, title, content.
 */
public class Review implements Parcelable {

    private String id;
    private String serviceId;
    private String title;
    private String content;

    /**
     * Builds a review to send, leaving id null; because writeToParcel writes id first as a null
     * string, the Parcel constructor restores it as null too.
     */
    public Review(String serviceId, String title, String content) {
        this.serviceId = serviceId;
        this.title = title;
        this.content = content;
    }

    /**
     * These four readString calls must stay in step with the four writeString calls below, so a
     * new field has to be added at the same position on both sides.
     */
    protected Review(Parcel in) {
        id = in.readString();
        serviceId = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serviceId);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
