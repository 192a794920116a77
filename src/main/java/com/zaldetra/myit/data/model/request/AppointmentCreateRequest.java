/*
 * Wraps one AppointmentParameters object, filled through its setters, as the payload for creating
 * an appointment.
 */
package com.zaldetra.myit.data.model.request;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused","unchecked"})
public class AppointmentCreateRequest {
    // Gson writes this field under the key Appointment, not under its Java name.
    @SerializedName("Appointment")
    private AppointmentParameters appointment;

    public AppointmentCreateRequest(AppointmentParameters appointmentParameters) {
        this.appointment = appointmentParameters;
    }

    public static class AppointmentParameters {
        private static final int CANCEL_DEFAULT_VALUE = 0;
        private String appointmentScheduleId;
        private String notes;
        /**
         * cancel has no setter, so every appointment built here carries 0.
         */
        private int cancel = CANCEL_DEFAULT_VALUE;
        /**
         * date is a long and stays 0 if setDate is never called.
         */
        private long date;
        private String userId;

        public void setAppointmentScheduleId(String appointmentScheduleId) {
            this.appointmentScheduleId = appointmentScheduleId;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setUserId(String userId) {
            this.userId = userId;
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

        public String getUserId() {
            return userId;
        }
    }
}
