/*
 * Extra data for QUICK_LINK catalog items: a URL and a category name, parceled after ExtData's
 * entitled byte. Its only constructor is private and reads a Parcel, so CREATOR is the public way
 * to build one from a parcel.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickLinkExtData extends ExtData {

    private QuickLinkExtData(Parcel in) {
        super(in);
        // The order url, then categoryName, is the same order writeToParcel uses after the base
        // byte.
        url = in.readString();
        categoryName = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(categoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QuickLinkExtData> CREATOR = new Parcelable.Creator<QuickLinkExtData>() {
        @Override
        public QuickLinkExtData createFromParcel(Parcel source) {
            return new QuickLinkExtData(source);
        }

        @Override
        public QuickLinkExtData[] newArray(int size) {
            return new QuickLinkExtData[size];
        }
    };

    private String url;
    private String categoryName;
}
