/*
 * Pairs a list of request records with a separate total count and parcels both. totalSize is
 * stored apart from data, so it can differ from the list's size.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MySbeRequests implements Parcelable {

    private int totalSize;
    private List<MySbeRequestData> data;

    public MySbeRequests() {
    }

    protected MySbeRequests(Parcel in) {
        totalSize = in.readInt();
        // A fresh list is filled by readList, which needs MySbeRequestData's class loader to
        // rebuild each element.
        data = new ArrayList<>();
        in.readList(data, MySbeRequestData.class.getClassLoader());
    }

    public static final Creator<MySbeRequests> CREATOR = new Creator<MySbeRequests>() {
        @Override
        public MySbeRequests createFromParcel(Parcel in) {
            return new MySbeRequests(in);
        }

        @Override
        public MySbeRequests[] newArray(int size) {
            return new MySbeRequests[size];
        }
    };

    public int getTotalSize() {
        return totalSize;
    }

    public List<MySbeRequestData> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalSize);
        dest.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
