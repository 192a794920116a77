/*
 * Carries a category id and name on top of the ExtData base fields, written to a Parcel after the
 * base class part and read back in the same order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for SRM catalog extended data.
 */
public class SrmExtData extends ExtData {
    private String categoryId;
	private String categoryName;

    /**
     * Private, so within this class instances come only through CREATOR. The reads must stay in
     * writeToParcel's order.
     */
    private SrmExtData(Parcel in) {
        super(in);
        this.categoryId = in.readString();
        this.categoryName = in.readString();
    }

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() { return categoryName; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(categoryId);
	    dest.writeString(categoryName);

    }

    public static final Creator<SrmExtData> CREATOR = new Creator<SrmExtData>() {
        public SrmExtData createFromParcel(Parcel source) {
            return new SrmExtData(source);
        }

        public SrmExtData[] newArray(int size) {
            return new SrmExtData[size];
        }
    };
}
