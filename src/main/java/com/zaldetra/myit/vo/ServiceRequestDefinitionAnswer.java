/*
 * Holds the answer to one question: the question id, a numeric type, display text, the raw value
 * as an Object, a last processed value and a confidential flag. The fields can be set through the
 * constructors and setters or restored from a Parcel. writeToParcel and readFromParcel both use
 * the order questionId, type, displayValue, value, flag.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service request answer object
 */
public class ServiceRequestDefinitionAnswer implements Parcelable {
    // id property of selected ServiceRequestDefinitionQuestions
    private String questionId;
    private int type;
    private String displayValue;
    /**
     * Untyped. ServiceRequestDefinition's completeness check casts it to String for text questions
     * and compares it with "-", "+" and "" for range-choice questions.
     */
    private Object value;
    private Object lastValue;

    private boolean isConfidential;

    public ServiceRequestDefinitionAnswer() {

    }

    public ServiceRequestDefinitionAnswer(String questionId, int type) {
        this.questionId = questionId;
        this.type = type;
    }

    public ServiceRequestDefinitionAnswer(String questionId, int type, String displayValue, String value) {
        this.questionId = questionId;
        this.type = type;
        this.displayValue = displayValue;
        this.value = value;
    }

    public ServiceRequestDefinitionAnswer(Parcel source) {
        readFromParcel(source);
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** @return The last processed value */
    public Object getLastValue() {
        return lastValue;
    }

    /** @param lastValue Last processed value */
    public void setLastValue(Object lastValue) {
        this.lastValue = lastValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeInt(type);
        dest.writeString(displayValue);
        // Parcel.writeValue records the value's runtime type so that readValue can rebuild it, and
        // it throws at runtime for types Parcel cannot write.
        dest.writeValue(value);
        // The flag travels as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isConfidential ? 1 : 0);
    }

    private void readFromParcel(Parcel source) {
        questionId = source.readString();
        type = source.readInt();
        displayValue = source.readString();
        value = source.readValue(Object.class.getClassLoader());
        isConfidential = source.readInt() == 1;
    }

    public void setIsConfidential(boolean isConfidential) {
        this.isConfidential = isConfidential;
    }

    public boolean isConfidential() {
        return isConfidential;
    }

    public static final Creator<ServiceRequestDefinitionAnswer> CREATOR = new Creator<ServiceRequestDefinitionAnswer>() {
        @Override
        public ServiceRequestDefinitionAnswer createFromParcel(Parcel source) {
            return new ServiceRequestDefinitionAnswer(source);
        }

        @Override
        public ServiceRequestDefinitionAnswer[] newArray(int size) {
            return new ServiceRequestDefinitionAnswer[size];
        }
    };
}
