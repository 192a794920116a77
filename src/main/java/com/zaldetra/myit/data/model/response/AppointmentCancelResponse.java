/*
 * Holds a list of appointment entries and flattens them into their ids on request.
 */
package com.zaldetra.myit.data.model.response;

import java.util.ArrayList;
import java.util.List;

public class AppointmentCancelResponse {

    /**
     * Starts as an empty list, so getAppointmentIds returns an empty list rather than failing when
     * nothing fills it.
     */
    List<Appointment> Appointment = new ArrayList<>();

    /**
     * Builds a new list on each call, in entry order; an entry with no id adds null.
     */
    public List<String> getAppointmentIds() {
        List<String> list = new ArrayList<>();
        for (Appointment appointment : Appointment) {
            list.add(appointment.getId());
        }
        return list;
    }

    private static class Appointment {
        private String id;

        public String getId() {
            return id;
        }
    }

}
