/*
 * Defines the question attributes common to the question models in this package, along with the
 * Parcel round trip that the other question classes build on. Booleans travel as single bytes, 1
 * for true and 0 for false. The read order in the constructor and the write order in writeToParcel
 * must match field by field. A mismatch shifts every later value, including the subclass fields
 * that follow.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

/**
 * Common parcel layout for question types: the BaseItem fields, then the seven fields from
 * isRequired to isHidden (hasDate and hasTime are not parcelled). The Choice, Number and Text
 * subclasses append their own fields after these.
 */
public class SRDQuestionDate extends BaseItem implements Parcelable {

    private boolean isRequired;

    private String instructions;

    private boolean isReadOnly;

    private String confidentiality;

    private int format;

    private String label;

    private boolean isHidden;

    /**
     * Never assigned in this class, so it holds its default of false. Because it is not parcelled,
     * an unparcelled instance also reports false. hasTime behaves the same way.
     */
    private boolean hasDate;

    private boolean hasTime;

    /**
     * Reads the BaseItem portion through super, then the seven shared fields in the order
     * writeToParcel writes them. Any non-zero byte reads as true.
     */
    protected SRDQuestionDate(Parcel in) {
        super(in);
        isRequired = in.readByte() != 0;
        instructions = in.readString();
        isReadOnly = in.readByte() != 0;
        confidentiality = in.readString();
        format = in.readInt();
        label = in.readString();
        isHidden = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag is stored as one byte, 1 or 0, which matches the readByte() != 0 test in the
        // constructor.
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeString(instructions);
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeString(confidentiality);
        dest.writeInt(format);
        dest.writeString(label);
        dest.writeByte((byte) (isHidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a plain SRDQuestionDate only. The subclasses declare their own CREATOR, so
     * unparcelling through them yields the subclass together with its extra fields.
     */
    public static final Creator<SRDQuestionDate> CREATOR = new Creator<SRDQuestionDate>() {
        @Override
        public SRDQuestionDate createFromParcel(Parcel in) {
            return new SRDQuestionDate(in);
        }

        @Override
        public SRDQuestionDate[] newArray(int size) {
            return new SRDQuestionDate[size];
        }
    };

    public boolean isRequired() {
        return isRequired;
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public String getConfidentiality() {
        return confidentiality;
    }

    public int getFormat() {
        return format;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean hasDate() {
        return hasDate;
    }

    public boolean hasTime() {
        return hasTime;
    }
}
