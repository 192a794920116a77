/*
 * Holds the text of a microblog post, plus an optional feed id, location id and location name, and
 * implements Parcelable so it can be written to and read from an Android Parcel. Both public
 * constructors fix the type to microblog; the location fields are set afterwards through setters.
 * The parcel constructor and writeToParcel must read and write the five strings in the same order
 * (text, type, locationId, locationName, feedId), or values will land in the wrong fields.
 */
package com.zaldetra.myit.data.model.request;

import android.os.Parcel;
import android.os.Parcelable;

public class PostToFeedRequest implements Parcelable {

    private static final String TYPE = "microblog";
    private String type;
    private String text;
    private String locationId;
    private String feedId;
    private String locationName;

    public PostToFeedRequest(String text) {
        this.text = text;
        this.type = TYPE;
    }

    public PostToFeedRequest(String text, String feedId) {
        this.text = text;
        this.feedId = feedId;
        this.type = TYPE;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other swaps values
     * between fields.
     */
    protected PostToFeedRequest(Parcel in) {
        text = in.readString();
        type = in.readString();
        locationId = in.readString();
        locationName = in.readString();
        feedId = in.readString();
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getText() {
        return text;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcelled content holds only strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(feedId);
    }

    public static final Creator<PostToFeedRequest> CREATOR = new Creator<PostToFeedRequest>() {
        @Override
        public PostToFeedRequest createFromParcel(Parcel in) {
            return new PostToFeedRequest(in);
        }

        @Override
        public PostToFeedRequest[] newArray(int size) {
            return new PostToFeedRequest[size];
        }
    };
}
