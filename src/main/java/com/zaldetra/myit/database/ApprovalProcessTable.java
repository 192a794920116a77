/*
 * Converts ApprovalProcess models into ContentValues for the APPROVALPROCESS table and owns that
 * table's create and upgrade steps. onCreate runs the schema and indexes ID. onUpgrade drops all
 * rows with the table and calls onCreate again. The list overload loops over the single-item
 * method and keeps the input order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.approval.ApprovalProcess;

import java.util.ArrayList;
import java.util.List;

public class ApprovalProcessTable extends BaseTable {

	public static final String TABLE_NAME = "APPROVALPROCESS";

	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_REJECT_REQUIRES_JUSTIFICATION = "REJECTREQUIRESJUSTIFICATION";
	public static final String COLUMN_CAN_REASSIGN = "CANREASSIGN";


	/**
	 * ID is not null but, unlike the inline comments table, not unique, so the same process ID can
	 * be stored in several rows.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null, "
			+ COLUMN_SYNC_STATE + " integer, " + COLUMN_GET_TIME + " integer, " 
			+ COLUMN_CREATE_DATE + " timestamp, " + COLUMN_MODIFIED_DATE + " timestamp, " 
			+ COLUMN_NAME + " varchar, "
			+ COLUMN_REJECT_REQUIRES_JUSTIFICATION + " integer, "
			+ COLUMN_CAN_REASSIGN + " integer"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] { COLUMN_ID });
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(ApprovalProcessTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public static ContentValues createContentValues(ApprovalProcess process) {
		ContentValues processContentValues = new ContentValues();

		// SYNCSTATE and GETTIME are not put here, so an insert from these values leaves them NULL.
		addContentValueForKey(processContentValues, COLUMN_ID, process.getId());

		processContentValues.put(COLUMN_CREATE_DATE, process.getCreateDate());
		processContentValues.put(COLUMN_MODIFIED_DATE, process.getModifiedDate());

		addContentValueForKey(processContentValues, COLUMN_NAME, process.getName());

		// SQLite has no boolean type, so both flags are stored in integer columns as 1 for true
		// and 0 for false; a reader compares against 1 to recover the flag.
		processContentValues.put(COLUMN_REJECT_REQUIRES_JUSTIFICATION, process.isRejectRequiresJustification() ? 1 : 0);
		processContentValues.put(COLUMN_CAN_REASSIGN, process.isCanReassign() ? 1 : 0);

		return processContentValues;
	}

	public static List<ContentValues> createContentValues(List<ApprovalProcess> approvalProcess) {

		List<ContentValues> processContentValues = new ArrayList<ContentValues>();

		// Null input returns an empty list. A null element inside the list is not skipped and
		// fails when its getters are called.
		if (approvalProcess == null)
			return processContentValues;

		for (ApprovalProcess process : approvalProcess) {
			processContentValues.add(createContentValues(process));
		}

		return processContentValues;
	}

}
