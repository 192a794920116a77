/*
 * Formats an appointment's date for a feed item in the time zone of the appointment's schedule and
 * writes it into the item's title, message and overlay views. doInBackground follows the
 * appointment row to its APPOINTMENTSCHEDULEID and then reads that schedule's TIMEZONE.
 * onPostExecute applies that zone, or the device default when none was found, to both the date
 * formatter and a Calendar before formatting. The pinned flag decides whether the date goes into
 * the message box or into the title.
 */
package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.contentprovider.MyitContentProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Responsible for fetching appointment date & Time Zone
 *
 */
public class FeedItemAppointmentDateTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private TextView profileOverlayTextView;
    private TextView titleTextView;
    private SuperboxTextView messageSuperboxTextView;
    private ContentResolver contentResolver;

    private String appointmentId;
    private long appointmentDate;
    private String fullLocationName;
    private boolean pinned;

    private SimpleDateFormat appointmentDateFormatter;

    public FeedItemAppointmentDateTask(Context context, ContentResolver contentResolver,
                                       String appointmentId, long appointmentDate, String fullLocationName,
                                       boolean pinned, TextView profileOverlayTextView,
                                       TextView titleTextView, SuperboxTextView messageSuperboxTextView) {
        super();
        // The formatter is built once from the reserve_asset_date_format resource, but its time
        // zone is set only in onPostExecute, so it must not be used to format before then.
        String datePattern = context.getResources().getString(R.string.reserve_asset_date_format);
        appointmentDateFormatter = new SimpleDateFormat();
        appointmentDateFormatter.applyPattern(datePattern);
        this.context = context;
        this.contentResolver = contentResolver;
        this.appointmentId = appointmentId;
        this.appointmentDate = appointmentDate;
        this.fullLocationName = fullLocationName;
        this.pinned = pinned;
        this.profileOverlayTextView = profileOverlayTextView;
        this.titleTextView = titleTextView;
        this.messageSuperboxTextView = messageSuperboxTextView;
    }

    /**
     * Gets
     * APPOINTMENTSCHEDULEID from Appointment table where ID =`appointmentId`
     * TIMEZONE from AppointmentSchedule
     * <p/>
     * and set UI after completion
     */
    @Override
    protected String doInBackground(Void... args) {
        String appointmentScheduleId = null;
        Cursor cursor = contentResolver.query(MyitContentProvider.CONTENT_APPOINTMENT_URI,
                new String[] { "APPOINTMENTSCHEDULEID" },
                "ID = ?", new String[] {appointmentId}, null);
        // A null or empty cursor leaves the schedule id null; the second query is then skipped and
        // null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            appointmentScheduleId = cursor.getString(0);
        }
        if(cursor != null) {
            cursor.close();
        }
        String timeZone = null;
        if (appointmentScheduleId != null) {
            cursor = contentResolver.query(MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI,
                    new String[] {"TIMEZONE"},
                    "ID = ?", new String[] {appointmentScheduleId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                timeZone = cursor.getString(0);
            }
            if(cursor != null) {
                cursor.close();
            }
        }
        return timeZone;
    }

    @Override
    protected void onPostExecute(String timeZone) {
        TimeZone tz = TimeZone.getDefault();
        if (timeZone != null) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
            // stored zone name is shown in GMT rather than the device zone.
            tz = TimeZone.getTimeZone(timeZone);
        }
        appointmentDateFormatter.setTimeZone(tz);

        // Pinned items get a fixed title and the date in the message box; unpinned items get the
        // date appended to the title after a space, and their message box is not touched.
        if (pinned) {
            titleTextView.setText(context
                    .getString(R.string.activity_stream_appointment_title));
            // fullLocationName must be non-null here; an empty name drops the ", location" suffix.
            if (!fullLocationName.equals("")) {
                messageSuperboxTextView.setSuperboxText(appointmentDateFormatter.format((appointmentDate)) + ", " + fullLocationName);
            } else {
                messageSuperboxTextView
                        .setSuperboxText(appointmentDateFormatter.format(appointmentDate));
            }

        } else {
            titleTextView.setText(context
                    .getString(R.string.activity_stream_appointment)
                    + " "
                    + appointmentDateFormatter.format(appointmentDate));
        }

        Calendar cal = Calendar.getInstance();
        // The Calendar uses the same zone as the formatter, so the overlay day matches the
        // formatted date even near midnight.
        cal.setTimeZone(tz);
        cal.setTime(new Date(appointmentDate));
        // This holds the day of the month, 1 to 31; single digits get a leading space to keep two
        // characters, so 5 shows as " 5" and 17 as "17".
        int month = cal.get(Calendar.DAY_OF_MONTH);
        if (month <= 9) {
            profileOverlayTextView.setText(" " + month);
        } else {
            profileOverlayTextView.setText("" + month);
        }
    }


}
