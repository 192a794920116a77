/*
 * Holds a category's id and name and moves them between Android components as a Parcel, with
 * CREATOR rebuilding each instance through the Parcel constructor.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Catalog category of a profile; only its name is shown.
 */
public class Category implements Parcelable {

    private String id;
    private String name;

    /**
     * Reads id before name, the order writeToParcel writes them in; swapping either side would put
     * the id into the name.
     */
    public Category(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
    }

    public String getName() {
        return name;
    }
}
