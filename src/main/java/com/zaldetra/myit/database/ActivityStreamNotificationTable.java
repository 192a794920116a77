/*
 * Holds the SQLite schema for activity stream notification rows and the create and upgrade steps
 * that apply it. onCreate runs the create statement and then indexes the ID column, and onUpgrade
 * drops the table and calls onCreate, so every stored notification is lost on any version change.
 * Column names are public constants so other code can address the same columns that
 * DATABASE_CREATE declares.
 */
package com.zaldetra.myit.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ActivityStreamNotificationTable extends BaseTable{
	
	/**
	 * The name of this SQL table.
	 */
	public static final String TABLE_NAME = "ACTIVITYSTREAMNOTIFICATION";
	
	/**
	 * SQL statement used to create this table
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, "+
			"ID varchar not null unique, " +
			"CREATEDATE timestamp, " +
			"MODIFIEDDATE timestamp, " +
			ActivityStreamNotificationTable.COLUMN_CREATED_BY_FIRST_NAME + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_CREATED_BY_LAST_NAME + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_CREATED_BY_ID + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_CREATED_BY_TYPE + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_DEVICE + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_FEED_DATA + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_FEED_OBJECT_TYPE + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_FEED_TEXT + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_COMMENT_COUNT + " integer, " +
			ActivityStreamNotificationTable.COLUMN_LIKE_COUNT + " integer, " +
			ActivityStreamNotificationTable.COLUMN_SELF_LIKE + " integer, " +
			ActivityStreamNotificationTable.COLUMN_ATTACHMENT_METADATA + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_DISPOSITION + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_REFERENCED_BY + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_ORDER + " integer, " +
			ActivityStreamNotificationTable.COLUMN_PASSWORD_REQUIRED + " integer, " +
			ActivityStreamNotificationTable.COLUMN_ATTACHMENT_COUNT + " integer, " +
			ActivityStreamNotificationTable.COLUMN_INLINE_COMMENT_SUBMITTER + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_INLINE_COMMENT_TEXT + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES + " varchar, " +
			ActivityStreamNotificationTable.COLUMN_INLINE_COMMENT_CREATE_DATE + " timestamp, "+
			ActivityStreamNotificationTable.COLUMN_AVAILABLE_ACTIONS + " varchar" + ");";



	/**
	 * The COLUMN_ values are compile-time constants, which is why DATABASE_CREATE, declared above
	 * them, sees their text rather than null; keep them as plain literals.
	 */
	public static final String COLUMN_CREATED_BY_FIRST_NAME = "CREATEDBYFIRSTNAME";
	
	public static final String COLUMN_CREATED_BY_LAST_NAME = "CREATEDBYLASTNAME";

	public static final String COLUMN_CREATED_BY_ID = "CREATEDBYID";
	
	public static final String COLUMN_CREATED_BY_TYPE = "CREATEDBYTYPE";
	
	public static final String COLUMN_DEVICE = "DEVICE";
	
	public static final String COLUMN_FEED_DATA= "FEEDDATA";
	
	public static final String COLUMN_FEED_OBJECT_TYPE= "FEEDOBJECTTYPE";
	
	public static final String COLUMN_FEED_TEXT = "FEEDTEXT";

	public static final String COLUMN_COMMENT_COUNT = "COMMENTCOUNT";
	
	public static final String COLUMN_LIKE_COUNT = "LIKECOUNT";
	
	public static final String COLUMN_SELF_LIKE = "SELFLIKE";
	
	public static final String COLUMN_ATTACHMENT_METADATA = "ATTACHMENTMETADATA";
	
	public static final String COLUMN_DISPOSITION = "DISPOSITION";
	
	public static final String COLUMN_REFERENCED_BY = "REFERENCEDBY";
	
	/**
	 * The column is ORDER_BY rather than ORDER because ORDER is a reserved SQL keyword and,
	 * unquoted, would make the create statement fail.
	 */
	public static final String COLUMN_ORDER = "ORDER_BY";
	
	public static final String COLUMN_PASSWORD_REQUIRED = "PASSWORDREQUIRED";
	
	public static final String COLUMN_ATTACHMENT_COUNT = "ATTACHMENTCOUNT";
	
	public static final String COLUMN_INLINE_COMMENT_TEXT = "INLINECOMMENTTEXT";
	
	public static final String COLUMN_INLINE_COMMENT_SUBMITTER = "INLINECOMMENTSUBMITTER";

	public static final String COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES = "INLINECOMMENTATTACHMENTNAMES";

	/**
	 * Declared with type timestamp, which SQLite maps to NUMERIC affinity by its type-name rules,
	 * as it does for CREATEDATE and MODIFIEDDATE.
	 */
	public static final String COLUMN_INLINE_COMMENT_CREATE_DATE = "INLINECOMMENTCREATEDATE";

	public static final String COLUMN_AVAILABLE_ACTIONS = "AVAILABLE_ACTIONS";

	private static final String JSON_ORDER = "ORDER";

	/**
	 * Creates this table and its index on the ID column.
	 * @param database the database used to create the table
	 */
	public static void onCreate(SQLiteDatabase database) {

		database.execSQL(DATABASE_CREATE);
		// Index creation follows the create statement because it needs the table in place; ID is
		// also declared not null unique, so SQLite rejects a second row with the same ID.
		createTableIndices(database, TABLE_NAME, new String[] {"ID"});
	}

	/**
	 * Drops this table and creates it again.
	 * @param database the database used to create the table
	 * @param oldVersion the current version of the database
	 * @param newVersion the desired version of the database
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		// oldVersion and newVersion appear only in this log message; the steps below are the same
		// for every pair of versions.
		Log.d(ActivityStreamTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to " + newVersion + ", which will destroy all old data");
		// IF EXISTS lets this succeed on a database that never had the table, and the drop must
		// come before onCreate because the create statement would fail on an existing table.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

}
