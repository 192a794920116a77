/*
 * Defines the APPOINTMENT SQLite table and turns Appointment objects into ContentValues rows for
 * it. onCreate builds the table and an index on ID, onUpgrade drops it and rebuilds it empty, and
 * createContentValues maps either one appointment or a list of them.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for creating, updating and dropping of the Appointment
 * table in the database.
 */
public class AppointmentTable
        extends BaseTable {

    // Database table
    public static final String TABLE_NAME = "APPOINTMENT";

    // Database fields
    public final static String COLUMN_DATE = "DATE";
    public final static String COLUMN_APPOINTMENT_SCHEDULE_ID = "APPOINTMENTSCHEDULEID";
    public final static String COLUMN_NOTES = "NOTES";
    public final static String COLUMN_TEMP_CREATE_ID = "TEMPCREATEID";
    public final static String COLUMN_USER_ID = "USERID";
    public final static String COLUMN_CANCEL = "CANCEL";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, ID varchar not null unique, " + "SYNCSTATE" +
            " integer, " + "GETTIME" + " integer, " + "CREATEDATE" + " timestamp, "
            + "MODIFIEDDATE" + " timestamp, "
            + COLUMN_DATE + " integer, "
            + COLUMN_APPOINTMENT_SCHEDULE_ID + " varchar, "
            + COLUMN_NOTES + " varchar, "
            + COLUMN_USER_ID + " varchar, "
            + COLUMN_TEMP_CREATE_ID + " varchar, "
            + COLUMN_CANCEL + " integer"
            + ");";


    /**
     * The DDL runs first so that createTableIndices has a table to index. Because ID is not null
     * unique, each appointment ID appears at most once.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{"ID"});
    }

    /**
     * No migration happens here: every version change drops all appointments and recreates the
     * table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(AppointmentTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Only ID, both dates, DATE, APPOINTMENTSCHEDULEID and NOTES are written. USERID,
     * TEMPCREATEID, CANCEL, SYNCSTATE and GETTIME are not, so an insert from these values leaves
     * them NULL and an update leaves them unchanged.
     */
    public static ContentValues createContentValues(Appointment appointment){
        final ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", appointment.getId());
        values.put("CREATEDATE", appointment.getCreateDate());
        values.put("MODIFIEDDATE", appointment.getModifiedDate());
        values.put(COLUMN_DATE, appointment.getDate());
        addContentValueForKey(values, COLUMN_APPOINTMENT_SCHEDULE_ID, appointment.getAppointmentScheduleId());
        addContentValueForKey(values, COLUMN_NOTES, appointment.getNotes());
        return values;
    }

    /**
     * Produces one ContentValues per appointment, in list order. A null input gives an empty list.
     */
    public static List<ContentValues> createContentValues(List<Appointment> appointments){
        List<ContentValues> list = new ArrayList<>();
        if(appointments == null){
            return list;
        }
        for(Appointment appointment: appointments){
            list.add(createContentValues(appointment));
        }
        return list;
    }
}
