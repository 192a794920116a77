/*
 * Wraps one appointment, which Gson reads from the "Appointment" key, and passes its id and create
 * date straight through.
 */
package com.zaldetra.myit.data.model.response;

import com.google.gson.annotations.SerializedName;

public class AppointmentCreateResponse {

    /**
     * Starts non-null, so unless it is replaced the getters return null and 0 instead of throwing.
     */
    @SerializedName("Appointment")
    private Appointment appointment = new Appointment();

    public String getId() {
        return appointment.getId();
    }

    public long getCreateDate() {
        return appointment.getCreateDate();
    }

    private static class Appointment {
        private String id;
        private long createDate;

        public String getId() {
            return id;
        }

        public long getCreateDate() {
            return createDate;
        }
    }

}
