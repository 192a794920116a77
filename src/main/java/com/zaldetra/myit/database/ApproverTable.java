/*
 * Maps Approver models to ContentValues for the APPROVER table and handles that table's creation
 * and destructive upgrade. onCreate executes the schema and then indexes ID. onUpgrade drops the
 * table and recreates it empty. The list overload calls the single-item method for each approver
 * in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Approver;

import java.util.ArrayList;
import java.util.List;

public class ApproverTable extends BaseTable {

	public static final String TABLE_NAME = "APPROVER";

	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DETAIL_ID = "DETAILID";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_JUSTIFICATION = "JUSTIFICATION";
	

	/**
	 * Rows carry a not-null DETAILID alongside an ID that is not unique, so one approver ID may
	 * appear in several rows.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null, " + COLUMN_DETAIL_ID + " varchar not null, "
			+ COLUMN_SYNC_STATE + " integer, " + COLUMN_GET_TIME + " integer, "
			+ COLUMN_CREATE_DATE + " timestamp, " + COLUMN_MODIFIED_DATE + " timestamp, " 
			+ COLUMN_NAME + " varchar, " + COLUMN_STATUS + " varchar, "
			+ COLUMN_JUSTIFICATION + " varchar"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] { COLUMN_ID });
	}

	/**
	 * Every upgrade loses all approver rows, because the table is dropped and not altered.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(ApproverTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public static ContentValues createContentValues(Approver approver) {
		ContentValues approverContentValues = new ContentValues();
		
		addContentValueForKey(approverContentValues, COLUMN_ID, approver.getId());

		approverContentValues.put(COLUMN_CREATE_DATE, approver.getCreateDate());
		approverContentValues.put(COLUMN_MODIFIED_DATE, approver.getModifiedDate());

		// Status, justification and detail ID go through the empty-string filter. A missing detail
		// ID leaves DETAILID absent, and the not null constraint then rejects the insert.
		addContentValueForKey(approverContentValues, COLUMN_STATUS, approver.getStatus());
		addContentValueForKey(approverContentValues, COLUMN_JUSTIFICATION, approver.getJustification());
		addContentValueForKey(approverContentValues, COLUMN_DETAIL_ID, approver.getDetailId());

		addContentValueForKey(approverContentValues, COLUMN_NAME, approver.getName());

		return approverContentValues;
	}

	public static List<ContentValues> createContentValues(List<Approver> approverList) {

		List<ContentValues> approverContentValues = new ArrayList<ContentValues>();

		// A null list gives an empty result list, never null.
		if (approverList == null)
			return approverContentValues;

		for (Approver approver : approverList) {
			approverContentValues.add(createContentValues(approver));
		}

		return approverContentValues;
	}

}
