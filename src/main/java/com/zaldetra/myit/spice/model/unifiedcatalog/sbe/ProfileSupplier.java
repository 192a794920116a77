/*
 * Carries a supplier's id and name between Android components as a Parcel. Its only constructor is
 * the Parcel one, which reads the two strings in the same order writeToParcel writes them.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileSupplier implements Parcelable {

    private String id;
    private String name;

    public ProfileSupplier(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<ProfileSupplier> CREATOR = new Parcelable.Creator<ProfileSupplier>() {

        @Override
        public ProfileSupplier createFromParcel(Parcel source) {
            return new ProfileSupplier(source);
        }

        @Override
        public ProfileSupplier[] newArray(int size) {
            return new ProfileSupplier[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
