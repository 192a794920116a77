/*
 * Defines the table that keeps one integer last sync time against each query name, and builds or
 * rebuilds it. onCreate runs the create statement and then hands the query-name column to
 * createTableIndices. onUpgrade drops the table and calls onCreate, so every stored sync time is
 * lost.
 */
package com.zaldetra.myit.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SyncTimeTable extends BaseTable {

    public static final String TABLE_NAME = "SYNCTIME";
    public static final String COLUMN_QUERYNAME = "QUERYNAME";
    public static final String COLUMN_LAST_SYNC_TIME = "LASTSYNCTIME";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            TABLE_NAME + "(" +
            "_id integer primary key autoincrement, " +
            COLUMN_QUERYNAME + " varchar, " +
            COLUMN_LAST_SYNC_TIME + " integer" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        String[] indices = {COLUMN_QUERYNAME};
        createTableIndices(database, TABLE_NAME, indices);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(SyncTimeTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the upgrade run even when the table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
