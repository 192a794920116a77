/*
 * Carries the summary, notes and submitter shared by activity log entries, and moves them through
 * an Android Parcel after BaseItem's id and dates. A Parcel is read by position, so the Parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of activity log entries. Parcel layout: BaseItem's fields, then summary, notes,
 * submitter.
 */
public class ActivityLogBase extends BaseItem implements Parcelable {

    private String summary;
    private String notes;
    private String submitter;

    public ActivityLogBase() {
    }

    /**
     * super(in) must run first, because it consumes the id and two dates that BaseItem writes
     * ahead of these three strings.
     */
    protected ActivityLogBase(Parcel in) {
        super(in);
        summary = in.readString();
        notes = in.readString();
        submitter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(summary);
        dest.writeString(notes);
        dest.writeString(submitter);
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSubmitter() {
        return submitter;
    }

    public void setSubmitter(String submitter) {
        this.submitter = submitter;
    }
}
