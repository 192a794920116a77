/*
 * Holds the schema for a quick link table with name, description and URL columns alongside the
 * base id and timestamps. onCreate runs the create statement and indexes the id. onUpgrade drops
 * the table and calls onCreate, so upgrades discard stored links.
 */
package com.zaldetra.myit.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * PROVIDER DATABASE STRUCTURE
 */


public class QuickLinkTable extends BaseTable {

    //table
    public static final String TABLE_NAME = "QUICKLINK";

    //columns
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_URL = "URL";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, "
            + COLUMN_ID + " varchar not null, "
            + COLUMN_CREATE_DATE + " timestamp, "
            + COLUMN_MODIFIED_DATE + " timestamp, "
            + COLUMN_NAME + " varchar, "
            + COLUMN_DESC + " varchar, "
            + COLUMN_URL + " varchar);";


    static public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{COLUMN_ID});
    }

    static public void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(QuickLinkTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // The drop must come before onCreate because the create statement lacks IF NOT EXISTS and
        // would fail on a table that still exists.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
