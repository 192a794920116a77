/*
 * Represents a time slot with a start time, a free flag and a time-zone offset, and parcels these
 * after the BaseItem fields. The read order and the write order must match, with the superclass
 * part first.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Slot extends BaseItem implements Parcelable {
    private long startTime;
    private boolean isFree;
    private int timeZoneOffset;

    /**
     * Private, so slots come only from CREATOR. The byte read back counts as free when it is
     * nonzero.
     */
    private Slot(Parcel in) {
        super(in);
        startTime = in.readLong();
        isFree = in.readByte() != 0;
        timeZoneOffset = in.readInt();
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(startTime);
        // The flag is stored as a single byte, 1 or 0, which is what the constructor reads back.
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeInt(timeZoneOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }
}
