/*
 * Defines the APPOINTMENTSCHEDULE SQLite table, writes AppointmentCalendar objects into it as
 * ContentValues, and reads the enabled calendars back from a cursor. onCreate creates the table
 * and then an index on ID. onUpgrade drops and rebuilds the table, so stored schedules are lost on
 * any version change. createContentValues and createEnabledCalendars use the same column constants
 * in opposite directions, and each column they touch must also appear in the DDL for either of
 * them to work.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.AppointmentCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for creating, updating and dropping of the AppointmentSchedule
 * table in the database.
 */
public class AppointmentScheduleTable
        extends BaseTable {

    // Database table
    public static final String TABLE_NAME = "APPOINTMENTSCHEDULE";

    // Database fields
    public final static String COLUMN_DEFAULT_LOCATION = "DEFAULTLOCATION";
    public final static String COLUMN_END_OF_DAY = "ENDOFDAY";
    public final static String COLUMN_ENABLED = "ENABLED";
    public final static String COLUMN_INCLUDE_WEEKENDS = "INCLUDEWEEKENDS";
    public final static String COLUMN_LOCATION_ID = "LOCATIONID";
    public final static String COLUMN_MEETING_LENGTH = "MEETINGLENGTH";
    public final static String COLUMN_NAME = "NAME";
    public final static String COLUMN_TIMEZONE = "TIMEZONE";
    public final static String COLUMN_SCHEDULE_IN_ADVANCE_LIMIT = "SCHEDULEINADVANCELIMIT";
    public final static String COLUMN_SCHEDULE_IN_ADVANCE_MINIMUM = "SCHEDULEINADVANCEMINIMUM";
    public final static String COLUMN_SLOT_INTERVAL = "SLOTINTERVAL";
    public final static String COLUMN_START_OF_DAY = "STARTOFDAY";
    public final static String COLUMN_TEMP_CREATE_ID = "TEMPCREATEID";
    public final static String COLUMN_TIMEZONE_OFFSET = "TIMEZONEOFFSET";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, ID varchar not null unique, " + "SYNCSTATE" +
            " integer, " + "GETTIME" + " integer, " + "CREATEDATE" + " timestamp, "
            + "MODIFIEDDATE" + " timestamp, "
            + COLUMN_DEFAULT_LOCATION + " varchar, "
            + COLUMN_LOCATION_ID + " varchar, "
            + COLUMN_NAME + " varchar, "
            + COLUMN_TIMEZONE + " varchar, "
            + COLUMN_TEMP_CREATE_ID + " varchar, "
            + COLUMN_ENABLED + " integer, "
            + COLUMN_END_OF_DAY + " integer, "
            + COLUMN_INCLUDE_WEEKENDS + " integer, "
            + COLUMN_MEETING_LENGTH + " integer, "
            + COLUMN_SCHEDULE_IN_ADVANCE_LIMIT + " integer, "
            + COLUMN_SCHEDULE_IN_ADVANCE_MINIMUM + " integer, "
            + COLUMN_SLOT_INTERVAL + " integer, "
            + COLUMN_START_OF_DAY + " integer, "
            + COLUMN_TIMEZONE_OFFSET + " integer"
            + ");";


    /**
     * The DDL must run before createTableIndices so the ID index has a table to attach to. Because
     * ID is not null unique, no two schedules can share an ID.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{"ID"});
    }

    /**
     * The two versions only feed the log message. Every upgrade drops the table and recreates it
     * empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(AppointmentScheduleTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Writes ID, both dates, the text fields and the integer settings. SYNCSTATE, GETTIME,
     * TEMPCREATEID and INCLUDEWEEKENDS are not set, so an insert from these values leaves them
     * NULL, because the DDL gives them no default.
     */
    public static ContentValues createContentValues(AppointmentCalendar apptCal){
        final ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", apptCal.getId());
        values.put("CREATEDATE", apptCal.getCreateDate());
        values.put("MODIFIEDDATE", apptCal.getModifiedDate());
        addContentValueForKey(values, COLUMN_DEFAULT_LOCATION, apptCal.getDefaultLocation());
        addContentValueForKey(values, COLUMN_LOCATION_ID, apptCal.getLocationId());
        addContentValueForKey(values, COLUMN_NAME, apptCal.getName());
        addContentValueForKey(values, COLUMN_TIMEZONE, apptCal.getTimeZone());
        // ENABLED is the column createEnabledCalendars filters on, so the value stored here
        // decides whether the calendar is ever read back. A stored 0 hides it.
        values.put(COLUMN_ENABLED, apptCal.enabled());
        values.put(COLUMN_END_OF_DAY, apptCal.getEndOfDay());
        values.put(COLUMN_MEETING_LENGTH, apptCal.getMeetingLength());
        values.put(COLUMN_SCHEDULE_IN_ADVANCE_LIMIT, apptCal.getScheduleInAdvanceLimit());
        values.put(COLUMN_SCHEDULE_IN_ADVANCE_MINIMUM, apptCal.getScheduleInAdvanceMinimum());
        values.put(COLUMN_SLOT_INTERVAL, apptCal.getSlotInterval());
        values.put(COLUMN_START_OF_DAY, apptCal.getStartOfDay());
        values.put(COLUMN_TIMEZONE_OFFSET, apptCal.getTimeZoneOffset());
        return values;
    }

    /**
     * Converts each calendar in list order. A null list returns an empty list instead of throwing.
     */
    public static List<ContentValues> createContentValues(List<AppointmentCalendar> appointmentCalendars){
        List<ContentValues> list = new ArrayList<>();
        if(appointmentCalendars == null){
            return list;
        }
        for(AppointmentCalendar appointmentCalendar: appointmentCalendars){
            list.add(createContentValues(appointmentCalendar));
        }
        return list;
    }

    /**
     * Reads every row starting from the first, keeps only rows whose ENABLED value is nonzero, and
     * rebuilds an AppointmentCalendar from each kept row. The cursor must include every column
     * read below, since getColumnIndexOrThrow throws IllegalArgumentException for a missing one.
     * An empty cursor makes moveToFirst return false, which yields an empty list. The cursor is
     * not closed here and is left past its last row, so the caller still owns it and must close
     * it.
     */
    public static List<AppointmentCalendar> createEnabledCalendars(Cursor cursor){
        List<AppointmentCalendar> list = new ArrayList<>();
        if (cursor.moveToFirst()){
            do {
                // ENABLED is checked before any other column is read, so a disabled row costs only
                // this one lookup. For example, rows with ENABLED values 1, 0 and 1 give a list of
                // two calendars.
                int enabled = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ENABLED));
                if (enabled != 0){
                    AppointmentCalendar calendar = new AppointmentCalendar();
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                    calendar.setId(id);
                    calendar.setCreateDate(cursor.getLong(cursor
                            .getColumnIndexOrThrow("CREATEDATE")));
                    calendar.setModifiedDate(cursor.getLong(cursor
                            .getColumnIndexOrThrow("MODIFIEDDATE")));
                    calendar.setDefaultLocation(cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_DEFAULT_LOCATION)));
                    calendar.setLocationId(cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_LOCATION_ID)));
                    calendar.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_NAME)));
                    calendar.setTimeZone(cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_TIMEZONE)));
                    // The raw int from the cursor is passed on unchanged, so any nonzero value,
                    // not just 1, counts as enabled here.
                    calendar.setEnabled(enabled);
                    calendar.setEndOfDay(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_END_OF_DAY)));
                    calendar.setMeetingLength(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_MEETING_LENGTH)));
                    calendar.setScheduleInAdvanceLimit(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_SCHEDULE_IN_ADVANCE_LIMIT)));
                    calendar.setScheduleInAdvanceMinimum(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_SCHEDULE_IN_ADVANCE_MINIMUM)));
                    calendar.setSlotInterval(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_SLOT_INTERVAL)));
                    calendar.setStartOfDay(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_START_OF_DAY)));
                    calendar.setTimeZoneOffset(cursor.getInt(cursor
                            .getColumnIndexOrThrow(COLUMN_TIMEZONE_OFFSET)));
                    // INCLUDEWEEKENDS and TEMPCREATEID are never read, so those fields of the
                    // calendar keep whatever the AppointmentCalendar constructor gives them.
                    list.add(calendar);
                }
            } while (cursor.moveToNext());
        }
        return list;
    }
}
