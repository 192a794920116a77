/*
 * Holds one service rating with its server id and passes it between components as a Parcel, with
 * CREATOR handing the Parcel to the protected constructor.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's rating of a service, from 0 to 1. Parcel layout: id, serviceId, rating.
 */
public class Rating implements Parcelable {

    private String id;
    private String serviceId;
    /**
     * Kept as a double from end to end, so a value such as 0.8 is written with writeDouble and
     * read back exactly as 0.8.
     */
    private double rating;

    /**
     * Builds a new rating to send, so id stays null; writeToParcel then writes a null string
     * first, and the Parcel constructor reads it back as null.
     */
    public Rating(String serviceId, double rating) {
        this.serviceId = serviceId;
        this.rating = rating;
    }

    protected Rating(Parcel in) {
        id = in.readString();
        serviceId = in.readString();
        rating = in.readDouble();
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public double getRating() {
        return rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serviceId);
        dest.writeDouble(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
