package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a CLM catalog item. It adds nothing to the base data; CLM items can't be
 * requested on the device.
 */
public class ClmExtData extends ExtData {

    private ClmExtData(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ClmExtData> CREATOR = new Parcelable.Creator<ClmExtData>() {
        @Override
        public ClmExtData createFromParcel(Parcel source) {
            return new ClmExtData(source);
        }

        @Override
        public ClmExtData[] newArray(int size) {
            return new ClmExtData[size];
        }
    };
}
