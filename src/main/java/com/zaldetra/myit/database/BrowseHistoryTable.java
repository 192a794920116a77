/*
 * Defines the BROWSEHISTORY table, whose rows pair an ID with a text details column and an integer
 * type, together with its create and upgrade steps. onCreate runs the schema and indexes ID.
 * onUpgrade drops the table, losing all history rows, and runs onCreate again.
 */
package com.zaldetra.myit.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BrowseHistoryTable extends BaseTable {

	public static final String TABLE_NAME = "BROWSEHISTORY";

	public static final String COLUMN_BROWSE_HISTORY_TYPE = "BROWSEHISTORYTYPE";
	public static final String COLUMN_BROWSE_HISTORY_DETAILS = "BROWSEHISTORYDETAILS";

	/**
	 * Only ID is required; the details and type columns may be NULL.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null, "
			+ COLUMN_BROWSE_HISTORY_DETAILS +  " varchar, "
			+ COLUMN_BROWSE_HISTORY_TYPE + " integer"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] { COLUMN_ID });
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(BrowseHistoryTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

}
