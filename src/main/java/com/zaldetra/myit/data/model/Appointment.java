/*
 * Models one appointment of the user and moves it between Android components as a Parcel. An
 * instance is built either from the parameters of a create request or from a Parcel. The Parcel
 * route goes through CREATOR and the protected constructor, which reads the fields in the order
 * writeToParcel writes them. Only status can change afterwards, through setStatus.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;

/**
 * An appointment of the user (MYIT_USER_APPOINTMENTS, see AppointmentsRequest). date is in
 * seconds. status: 0 and 1 new, 2 cancelled. Parcel layout: BaseItem's fields, then
 * appointmentScheduleId, notes, userId, date, status.
 */
public class Appointment extends BaseItem implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild parcelled appointments, and it
     * delegates to the Parcel constructor.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    private String appointmentScheduleId;
    private String notes;
    private String userId;
    private long date;
    private int status;

    /**
     * An appointment as it was asked for in a create request.
     */
    public Appointment(AppointmentCreateRequest.AppointmentParameters parameters) {
        // status is not copied from the request, so it stays 0 until setStatus is called, and the
        // inherited id and dates stay null.
        appointmentScheduleId = parameters.getAppointmentScheduleId();
        notes = parameters.getNotes();
        userId = parameters.getUserId();
        date = parameters.getDate();
    }

    protected Appointment(Parcel in) {
        super(in);
        appointmentScheduleId = in.readString();
        notes = in.readString();
        userId = in.readString();
        // date travels as a primitive long, so unlike BaseItem's nullable dates it can never come
        // back as null.
        date = in.readLong();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appointmentScheduleId);
        dest.writeString(notes);
        dest.writeString(userId);
        dest.writeLong(date);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppointmentScheduleId() {
        return appointmentScheduleId;
    }

    public String getNotes() {
        return notes;
    }

    public long getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
