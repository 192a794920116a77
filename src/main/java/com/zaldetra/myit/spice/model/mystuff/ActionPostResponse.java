/*
 * Parcelable result of posting an action, made of a message, a modified date stored as a long, and
 * a StatusEnumType. The fields have getters but no setters. CREATOR rebuilds an instance by
 * reading the fields in the order writeToParcel writes them.
 */
package com.zaldetra.myit.spice.model.mystuff;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionPostResponse implements Parcelable {

    private String message;
    private long modifiedDate;
    private StatusEnumType type;

    /**
     * Reads a string, then a long, then the serializable enum, matching writeToParcel. Any other
     * order misreads the Parcel.
     */
    protected ActionPostResponse(Parcel in) {
        message = in.readString();
        modifiedDate = in.readLong();
        type = (StatusEnumType) in.readSerializable();
    }

    public String getMessage() {
        return message;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public StatusEnumType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeLong(modifiedDate);
        // The enum is written as a Serializable, and a null type is read back as null.
        dest.writeSerializable(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionPostResponse> CREATOR = new Creator<ActionPostResponse>() {
        @Override
        public ActionPostResponse createFromParcel(Parcel in) {
            return new ActionPostResponse(in);
        }

        @Override
        public ActionPostResponse[] newArray(int size) {
            return new ActionPostResponse[size];
        }
    };
}
