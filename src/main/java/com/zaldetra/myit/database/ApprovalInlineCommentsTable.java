/*
 * Maps ApprovalComment models onto rows of the APPROVALINLINECOMMENTS SQLite table, and creates or
 * rebuilds that table. onCreate runs the schema string and then indexes ID. onUpgrade drops the
 * table and calls onCreate, so every upgrade discards all stored comments. The single-item
 * createContentValues builds one row's values, and the list overload calls it once per element.
 * Text fields pass through the inherited empty-string filter, while dates and counts are put
 * directly.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.approval.ApprovalComment;

import java.util.ArrayList;
import java.util.List;

public class ApprovalInlineCommentsTable extends BaseTable {

	public static final String TABLE_NAME = "APPROVALINLINECOMMENTS";

	public static final String COLUMN_ATTACHMENT_COUNT = "ATTACHMENTCOUNT";
	public static final String COLUMN_COMMENT_COUNT = "COMMENTCOUNT";
	public static final String COLUMN_INLINE_COMMENT_CREATED_BY_ID = "INLINECOMMENTCREATEDBYID";
	public static final String COLUMN_INLINE_COMMENT_CREATE_DATE = "INLINECOMMENTCREATEDATE";
	public static final String COLUMN_INLINE_COMMENT_TEXT = "INLINECOMMENTTEXT";
	public static final String COLUMN_INLINE_COMMENT_ATTACHMENTNAMES = "INLINECOMMENTATTACHMENTNAMES";


	/**
	 * ID is declared both not null and unique, so inserting a second comment with an ID already
	 * stored fails on the constraint. This table has no SYNCSTATE or GETTIME column.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_PK
			+ " integer primary key autoincrement, " + COLUMN_ID + " varchar not null unique, "

			+ COLUMN_CREATE_DATE + " timestamp, " + COLUMN_MODIFIED_DATE + " timestamp, " + COLUMN_COMMENT_COUNT
			+ " integer, " + COLUMN_ATTACHMENT_COUNT + " integer, "
			+ COLUMN_INLINE_COMMENT_CREATE_DATE + " timestamp, "
			+ COLUMN_INLINE_COMMENT_TEXT + " varchar, "
			+ COLUMN_INLINE_COMMENT_ATTACHMENTNAMES + " varchar, "
			+ COLUMN_INLINE_COMMENT_CREATED_BY_ID + " varchar);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] { COLUMN_ID });
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d(ApprovalTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Dropping the table also drops its ID index, so the CREATE INDEX that onCreate runs again
		// does not collide with the old index.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public static ContentValues createContentValues(ApprovalComment comment) {
		ContentValues inlineCommentContentValues = new ContentValues();

		// An empty or null ID is left out of the values, and the not null constraint on ID then
		// rejects an insert built from them.
		addContentValueForKey(inlineCommentContentValues, COLUMN_ID, comment.getId());

		inlineCommentContentValues.put(COLUMN_CREATE_DATE, comment.getCreateDate());
		inlineCommentContentValues.put(COLUMN_MODIFIED_DATE, comment.getModifiedDate());

		// Counts and dates are put directly rather than through addContentValueForKey, so they
		// never get the empty-string check applied to the text columns below.
		inlineCommentContentValues.put(COLUMN_COMMENT_COUNT, comment.getCommentCount());
		inlineCommentContentValues.put(COLUMN_ATTACHMENT_COUNT, comment.getAttachmentCount());

		inlineCommentContentValues.put(COLUMN_INLINE_COMMENT_CREATE_DATE, comment.getInlineCommentCreateDate());

		addContentValueForKey(inlineCommentContentValues, COLUMN_INLINE_COMMENT_TEXT, comment.getInlineCommentText());
		addContentValueForKey(inlineCommentContentValues, COLUMN_INLINE_COMMENT_ATTACHMENTNAMES, comment.getInlineCommentAttachments());
		addContentValueForKey(inlineCommentContentValues, COLUMN_INLINE_COMMENT_CREATED_BY_ID, comment.getInlineCommentCreatedById());

		return inlineCommentContentValues;
	}

	public static List<ContentValues> createContentValues(List<ApprovalComment> inlineCommentsList) {

		List<ContentValues> inlineCommentContentValues = new ArrayList<ContentValues>();

		// A null list yields an empty list rather than null, so callers can iterate the result
		// without checking.
		if (inlineCommentsList == null)
			return inlineCommentContentValues;

		for (ApprovalComment comment : inlineCommentsList) {
			inlineCommentContentValues.add(createContentValues(comment));
		}

		return inlineCommentContentValues;
	}

}
