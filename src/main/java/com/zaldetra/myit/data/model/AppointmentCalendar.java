/*
 * Holds one appointment calendar's scheduling settings and moves them through Android parcels. It
 * extends BaseItem, which reads and writes its own part first. The protected Parcel constructor
 * then reads the twelve own fields in the same order that writeToParcel writes them. The
 * no-argument constructor and the setters let code build an instance field by field.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentCalendar extends BaseItem implements Parcelable {

    private int scheduleInAdvanceLimit;

    /**
     * Stored separately from timeZone; nothing here keeps the two consistent.
     */
    private int timeZoneOffset;

    private int meetingLength;

    private String timeZone;

    private int scheduleInAdvanceMinimum;

    /**
     * Kept as an int rather than a boolean, and returned unchanged by enabled(). The code here
     * gives no meaning to particular values.
     */
    private int enabled;

    private int startOfDay;

    private String locationId;

    private String name;

    private int endOfDay;

    private String defaultLocation;

    private int slotInterval;

    /**
     * Leaves every field at its Java default, 0 or null, until the setters run.
     */
    public AppointmentCalendar() {
    }

    /**
     * Read order must match writeToParcel one for one. Ints and strings are mixed, so swapping two
     * lines misaligns every later read.
     */
    protected AppointmentCalendar(Parcel in) {
        // The superclass consumes its fields first, matching the super.writeToParcel call at the
        // start of the write side.
        super(in);
        scheduleInAdvanceLimit = in.readInt();
        timeZoneOffset = in.readInt();
        meetingLength = in.readInt();
        timeZone = in.readString();
        scheduleInAdvanceMinimum = in.readInt();
        enabled = in.readInt();
        startOfDay = in.readInt();
        locationId = in.readString();
        name = in.readString();
        endOfDay = in.readInt();
        defaultLocation = in.readString();
        slotInterval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(scheduleInAdvanceLimit);
        dest.writeInt(timeZoneOffset);
        dest.writeInt(meetingLength);
        dest.writeString(timeZone);
        dest.writeInt(scheduleInAdvanceMinimum);
        dest.writeInt(enabled);
        dest.writeInt(startOfDay);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeInt(endOfDay);
        dest.writeString(defaultLocation);
        dest.writeInt(slotInterval);
    }

    public int getScheduleInAdvanceLimit() {
        return scheduleInAdvanceLimit;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public int getMeetingLength() {
        return meetingLength;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getScheduleInAdvanceMinimum() {
        return scheduleInAdvanceMinimum;
    }

    /**
     * Returns the raw int without converting it to a boolean.
     */
    public int enabled() {
        return enabled;
    }

    public int getStartOfDay() {
        return startOfDay;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public int getEndOfDay() {
        return endOfDay;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    public int getSlotInterval() {
        return slotInterval;
    }

    public void setScheduleInAdvanceLimit(int scheduleInAdvanceLimit) {
        this.scheduleInAdvanceLimit = scheduleInAdvanceLimit;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setMeetingLength(int meetingLength) {
        this.meetingLength = meetingLength;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setScheduleInAdvanceMinimum(int scheduleInAdvanceMinimum) {
        this.scheduleInAdvanceMinimum = scheduleInAdvanceMinimum;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setStartOfDay(int startOfDay) {
        this.startOfDay = startOfDay;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEndOfDay(int endOfDay) {
        this.endOfDay = endOfDay;
    }

    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public void setSlotInterval(int slotInterval) {
        this.slotInterval = slotInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a parcel through the protected constructor and create
     * typed arrays of a given size.
     */
    public static final Parcelable.Creator<AppointmentCalendar> CREATOR =
            new Parcelable.Creator<AppointmentCalendar>() {

        public AppointmentCalendar createFromParcel(Parcel in) {
            return new AppointmentCalendar(in);
        }

        public AppointmentCalendar[] newArray(int size) {
            return new AppointmentCalendar[size];
        }
    };
}
