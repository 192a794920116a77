/*
 * Extra data for HOW_TO catalog items: a URL, a category name and an isServerUrl flag, parceled
 * after ExtData's entitled byte.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

public class HowToExtData extends ExtData {

    private HowToExtData(Parcel in) {
        super(in);
        url = in.readString();
        categoryName = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, and any nonzero value reads back
        // as true.
        isServerUrl = in.readInt() != 0;
    }

    public String getUrl() {
        return url;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isServerUrl () {
        return isServerUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first puts ExtData's byte ahead of this class's fields, matching the
        // constructor's super(in) call.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(categoryName);
        dest.writeInt(isServerUrl ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HowToExtData> CREATOR = new Parcelable.Creator<HowToExtData>() {
        @Override
        public HowToExtData createFromParcel(Parcel source) {
            return new HowToExtData(source);
        }

        @Override
        public HowToExtData[] newArray(int size) {
            return new HowToExtData[size];
        }
    };

    private String url;
    private String categoryName;
    private boolean isServerUrl;
}
