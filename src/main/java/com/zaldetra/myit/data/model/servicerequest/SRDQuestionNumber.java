/*
 * Numeric question model that appends a minimum and maximum value, their labels and a default
 * value to the shared SRDQuestionDate parcel layout. Read and write follow the same order.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

public class SRDQuestionNumber extends SRDQuestionDate implements Parcelable {

    private String minLabel;

    private int maxValue;

    /**
     * Boxed so that an absent default can be null. getDefaultValue maps null to -1.
     */
    private Integer defaultValue;

    private String maxLabel;

    private int minValue;

    protected SRDQuestionNumber(Parcel in) {
        super(in);
        minLabel = in.readString();
        maxValue = in.readInt();
        // readInt autoboxes, so this field is never null after unparcelling. A null default was
        // written as -1, so it comes back as -1.
        defaultValue = in.readInt();
        maxLabel = in.readString();
        minValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(minLabel);
        dest.writeInt(maxValue);
        // Writes through the getter, so a null default is written as -1 instead of being unboxed
        // directly. For example, a question with no default parcels as -1.
        dest.writeInt(getDefaultValue());
        dest.writeString(maxLabel);
        dest.writeInt(minValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SRDQuestionNumber> CREATOR = new Creator<SRDQuestionNumber>() {
        @Override
        public SRDQuestionNumber createFromParcel(Parcel in) {
            return new SRDQuestionNumber(in);
        }

        @Override
        public SRDQuestionNumber[] newArray(int size) {
            return new SRDQuestionNumber[size];
        }
    };

    public String getMinLabel() {
        return minLabel;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getDefaultValue() {
        return defaultValue == null ? -1 : defaultValue;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public int getMinValue() {
        return minValue;
    }
}
