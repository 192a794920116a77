/*
 * Holds an error reply with a numeric code and several message texts, and parcels it between
 * Android components. Unlike the other models it has no parent class, so its Parcel stream holds
 * only its own six fields. The constructor and writeToParcel list them in the same order, even
 * though writeToParcel sits after the setters. The code and three of the messages can be changed
 * after creation, while message and error are read-only.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error model.
 */
public final class ErrorBody implements Parcelable {

    /**
     * The platform rebuilds instances through this CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<ErrorBody> CREATOR = new Creator<ErrorBody>() {
        @Override
        public ErrorBody createFromParcel(Parcel source) {
            return new ErrorBody(source);
        }

        @Override
        public ErrorBody[] newArray(int size) {
            return new ErrorBody[size];
        }
    };

    private int errorCode;
    private String defaultMessage;
    private String additionalMessage;
    private String detailedMessage;

    private String message;
    private String error;

    protected ErrorBody(Parcel in) {
        errorCode = in.readInt();
        defaultMessage = in.readString();
        additionalMessage = in.readString();
        detailedMessage = in.readString();
        message = in.readString();
        error = in.readString();
    }

    // Getters & Setters

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        this.detailedMessage = detailedMessage;
    }

    /**
     * Order must match the constructor exactly: the int code first, then the five strings in
     * declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(defaultMessage);
        dest.writeString(additionalMessage);
        dest.writeString(detailedMessage);
        dest.writeString(message);
        dest.writeString(error);
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
