/*
 * Groups the free times of one day into morning, afternoon and evening lists. Times are added
 * through the constructor or addTime. generateTimeData rebuilds the three lists from the full
 * list, and the count getters read whatever that last rebuild left. Only displayDate and the full
 * list are parcelled, so after unparcelling the three lists are empty until generateTimeData runs
 * again.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One day with free times, split into morning (before 12:00), afternoon (12:00 to 17:00) and
 * evening (from 17:00) by the hour of each time in its own time zone. generateTimeData must run
 * before the counts are read.
 */
public class AppointmentDate implements Parcelable {

	private static final int NOON = 12;
	private static final int EVENING = 17;

	private String displayDate;
	/**
	 * All times of the day in insertion order; the three frame lists are derived from it.
	 */
	private final ArrayList<AppointmentTime> times = new ArrayList<>();
	private final ArrayList<AppointmentTime> morningTimes = new ArrayList<>();
	private final ArrayList<AppointmentTime> afternoonTimes = new ArrayList<>();
	private final ArrayList<AppointmentTime> eveningTimes = new ArrayList<>();

	public AppointmentDate() {
	}

	public AppointmentDate(String displayDate, AppointmentTime time) {
		this.displayDate = displayDate;
		times.add(time);
	}

	protected AppointmentDate(Parcel in) {
		displayDate = in.readString();
		// The frame lists are not read back here; they are rebuilt on demand.
		in.readTypedList(times, AppointmentTime.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayDate);
		dest.writeTypedList(times);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppointmentDate> CREATOR = new Creator<AppointmentDate>() {
		@Override
		public AppointmentDate createFromParcel(Parcel in) {
			return new AppointmentDate(in);
		}

		@Override
		public AppointmentDate[] newArray(int size) {
			return new AppointmentDate[size];
		}
	};

	public String getDisplayDate() {
		return displayDate;
	}

	public void addTime(AppointmentTime time) {
		times.add(time);
	}

	public void generateTimeData() {
		morningTimes.clear();
		afternoonTimes.clear();
		eveningTimes.clear();
		for (AppointmentTime time : times) {
			// Each time is bucketed by the hour in its own zone, so one instant can land in
			// different frames: epoch 0 is hour 0 (morning) in UTC but hour 19 (evening) in
			// America/New_York. An unknown zone ID falls back to GMT.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(time.getTimeZone()));
			calendar.setTimeInMillis(time.getTime());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Hour 11 is morning, hours 12 to 16 are afternoon, and 17 or later is evening.
			if (hour < NOON) {
				morningTimes.add(time);
			} else if (hour < EVENING) {
				afternoonTimes.add(time);
			} else {
				eveningTimes.add(time);
			}
		}
	}

	public int getMorningCount() {
		return morningTimes.size();
	}

	public int getAfternoonCount() {
		return afternoonTimes.size();
	}

	public int getEveningCount() {
		return eveningTimes.size();
	}

	/**
	 * The times of one frame ("morning", "afternoon" or "evening"); any other id gives an empty list.
	 */
	public ArrayList<AppointmentTime> getSelectedTimes(String timeFrame) {
		// Rebuilds first so the result includes times added since the last rebuild, and returns
		// copies so callers cannot change the frame lists.
		generateTimeData();
		if ("morning".equals(timeFrame)) {
			return new ArrayList<>(morningTimes);
		} else if ("afternoon".equals(timeFrame)) {
			return new ArrayList<>(afternoonTimes);
		} else if ("evening".equals(timeFrame)) {
			return new ArrayList<>(eveningTimes);
		}
		return new ArrayList<>();
	}
}
