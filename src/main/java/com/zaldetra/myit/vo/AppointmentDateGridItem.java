package com.zaldetra.myit.vo;

/**
 * One cell of the appointment date grid: a "header" cell with a date, or a "body" cell with a time
 * frame (id and label) and the number of free times in it.
 */
public class AppointmentDateGridItem {

	private final String type;
	private final String date;
	private final String timeFrameId;
	private final String timeFrame;
	private final int timeCount;

	public AppointmentDateGridItem(String type, String date, String timeFrameId, String timeFrame, int timeCount) {
		this.type = type;
		this.date = date;
		this.timeFrameId = timeFrameId;
		this.timeFrame = timeFrame;
		this.timeCount = timeCount;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getTimeFrameId() {
		return timeFrameId;
	}

	public String getTimeFrame() {
		return timeFrame;
	}

	public int getTimeCount() {
		return timeCount;
	}
}
