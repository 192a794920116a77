/*
 * Immutable category that holds only a name. It parcels by writing that single string, and the
 * Parcel constructor reads it back. Equality and hash use only the name, so a copy restored from a
 * Bundle equals the original, which indexOf in the controller relies on.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleCategory implements AbstractCategory {

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SimpleCategory> CREATOR = new Parcelable.Creator<SimpleCategory>() {
        @Override
        public SimpleCategory createFromParcel(Parcel source) {
            return new SimpleCategory(source);
        }

        @Override
        public SimpleCategory[] newArray(int size) {
            return new SimpleCategory[size];
        }
    };

    private final String mName;

    /**
     * A null name is rejected because equals and hashCode call methods on it; the Parcel
     * constructor does not check.
     */
    public SimpleCategory(String category) {
        if (category == null) {
            throw new NullPointerException("Mustn't be null");
        }
        mName = category;
    }

    public SimpleCategory(Parcel in) {
        mName = in.readString();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleCategory that = (SimpleCategory) o;

        if (!mName.equals(that.mName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }
}
