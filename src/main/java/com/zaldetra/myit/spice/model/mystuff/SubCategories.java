/*
 * Holds a sub-category name and passes it between Android components as a Parcel, writing and
 * reading its single string through writeToParcel and the public Parcel constructor that CREATOR
 * calls.
 */
package com.zaldetra.myit.spice.model.mystuff;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sub-category of a My Stuff item; items are filtered by its name.
 */
public class SubCategories implements Parcelable {

    private String name;

    /**
     * Reads the one string that writeToParcel writes, and a null name comes back as null.
     */
    public SubCategories(Parcel in) {
        name = in.readString();
    }

    public static final Parcelable.Creator<SubCategories> CREATOR = new Parcelable.Creator<SubCategories>() {
        @Override
        public SubCategories createFromParcel(Parcel source) {
            return new SubCategories(source);
        }

        @Override
        public SubCategories[] newArray(int size) {
            return new SubCategories[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }

    public String getName() {
        return name;
    }
}
