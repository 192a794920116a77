/*
 * Text question model that appends a validation expression, a line count, a default string and a
 * character limit to the shared SRDQuestionDate parcel layout. The constructor and writeToParcel
 * handle these four fields in that same order.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

public class SRDQuestionText extends SRDQuestionDate implements Parcelable {

    private String validationExpression;

    private int numLines;

    private String defaultValue;

    private int maxChars;

    /**
     * Reads the shared question block through super first. The four text fields follow at fixed
     * positions, so reordering only one side shifts every later value.
     */
    protected SRDQuestionText(Parcel in) {
        super(in);
        validationExpression = in.readString();
        numLines = in.readInt();
        defaultValue = in.readString();
        maxChars = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(validationExpression);
        dest.writeInt(numLines);
        dest.writeString(defaultValue);
        dest.writeInt(maxChars);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a SRDQuestionText, including its text fields, when a parcel holds this
     * type.
     */
    public static final Creator<SRDQuestionText> CREATOR = new Creator<SRDQuestionText>() {
        @Override
        public SRDQuestionText createFromParcel(Parcel in) {
            return new SRDQuestionText(in);
        }

        @Override
        public SRDQuestionText[] newArray(int size) {
            return new SRDQuestionText[size];
        }
    };

    public String getValidationExpression() {
        return validationExpression;
    }

    public int getNumLines() {
        return numLines;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getMaxChars() {
        return maxChars;
    }
}
