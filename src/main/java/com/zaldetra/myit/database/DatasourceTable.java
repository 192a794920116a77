/*
 * Creates and rebuilds an SQLite table of data sources, each with a name, a full name and a
 * read-tracking value, and offers no row builder.
 */
package com.zaldetra.myit.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatasourceTable extends BaseTable {

    public static final String TABLE_NAME = "DATASOURCE";

    public static final String COLUMN_FULL_NAME = "FULLNAME";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_TRACK_READ = "TRACKREAD";


    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table DATASOURCE(_id integer primary key autoincrement, TRACKREAD varchar, FULLNAME varchar, NAME varchar);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        // This schema has no ID column, so NAME is the column passed to the index helper.
        String[] COL_PK = {COLUMN_NAME};
        createTableIndices(database, TABLE_NAME, COL_PK);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(DatasourceTable.class.getName(),
            "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Recreation follows the drop, so after an upgrade the table exists again but is empty.
        onCreate(database);
    }

}
