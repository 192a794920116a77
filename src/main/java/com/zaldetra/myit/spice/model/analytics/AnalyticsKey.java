package com.zaldetra.myit.spice.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key of one analytics project: its id (the token) and name. Parcel layout: id, name.
 */
public class AnalyticsKey implements Parcelable {

    private String id;
    private String name;

    protected AnalyticsKey(Parcel source) {
        id = source.readString();
        name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Creator<AnalyticsKey> CREATOR = new Creator<AnalyticsKey>() {
        @Override
        public AnalyticsKey createFromParcel(Parcel source) {
            return new AnalyticsKey(source);
        }

        @Override
        public AnalyticsKey[] newArray(int size) {
            return new AnalyticsKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
