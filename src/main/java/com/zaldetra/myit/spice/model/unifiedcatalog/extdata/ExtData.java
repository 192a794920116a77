/*
 * Base Parcelable for per-item extra data, holding one nullable entitled flag. The subclasses here
 * call this Parcel constructor and super.writeToParcel before touching their own fields, so this
 * flag's byte leads their parcels.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtData implements Parcelable {

    public ExtData() {
    }

    public ExtData(Parcel in) {
        readFromParcel(in);
    }

    public boolean isEntitled() {
        // An absent flag counts as not entitled.
        if (entitled == null) return false;

        return entitled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null and false both become 0, so after a parcel round trip entitled is false and never
        // null.
        dest.writeByte((byte) (entitled == null ? 0 : (entitled ? 1 : 0)));
    }

    private void readFromParcel(Parcel source) {
        entitled = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtData> CREATOR = new Creator<ExtData>() {
        @Override
        public ExtData createFromParcel(Parcel source) {
            return new ExtData(source);
        }

        @Override
        public ExtData[] newArray(int size) {
            return new ExtData[size];
        }
    };

    private Boolean entitled;

}
