/*
 * Converts Broadcast models into ContentValues for the BROADCASTNOTIFICATION table and creates or
 * rebuilds that table. onCreate only runs the schema and, unlike the other tables here, adds no
 * index on ID. onUpgrade drops the table and calls onCreate. The list overload maps each broadcast
 * through the single-item method in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Broadcast;

import java.util.ArrayList;
import java.util.List;

public class BroadcastNotificationTable extends BaseTable{
	public static final String TABLE_NAME = "BROADCASTNOTIFICATION";

	public static final String COLUMN_GROUP_LIST = "GROUPLIST";
	public static final String COLUMN_MESSAGE = "MESSAGE";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_TITLE = "TITLE";
	public static final String COLUMN_URL = "URL";
	public static final String COLUMN_BROADCAST_START_DATE = "BROADCASTSTARTDATE";
	public static final String COLUMN_BROADCAST_END_DATE = "BROADCASTENDDATE";
	public static final String COLUMN_BROADCAST_GROUP_TYPE = "BROADCASTGROUPTYPE";
	public static final String COLUMN_IS_SERVER_URL = "ISSERVERURL";
	public static final String COLUMN_HAS_READ = "HASREAD";
	

	/**
	 * Start date, end date and group type are declared integer rather than timestamp. The
	 * ISSERVERURL and HASREAD columns hold 1 or 0.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null, "
			+ COLUMN_SYNC_STATE + " integer, " + COLUMN_GET_TIME + " integer, " 
			+ COLUMN_CREATE_DATE + " timestamp, " + COLUMN_MODIFIED_DATE + " timestamp, " 
			+ COLUMN_GROUP_LIST + " varchar, "
			+ COLUMN_MESSAGE + " varchar, "
			+ COLUMN_STATUS + " varchar, " 
			+ COLUMN_TITLE + " varchar, " 
			+ COLUMN_URL + " varchar, "
			+ COLUMN_BROADCAST_START_DATE + " integer, " 
			+ COLUMN_BROADCAST_END_DATE + " integer, " 
			+ COLUMN_BROADCAST_GROUP_TYPE + " integer, "
			+ COLUMN_IS_SERVER_URL + " integer, "
			+ COLUMN_HAS_READ + " integer"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	/**
	 * Upgrading wipes all broadcasts, including each HASREAD flag, because the table is dropped
	 * rather than altered.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(BroadcastNotificationTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
	
	public static ContentValues createContentValues(Broadcast broadcast) {
		ContentValues broadcastContentValues = new ContentValues();
		
		// An empty ID leaves the key out, and the not null constraint on ID then rejects the
		// insert.
		addContentValueForKey(broadcastContentValues, COLUMN_ID, broadcast.getId());
		broadcastContentValues.put(COLUMN_CREATE_DATE, broadcast.getCreateDate());
		broadcastContentValues.put(COLUMN_MODIFIED_DATE, broadcast.getModifiedDate());
		addContentValueForKey(broadcastContentValues, COLUMN_MESSAGE, broadcast.getMessage());
		addContentValueForKey(broadcastContentValues, COLUMN_STATUS, broadcast.getStatus());
		addContentValueForKey(broadcastContentValues, COLUMN_TITLE, broadcast.getTitle());
		addContentValueForKey(broadcastContentValues, COLUMN_URL, broadcast.getUrl());
		// The broadcast dates and group type are put directly, outside the empty-string filter
		// applied to the text fields.
		broadcastContentValues.put(COLUMN_BROADCAST_START_DATE, broadcast.getBroadcastStartDate());
		broadcastContentValues.put(COLUMN_BROADCAST_END_DATE, broadcast.getBroadcastEndDate());
		broadcastContentValues.put(COLUMN_BROADCAST_GROUP_TYPE, broadcast.getBroadcastGroupType());
		// Both flags are turned into 1 or 0 for their integer columns; a reader tests for 1 to
		// recover true.
		broadcastContentValues.put(COLUMN_IS_SERVER_URL, broadcast.isServerUrl() ? 1 : 0);
		broadcastContentValues.put(COLUMN_HAS_READ, broadcast.hasRead() ? 1 : 0);
		
		// GROUPLIST goes through the empty-string filter like the other text columns, so an empty
		// group list leaves the column NULL on insert.
		addContentValueForKey(broadcastContentValues, COLUMN_GROUP_LIST, broadcast.getGroupList());
		return broadcastContentValues;
	}

	public static List<ContentValues> createContentValues(List<Broadcast> broadcastList) {

		List<ContentValues> broadcastContentValues = new ArrayList<ContentValues>();

		// Null input gives an empty list instead of null.
		if (broadcastList == null)
			return broadcastContentValues;

		for (Broadcast broadcast : broadcastList) {
			broadcastContentValues.add(createContentValues(broadcast));
		}

		return broadcastContentValues;
	}
}
