/*
 * Parcelable status made of a message, a modified date stored as a long, and a StatusEnumType,
 * with a getter and a setter for each. It can be built from values, built empty, or rebuilt from a
 * Parcel through CREATOR.
 */
package com.zaldetra.myit.spice.model.mystuff;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Status implements Parcelable {

    private String message;
    private long modifiedDate;
    private StatusEnumType type;

    /**
     * Stores the three values as given, with no checks, so type may be null.
     */
    public Status(String message, long modifiedDate, StatusEnumType type) {
        this.message = message;
        this.modifiedDate = modifiedDate;
        this.type = type;
    }

    /**
     * Leaves message and type null and modifiedDate at zero.
     */
    public Status() {
        //no-op
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public StatusEnumType getType() {
        return type;
    }

    public void setType(StatusEnumType type) {
        this.type = type;
    }


    /**
     * Reads in writeToParcel's order: a string, then a long, then the serializable enum.
     */
    protected Status(Parcel in) {
        message = in.readString();
        modifiedDate = in.readLong();
        type = (StatusEnumType) in.readSerializable();
    }

    /**
     * Android finds this static field by name and delegates to the protected Parcel constructor.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeLong(modifiedDate);
        dest.writeSerializable(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
