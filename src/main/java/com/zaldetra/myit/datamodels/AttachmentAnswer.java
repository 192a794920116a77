/*
 * Holds an attachment answer as two string lists, one of display values and one of values, and
 * carries them between Android components through Parcelable.
 */
package com.zaldetra.myit.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttachmentAnswer implements Parcelable {

    /**
     * Getters and setters hand out and replace these references directly, so edits to a returned
     * list show up in this object and in anything parcelled later.
     */
    private List<String> displayValues;
    private List<String> values;

    public AttachmentAnswer(List<String> displayValues, List<String> values) {
        this.displayValues = displayValues;
        this.values = values;
    }

    /**
     * Reads the lists in the same order writeToParcel writes them; swapping either side would swap
     * display values with values.
     */
    protected AttachmentAnswer(Parcel in) {
        displayValues = in.createStringArrayList();
        values = in.createStringArrayList();
    }

    public static final Creator<AttachmentAnswer> CREATOR = new Creator<AttachmentAnswer>() {
        @Override
        public AttachmentAnswer createFromParcel(Parcel in) {
            return new AttachmentAnswer(in);
        }

        @Override
        public AttachmentAnswer[] newArray(int size) {
            return new AttachmentAnswer[size];
        }
    };

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getDisplayValues() {
        return displayValues;
    }

    public void setDisplayValues(List<String> displayValues) {
        this.displayValues = displayValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and comes back as null rather than as an empty
        // list.
        dest.writeStringList(displayValues);
        dest.writeStringList(values);
    }
}
