/*
 * Parcelable value holding one free start time as epoch millis, the label of its day and the time
 * zone ID used to read its hour. writeToParcel and the Parcel constructor write and read the three
 * fields in the same order.
 */
package com.zaldetra.myit.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

/**
 * One free start time (epoch millis) of a day, with the day's label and the time zone it is shown
 * in.
 */
public class AppointmentTime implements Parcelable {

	private final String displayDate;
	private final long time;
	private final String timeZone;

	public AppointmentTime(String displayDate, long time) {
		// Without a zone, the device's default zone ID at construction time is stored, so a later
		// change of the default does not affect this time.
		this(displayDate, time, TimeZone.getDefault().getID());
	}

	public AppointmentTime(String displayDate, long time, String timeZone) {
		this.displayDate = displayDate;
		this.time = time;
		this.timeZone = timeZone;
	}

	protected AppointmentTime(Parcel in) {
		displayDate = in.readString();
		time = in.readLong();
		timeZone = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayDate);
		dest.writeLong(time);
		dest.writeString(timeZone);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppointmentTime> CREATOR = new Creator<AppointmentTime>() {
		@Override
		public AppointmentTime createFromParcel(Parcel in) {
			return new AppointmentTime(in);
		}

		@Override
		public AppointmentTime[] newArray(int size) {
			return new AppointmentTime[size];
		}
	};

	/**
	 * The context is not used; the stored label is returned as is.
	 */
	public String getDisplayDate(Context context) {
		return displayDate;
	}

	public long getTime() {
		return time;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
