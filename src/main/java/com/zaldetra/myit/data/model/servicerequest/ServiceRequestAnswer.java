package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains the information about answers to Service Request questions
 */
public class ServiceRequestAnswer implements Parcelable {
    /**
     * tempCreateId and order have no accessors here, but both are still carried through the
     * parcel. They must stay in both the read and the write, or every later field shifts.
     */
    private String tempCreateId;
    private String questionId;
    private boolean isConfidential;
    private int format;
    private String questionText;
    private boolean isHidden;
    private String srId;
    private String displayValue;
    private String id;
    private String value;
    private int order;

    /**
     * This is the only constructor, so instances are built from a Parcel through CREATOR. It reads
     * the eleven fields in the same order writeToParcel writes them, ending with order.
     */
    protected ServiceRequestAnswer(Parcel in) {
        this.tempCreateId = in.readString();
        this.questionId = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        this.isConfidential = in.readByte() != 0;
        this.format = in.readInt();
        this.questionText = in.readString();
        this.isHidden = in.readByte() != 0;
        this.srId = in.readString();
        this.displayValue = in.readString();
        this.id = in.readString();
        this.value = in.readString();
        this.order = in.readInt();
    }

    /**
     * Returns ID of question
     *
     * @return questionId ID of question
     */
    public String getQuestionId() {
        return questionId;
    }

    /**
     * Returns flag, which indicates, if question is confidential
     *
     * @return isConfidential flag, which indicates, if question is confidential
     */
    public boolean isConfidential() {
        return isConfidential;
    }

    /**
     * Returns format, in which question value needs to be processed
     *
     * @return format, in which question value needs to be processed
     */
    public int getFormat() {
        return format;
    }

    /**
     * Returns text of question
     *
     * @return text of question
     */
    public String getQuestionText() {
        return questionText;
    }

    /**
     * Returns flag, which indicates, if question is hidden
     *
     * @return isHidden flag, which indicates, if question is hidden
     */
    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Returns id of Service Request, to which question refers
     *
     * @return srId id of Service Request
     */
    public String getSrId() {
        return srId;
    }

    /**
     * Returns formatted value of answer to question
     *
     * @return formatted value of answer to question
     */
    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Returns unique ID of answer
     *
     * @return unique ID of answer
     */
    public String getId() {
        return id;
    }

    /**
     * Returns actual raw value of answer to question
     *
     * @return actual raw value of answer to question
     */
    public String getValue() {
        return value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tempCreateId);
        dest.writeString(this.questionId);
        // Each flag takes one byte, and the reader expects it exactly between questionId and
        // format.
        dest.writeByte((byte) (this.isConfidential ? 1 : 0));
        dest.writeInt(this.format);
        dest.writeString(this.questionText);
        dest.writeByte((byte) (this.isHidden ? 1 : 0));
        dest.writeString(this.srId);
        dest.writeString(this.displayValue);
        dest.writeString(this.id);
        dest.writeString(this.value);
        dest.writeInt(this.order);
    }

    public static final Parcelable.Creator<ServiceRequestAnswer> CREATOR = new Parcelable.Creator<ServiceRequestAnswer>() {
        @Override
        public ServiceRequestAnswer createFromParcel(Parcel source) {
            return new ServiceRequestAnswer(source);
        }

        @Override
        public ServiceRequestAnswer[] newArray(int size) {
            return new ServiceRequestAnswer[size];
        }
    };
}
