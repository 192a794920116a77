/*
 * Carries usage counts for a date (used and remaining) together with a time-zone offset and an
 * appointment schedule id. The Parcel constructor and writeToParcel exchange the date, the offset
 * and both counts in one fixed order, after the BaseItem part.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SlotUsage extends BaseItem implements Parcelable {
    private long date;
    private int timeZoneOffset;
    private int used;
    private int remaining;
    private String appointmentScheduleId;

    /**
     * The read order must mirror writeToParcel: the long date first, then the int offset, used and
     * remaining. A long read where an int was written would shift every later value.
     */
    protected SlotUsage(Parcel in) {
        super(in);
        date = in.readLong();
        timeZoneOffset = in.readInt();
        used = in.readInt();
        remaining = in.readInt();
    }

    public static final Creator<SlotUsage> CREATOR = new Creator<SlotUsage>() {
        @Override
        public SlotUsage createFromParcel(Parcel in) {
            return new SlotUsage(in);
        }

        @Override
        public SlotUsage[] newArray(int size) {
            return new SlotUsage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(date);
        dest.writeInt(timeZoneOffset);
        dest.writeInt(used);
        dest.writeInt(remaining);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDate() {
        return date;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public int getUsed() {
        return used;
    }

    public int getRemaining() {
        return remaining;
    }

    public String getAppointmentScheduleId() {
        return appointmentScheduleId;
    }
}
