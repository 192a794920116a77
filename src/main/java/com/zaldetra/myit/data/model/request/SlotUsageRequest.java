/*
 * Builds the MYIT_SLOT_USAGE_FOR_DATE query from an InputParameters holder. The constructor first
 * overwrites the holder's start time and time-zone offset using the device clock and default time
 * zone. It then copies all six holder values into query parameters in a fixed order, so any start
 * time or offset the caller set is replaced. The values the caller sets are the schedule id, the
 * advance limit, the time-zone string and the external-conflict flag.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SlotUsageRequest {
    public static final String QUERY_NAME = "MYIT_SLOT_USAGE_FOR_DATE";

    private Attributes attributes = new Attributes();
    private String queryName = QUERY_NAME;
    private List<QueryParametersPair> queryParameters;

    public SlotUsageRequest(InputParameters inputParameters) {
        // Must run before the list is filled, because it sets the start time and offset that the
        // next lines read.
        initTimeParameters(inputParameters);
        queryParameters = new ArrayList<>();
        queryParameters.add(new QueryParametersPair(InputParameters.START_DATE_TIME, inputParameters.getStartDateTime()));
        queryParameters.add(new QueryParametersPair(InputParameters.APPOINTMENT_SCHEDULE_ID, inputParameters.getAppointmentScheduleId()));
        queryParameters.add(new QueryParametersPair(InputParameters.SCHEDULE_IN_ADVANCE_LIMIT, inputParameters.getScheduleInAdvanceLimit()));
        queryParameters.add(new QueryParametersPair(InputParameters.TIME_ZONE, inputParameters.getTimeZone()));
        queryParameters.add(new QueryParametersPair(InputParameters.TIME_ZONE_OFFSET, inputParameters.getTimeZoneOffset()));
        queryParameters.add(new QueryParametersPair(InputParameters.REMOVE_EXTERNAL_CONFLICTS, inputParameters.isRemoveExternalConflicts()));
    }

    /**
     * Changes the caller's InputParameters object, so the caller sees the new start time and
     * offset afterwards.
     */
    private void initTimeParameters(InputParameters inputParameters) {
        Calendar calendar = Calendar.getInstance();
        // Captured before the calendar moves to midnight, so the offset is taken for the current
        // moment. This matters on a day when daylight saving changes.
        long currentTimeInMillis = calendar.getTimeInMillis();
        // Sets hour, minute and second to zero but leaves the milliseconds as they were; the
        // division by 1000 below drops them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Gives seconds since the epoch by truncating the milliseconds; for example,
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        inputParameters.setStartDateTime(calendar.getTimeInMillis() / 1000);

        TimeZone timeZone = TimeZone.getDefault(); //returns the default time zone
        // Converts milliseconds to minutes; for example, UTC+5:30 gives 19,800,000 / 1000 / 60 =
        // 330. Zones west of UTC give negative values.
        inputParameters.setTimeZoneOffset(timeZone.getOffset(currentTimeInMillis) / 1000 / 60); //this is in minutes
    }

    public final static class Attributes {

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ScheduleSlotUsage = {
                "id", "date", "appointmentScheduleId", "used", "remaining", "getTime", "createDate",
                "modifiedDate"
        };
    }

    /**
     * Holds the values; the string constants are the parameter names the request sends for each
     * value.
     */
    public static class InputParameters {
        public static final String START_DATE_TIME = "startDateTime";
        public static final String APPOINTMENT_SCHEDULE_ID = "appointmentScheduleId";
        public static final String SCHEDULE_IN_ADVANCE_LIMIT = "scheduleInAdvanceLimit";
        public static final String TIME_ZONE = "timeZone";
        public static final String TIME_ZONE_OFFSET = "timeZoneOffset";
        public static final String REMOVE_EXTERNAL_CONFLICTS = "removeExternalConflicts";


        private long startDateTime;
        private String appointmentScheduleId;
        private int scheduleInAdvanceLimit;
        private String timeZone;
        private int timeZoneOffset;
        private boolean removeExternalConflicts;

        public long getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(long startDateTime) {
            this.startDateTime = startDateTime;
        }

        public String getAppointmentScheduleId() {
            return appointmentScheduleId;
        }

        public void setAppointmentScheduleId(String appointmentScheduleId) {
            this.appointmentScheduleId = appointmentScheduleId;
        }

        public int getScheduleInAdvanceLimit() {
            return scheduleInAdvanceLimit;
        }

        public void setScheduleInAdvanceLimit(int scheduleInAdvanceLimit) {
            this.scheduleInAdvanceLimit = scheduleInAdvanceLimit;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public int getTimeZoneOffset() {
            return timeZoneOffset;
        }

        public void setTimeZoneOffset(int timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
        }

        public boolean isRemoveExternalConflicts() {
            return removeExternalConflicts;
        }

        public void setRemoveExternalConflicts(boolean removeExternalConflicts) {
            this.removeExternalConflicts = removeExternalConflicts;
        }
    }
}
