package com.zaldetra.myit.data.provider.appointment;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;
import com.zaldetra.myit.data.model.request.SlotUsageRequest;

import java.util.List;

/**
 * Provide access to appointments data.
 */
public interface AppointmentProvider {

    /**
     * Get appointment collection;
     * @param listener data listener
     */
    void appointments(DataListener<List<Appointment>> listener);

    /**
     * Get calendars collection;
     * @param listener data listener
     */
    void calendars(DataListener<List<AppointmentCalendar>> listener);

    /**
     * Get slot usage of a calendar
     * @param listener data listener
     */
    void slotUsages(DataListener<List<SlotUsage>> listener, SlotUsageRequest.InputParameters parameters);

    /**
     * Get appointment by the id provided;
     * @param listener data listener
     * @param appointmentId appointment id
     */
    void appointment(DataListener<Appointment> listener, String appointmentId);

    /**
     * On success the listener receives the appointment ids from the server response.
     * AppointmentManager passes the last argument on to storage as the feed id.
     */
    void cancelAppointment(DataListener<List<String>> listener, Appointment appointment, String updateSRDReference);

    /**
     * Implementations may write into parameters. The network provider overwrites its user id with
     * the signed-in login.
     */
    void createAppointment(DataListener<Appointment> listener, final AppointmentCreateRequest.AppointmentParameters parameters);
}
