/*
 * Carries one fill instruction, naming a question id together with the raw value and display value
 * to put into it, as a Parcelable. The only way shown to build one is from a Parcel. The
 * constructor reads the three strings in the same order that writeToParcel writes them, and no
 * setters exist.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

/** Service request definition action execute object */
public class ServiceRequestDefinitionActionExecute implements Parcelable
{
    /** The question id */
    private String questionId;

    /** The answer value */
    private String value;

    /** The answer display value */
    private String displayValue;

    public ServiceRequestDefinitionActionExecute(Parcel source)
    {
        readFromParcel(source);
    }

    /** @return The question id */
    public String getQuestionId()
    {
        return questionId;
    }

    /** @return The answer value */
    public String getValue()
    {
        return value;
    }

    /** @return The answer display value */
    public String getDisplayValue()
    {
        return displayValue;
    }

    @Override
    public String toString()
    {
        // Shows the display value rather than the raw value. For example, id q1 with display value
        // Yes gives "Fill question [q1] with value [Yes]".
        return "Fill question [" + questionId + "] with value [" + displayValue + "]";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(questionId);
        dest.writeString(value);
        dest.writeString(displayValue);
    }

    /**
     * The read order must match writeToParcel exactly: questionId, value, displayValue.
     */
    private void readFromParcel(Parcel source)
    {
        questionId = source.readString();
        value = source.readString();
        displayValue = source.readString();
    }

    public static final Creator<ServiceRequestDefinitionActionExecute> CREATOR = new Creator<ServiceRequestDefinitionActionExecute>()
    {
        @Override
        public ServiceRequestDefinitionActionExecute createFromParcel(Parcel source)
        {
            return new ServiceRequestDefinitionActionExecute(source);
        }

        @Override
        public ServiceRequestDefinitionActionExecute[] newArray(int size)
        {
            return new ServiceRequestDefinitionActionExecute[size];
        }
    };
}
