/*
 * Holds one choice of a question as a data value and a display value, and moves it between
 * components as a Parcel. writeToParcel writes dataValue then displayValue, and the Parcel
 * constructor that CREATOR calls reads them back in that order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a question: the value sent as the answer and the text shown for it.
 */
public class Options implements Parcelable {

    private String dataValue;
    private String displayValue;

    /**
     * Swapping these two reads would show the data value as the choice's text.
     */
    protected Options(Parcel in) {
        dataValue = in.readString();
        displayValue = in.readString();
    }

    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel in) {
            return new Options(in);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataValue);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
