/*
 * Describes a cancellation by wrapping an appointment id in a nested Appointment object whose
 * Changes holder has cancel set to true from the start, so the id is the only input a caller
 * supplies.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class AppointmentCancelRequest {

    private Appointment Appointment;

    public AppointmentCancelRequest(String id) {
        Appointment = new Appointment(id);
    }

    private static class Changes {
        boolean cancel = true;
    }

    private static class Appointment {
        private Changes changes = new Changes();
        private String id;

        public Appointment(String id) {
            this.id = id;
        }
    }
}
