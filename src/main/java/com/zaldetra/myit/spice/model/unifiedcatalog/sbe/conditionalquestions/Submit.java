/*
 * Parcels as an empty object: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so CREATOR only recreates a blank instance.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's answer to a submitted questionnaire, kept on a cart item.
 */
public class Submit implements Parcelable {

    /**
     * Reads no data, matching the empty writeToParcel, so any field added here must be both
     * written and read.
     */
    protected Submit(Parcel in) {
    }

    public static final Creator<Submit> CREATOR = new Creator<Submit>() {
        @Override
        public Submit createFromParcel(Parcel in) {
            return new Submit(in);
        }

        @Override
        public Submit[] newArray(int size) {
            return new Submit[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
