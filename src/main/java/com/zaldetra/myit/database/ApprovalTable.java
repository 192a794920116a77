/*
 * Builds ContentValues rows for the APPROVAL table from two models: a full Approval, written as a
 * whole row, and an UpdateApproval that carries only ID, status and justification. onCreate runs
 * the schema and adds an index on ID. onUpgrade drops the table and rebuilds it empty. The list
 * overload converts each Approval in order through the single-item method.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.approval.Approval;
import com.zaldetra.myit.data.model.approval.UpdateApproval;

import java.util.ArrayList;
import java.util.List;

public class ApprovalTable extends BaseTable {

	public static final String TABLE_NAME = "APPROVAL";

	public static final String COLUMN_DETAIL_ID = "DETAILID";
	public static final String COLUMN_PROVIDER_SOURCE_NAME = "PROVIDERSOURCENAME";
	public static final String COLUMN_DUE_SOON_DATE = "DUESOONDATE";
	public static final String COLUMN_ACTION_DATE = "ACTIONDATE";
	public static final String COLUMN_ACTION_DATE_ORDER = "ACTIONDATEORDER";
	public static final String COLUMN_REQUESTOR = "REQUESTOR";
	public static final String COLUMN_APPROVERS = "APPROVERS";
	public static final String COLUMN_SUMMARY = "SUMMARY";
	public static final String COLUMN_PRIORITY = "PRIORITY";
	public static final String COLUMN_PRIORITY_ORDER = "PRIORITYORDER";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_REJECTED_BY_OTHERS = "REJECTEDBYOTHERS";
	public static final String COLUMN_PHASE = "PHASE";
	public static final String COLUMN_SOURCE_ID = "SOURCEID";
	public static final String COLUMN_JUSTIFICATION = "JUSTIFICATION";
	public static final String COLUMN_APPLICATION = "APPLICATION";
	public static final String COLUMN_PROCESS_NAME = "PROCESSNAME";
	public static final String COLUMN_ACTING_AS = "ACTINGAS";
	public static final String COLUMN_PASSWORD_REQUIRED = "PASSWORDREQUIRED";

	/**
	 * Both ID and DETAILID are not null. Because the empty-string filter omits either key when its
	 * value is empty, an insert built from such an Approval is rejected. ID is not unique, so
	 * several rows may share one ID.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null, "
			+ COLUMN_PROVIDER_SOURCE_NAME + " varchar, "
			+ COLUMN_DETAIL_ID +  " varchar not null, "
			+ COLUMN_SYNC_STATE + " integer, " + COLUMN_GET_TIME + " integer, " 
			+ COLUMN_CREATE_DATE + " timestamp, " + COLUMN_MODIFIED_DATE + " timestamp, " + COLUMN_DUE_SOON_DATE + " timestamp,"
			+ COLUMN_ACTION_DATE + " timestamp," + COLUMN_ACTION_DATE_ORDER + " timestamp,"
			+ COLUMN_REQUESTOR + " varchar, " + COLUMN_APPROVERS + " varchar, " + COLUMN_SUMMARY
			+ " varchar, " + COLUMN_PRIORITY + " varchar, " + COLUMN_PRIORITY_ORDER + " integer, "
			+ COLUMN_STATUS + " varchar, " + COLUMN_REJECTED_BY_OTHERS + " integer, " + COLUMN_PHASE + " varchar, "
			+ COLUMN_SOURCE_ID + " varchar,"
			+ COLUMN_JUSTIFICATION + " varchar,"
			+ COLUMN_APPLICATION + " varchar,"
			+ COLUMN_PROCESS_NAME + " varchar,"
			+ COLUMN_ACTING_AS + " varchar,"
			+ COLUMN_PASSWORD_REQUIRED + " integer"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] { COLUMN_ID });
	}

	/**
	 * The version numbers only feed the log message. Whatever the versions, every upgrade drops
	 * the table together with its ID index and recreates it, so no cached approvals remain until
	 * rows are inserted again.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(ApprovalTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public static ContentValues createContentValues(Approval approval) {
		ContentValues approvalContentValues = new ContentValues();

		// The provider source name is optional: when it is empty, the key is absent and an insert
		// stores NULL.
		addContentValueForKey(approvalContentValues, COLUMN_PROVIDER_SOURCE_NAME, approval.getProviderSourceName());
		
		addContentValueForKey(approvalContentValues, COLUMN_ID, approval.getId());

		approvalContentValues.put(COLUMN_CREATE_DATE, approval.getCreateDate());
		approvalContentValues.put(COLUMN_MODIFIED_DATE, approval.getModifiedDate());

		approvalContentValues.put(COLUMN_DUE_SOON_DATE, approval.getDueSoonDate());
		approvalContentValues.put(COLUMN_ACTION_DATE, approval.getActionDate());
		approvalContentValues.put(COLUMN_ACTION_DATE_ORDER, approval.getActionDateOrder());

		addContentValueForKey(approvalContentValues, COLUMN_REQUESTOR, approval.getRequestor());
		addContentValueForKey(approvalContentValues, COLUMN_APPROVERS, approval.getApprovers());
		addContentValueForKey(approvalContentValues, COLUMN_SUMMARY, approval.getSummary());
		addContentValueForKey(approvalContentValues, COLUMN_PRIORITY, approval.getPriority());
		// PRIORITYORDER is an integer column kept beside the text PRIORITY column. Ordering by it
		// sorts numerically, while ordering by PRIORITY compares strings.
		approvalContentValues.put(COLUMN_PRIORITY_ORDER, approval.getPriorityOrder());
		addContentValueForKey(approvalContentValues, COLUMN_STATUS, approval.getStatus());
		// The flag becomes 1 or 0 because the column is declared integer and SQLite has no boolean
		// type. PASSWORDREQUIRED below uses the same encoding.
		approvalContentValues.put(COLUMN_REJECTED_BY_OTHERS, approval.isRejectedByOthers() ? 1 : 0);

		addContentValueForKey(approvalContentValues, COLUMN_PHASE, approval.getPhase());
		addContentValueForKey(approvalContentValues, COLUMN_SOURCE_ID, approval.getSourceId());
		addContentValueForKey(approvalContentValues, COLUMN_JUSTIFICATION, approval.getJustification());
		addContentValueForKey(approvalContentValues, COLUMN_APPLICATION, approval.getApplication());
		addContentValueForKey(approvalContentValues, COLUMN_PROCESS_NAME, approval.getProcessName());
		addContentValueForKey(approvalContentValues, COLUMN_ACTING_AS, approval.getActingAs());

		addContentValueForKey(approvalContentValues, COLUMN_DETAIL_ID, approval.getDetailId());
		
		approvalContentValues.put(COLUMN_PASSWORD_REQUIRED, approval.isPasswordRequired() ? 1 : 0);
		
		return approvalContentValues;
	}

	public static List<ContentValues> createContentValues(List<Approval> approvalList) {

		List<ContentValues> approvalContentValues = new ArrayList<ContentValues>();

		// A null list yields an empty list. Each element must be non-null, since its getters are
		// read.
		if (approvalList == null)
			return approvalContentValues;

		for (Approval approval : approvalList) {
			approvalContentValues.add(createContentValues(approval));
		}

		return approvalContentValues;
	}
	
	/**
	 * Produces a partial row holding only ID, status and justification. An update with these
	 * values therefore leaves every other column of the approval unchanged.
	 */
	public static ContentValues createContentValues(UpdateApproval approval){
		ContentValues approvalContentValues = new ContentValues();

		addContentValueForKey(approvalContentValues, COLUMN_ID, approval.getId());
		// getStatus() must not return null, because name() is called on it. The stored text is the
		// enum constant's declared name, so renaming a constant changes what is written.
		addContentValueForKey(approvalContentValues, COLUMN_STATUS, approval.getStatus().name());
		// An empty justification is omitted, so an update with these values keeps the previous
		// justification instead of clearing it.
		addContentValueForKey(approvalContentValues, COLUMN_JUSTIFICATION,approval.getJustification());
		return approvalContentValues;
	}

}
