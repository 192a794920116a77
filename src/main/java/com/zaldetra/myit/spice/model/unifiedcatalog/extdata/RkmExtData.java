/*
 * Extra data for RKM and HRCM_KA catalog items: a source, a description and two nullable counters,
 * parceled after ExtData's entitled byte.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

public class RkmExtData extends ExtData {

    private RkmExtData(Parcel in) {
        super(in);
        source = in.readString();
        description = in.readString();
        // readValue is used instead of readInt so that a null counter survives the round trip;
        // writeValue stores a type tag before each value, null included.
        useCount = (Integer) in.readValue(Integer.class.getClassLoader());
        notUsefulCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public Integer getNotUsefulCount() {
        return notUsefulCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(source);
        dest.writeString(description);
        // The counters must stay in the order useCount, then notUsefulCount, after the two
        // strings, to match the constructor.
        dest.writeValue(useCount);
        dest.writeValue(notUsefulCount);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RkmExtData> CREATOR = new Parcelable.Creator<RkmExtData>() {
        @Override
        public RkmExtData createFromParcel(Parcel source) {
            return new RkmExtData(source);
        }

        @Override
        public RkmExtData[] newArray(int size) {
            return new RkmExtData[size];
        }
    };

    private String source;
    private String description;
    private Integer useCount;
    private Integer notUsefulCount;
}
