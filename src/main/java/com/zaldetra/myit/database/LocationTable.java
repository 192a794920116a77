/*
 * Defines the SQLite table for locations and builds ContentValues rows from Location objects.
 * onCreate creates the table and asks for an index on ID, onUpgrade drops and recreates it, and
 * the two createContentValues overloads convert one location or a list of them.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationTable extends BaseTable {

    public static final String TABLE_NAME = "LOCATION";

    public static final String COLUMN_ADDRESS = "ADDRESS";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_PHONE = "PHONE";
    public static final String COLUMN_SITENAME = "SITENAME";
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_LONGITUDE = "LONGITUDE";
    public static final String COLUMN_TYPE = "TYPE";

    /**
     * ID is required, unique text and _id is the local autoincrement key; LATITUDE and LONGITUDE
     * are double columns, so coordinates keep their fractional part, and TYPE is an integer.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "(" + "_id" + " integer primary key autoincrement, " +
                    "ID" + " varchar not null unique, " +
                    "SYNCSTATE" + " integer, " +
                    "GETTIME" + " integer, " +
                    "CREATEDATE" + " timestamp, " +
                    "MODIFIEDDATE" + " timestamp, " +
                    COLUMN_ADDRESS + " varchar, " +
                    COLUMN_DESC + " varchar, " +
                    COLUMN_NAME + " varchar, " +
                    COLUMN_PHONE + " varchar, " +
                    COLUMN_SITENAME + " varchar, " +
                    COLUMN_LATITUDE + " double, " +
                    COLUMN_LONGITUDE + " double, " +
                    COLUMN_TYPE + " integer" + ");";

    /**
     * The index on ID is requested only after the table exists, since it is built on that table's
     * column.
     */
    public static void onCreate(final SQLiteDatabase database) {
        // creating the table
        database.execSQL(DATABASE_CREATE);
        // creating indicies for the table
        createTableIndices(database, TABLE_NAME, new String[]{"ID"});

    }

    /**
     * Dropping before onCreate means every stored location is lost on any version change;
     * oldVersion and newVersion only go into the log message.
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        Log.d(LocationTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Text fields go through addContentValueForKey from BaseTable, while the dates, type and
     * coordinates are put directly.
     */
    public static ContentValues createContentValues(Location item) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", item.getId());
        values.put("CREATEDATE", item.getCreateDate());
        values.put("MODIFIEDDATE", item.getModifiedDate());
        addContentValueForKey(values, COLUMN_ADDRESS, item.getAddress());
        addContentValueForKey(values, COLUMN_DESC, item.getDesc());
        addContentValueForKey(values, COLUMN_NAME, item.getName());
        addContentValueForKey(values, COLUMN_PHONE, item.getPhone());
        addContentValueForKey(values, COLUMN_SITENAME, item.getSiteName());
        // Because these are put with values.put, the TYPE, LATITUDE and LONGITUDE keys are written
        // for every location.
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_LATITUDE, item.getLatitude());
        values.put(COLUMN_LONGITUDE, item.getLongitude());
        return values;
    }


    /**
     * A null list returns an empty list; otherwise each location becomes one row, in input order.
     */
    public static List<ContentValues> createContentValues(List<Location> items) {
        List<ContentValues> values = new ArrayList<>();
        if (items == null) {
            return values;
        }
        for (Location c : items) {
            values.add(createContentValues(c));
        }
        return values;
    }
}
