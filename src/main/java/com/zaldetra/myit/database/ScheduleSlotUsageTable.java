/*
 * Defines the SQLite table that records appointment slot usage per date, with remaining and used
 * counts and a time zone offset, and builds rows for it from SlotUsage objects. onCreate creates
 * the table and indexes the id. onUpgrade drops and recreates it, discarding stored usage. The
 * list overload converts each item through the single-item builder, in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.SlotUsage;

import java.util.ArrayList;
import java.util.List;

/**
 * PROVIDER DATABASE STRUCTURE
 */


public class ScheduleSlotUsageTable extends BaseTable {

    //table
    public static final String TABLE_NAME = "SCHEDULESLOTUSAGE";


    /**
     * The date is stored as an integer column, unlike the create and modified dates, which are
     * declared as timestamps.
     */
    public static final String COLUMN_DATE = "DATE";
    public static final String COLUMN_APPOINTMENT_SCHEDULE_ID = "APPOINTMENTSCHEDULEID";
    public static final String COLUMN_REMAINING = "REMAINING";
    public static final String COLUMN_USED = "USED";
    public static final String COLUMN_TIMEZONE_OFFSET = "TIMEZONEOFFSET";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, "
            + COLUMN_ID + " varchar unique, "
            + COLUMN_SYNC_STATE + " integer, "
            + COLUMN_GET_TIME + " integer, "
            + COLUMN_CREATE_DATE + " timestamp, "
            + COLUMN_MODIFIED_DATE + " timestamp, "
            + COLUMN_DATE + " integer, "
            + COLUMN_APPOINTMENT_SCHEDULE_ID + " varchar, "
            + COLUMN_REMAINING + " integer, "
            + COLUMN_USED + " integer, "
            + COLUMN_TIMEZONE_OFFSET + " integer);";


    /**
     * The id column is unique but not declared not null. SQLite treats NULLs as distinct, so
     * several rows without an id can coexist, while two rows with the same id conflict.
     */
    static public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{COLUMN_ID});
    }

    static public void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(ScheduleSlotUsageTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // The drop comes before onCreate because the create statement has no IF NOT EXISTS.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    static public ContentValues createContentValues(SlotUsage item) {
        ContentValues row = new ContentValues();
        addContentValueForKey(row, COLUMN_ID, item.getId());

        row.put(COLUMN_CREATE_DATE, item.getCreateDate());
        row.put(COLUMN_MODIFIED_DATE, item.getModifiedDate());
        // The date, counts and offset are put directly; only the id and the schedule id go through
        // the base helper.
        row.put(COLUMN_DATE, item.getDate());
        addContentValueForKey(row, COLUMN_APPOINTMENT_SCHEDULE_ID, item.getAppointmentScheduleId());
        row.put(COLUMN_REMAINING, item.getRemaining());
        row.put(COLUMN_USED, item.getUsed());
        row.put(COLUMN_TIMEZONE_OFFSET, item.getTimeZoneOffset());

        return row;
    }

    static public List<ContentValues> createContentValues(List<SlotUsage> items) {
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        // Null input gives an empty list. Two items give two rows, in the same order.
        if (items == null) {
            return contentValues;
        }
        for (SlotUsage item : items) {
            contentValues.add(createContentValues(item));
        }
        return contentValues;
    }
}
