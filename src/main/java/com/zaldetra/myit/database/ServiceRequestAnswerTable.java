/*
 * Defines the SERVICEREQUESTANSWER table, which holds answers to the questions of a service
 * request, and converts ServiceRequestAnswer objects into ContentValues rows. Each row links a
 * question (QUESTIONID and QUESTIONTEXT) to a request through SRID and carries both a display
 * value and a raw value. onCreate indexes ID, QUESTIONID and SRID, the columns that rows are
 * matched on. onUpgrade drops and rebuilds the table. createContentValues works on a single answer
 * or on a whole list.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestAnswerTable extends BaseTable {

    public static final String TABLE_NAME = "SERVICEREQUESTANSWER";

    public static final String COLUMN_DISPLAY_VALUE = "DISPLAYVALUE";
    public static final String COLUMN_QUESTION_ID = "QUESTIONID";
    public static final String COLUMN_QUESTION_TEXT = "QUESTIONTEXT";
    public static final String COLUMN_SR_ID = "SRID";
    public static final String COLUMN_VALUE = "VALUE";
    public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
    public static final String COLUMN_FORMAT = "FORMAT";
    public static final String COLUMN_CONFIDENTIAL = "ISCONFIDENTIAL";
    public static final String COLUMN_ORDER = "ZORDER";
    public static final String COLUMN_TEMP_CREATE_ID = "TEMPCREATEID";


    /**
     * ISHIDDEN defaults to 0, so a row inserted without that key reads as not hidden.
     * ISCONFIDENTIAL has no default and stays NULL when it is omitted.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null unique, "
            + "SYNCSTATE integer, "
            + "GETTIME integer, "
            + COLUMN_DISPLAY_VALUE + " varchar, "
            + COLUMN_QUESTION_ID + " varchar, "
            + COLUMN_QUESTION_TEXT + " varchar, "
            + COLUMN_SR_ID + " varchar, "
            + COLUMN_TEMP_CREATE_ID + " varchar, "
            + COLUMN_VALUE + " varchar, "
            + COLUMN_IS_HIDDEN + " integer default 0, "
            + COLUMN_FORMAT + " integer, "
            + COLUMN_CONFIDENTIAL + " integer, "
            + COLUMN_ORDER + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{
                "ID", COLUMN_QUESTION_ID, COLUMN_SR_ID});
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.d(ServiceRequestAnswerTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // All stored answers are lost on any version change.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(ServiceRequestAnswer sra){

        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", sra.getId());
        addContentValueForKey(values, COLUMN_DISPLAY_VALUE, sra.getDisplayValue());
        addContentValueForKey(values, COLUMN_QUESTION_ID, sra.getQuestionId());
        addContentValueForKey(values, COLUMN_QUESTION_TEXT, sra.getQuestionText());
        addContentValueForKey(values, COLUMN_SR_ID, sra.getSrId());
        addContentValueForKey(values, COLUMN_VALUE, sra.getValue());
        // FORMAT is put directly, so the key is always present.
        values.put(COLUMN_FORMAT, sra.getFormat());
        // Booleans are stored as 1 or 0 for SQLite. For example, hidden true and confidential
        // false give ISHIDDEN 1 and ISCONFIDENTIAL 0. Because both keys are always put here, the
        // ISHIDDEN default only applies to rows written some other way.
        values.put(COLUMN_IS_HIDDEN, sra.isHidden() ? 1 : 0);
        values.put(COLUMN_CONFIDENTIAL, sra.isConfidential() ? 1 : 0);

        return values;
    }

    /**
     * Null input returns an empty list. Answers keep their input order, and a null element throws
     * NullPointerException.
     */
    public static List<ContentValues> createContentValues(List<ServiceRequestAnswer> sras){

        List<ContentValues> list = new ArrayList<ContentValues>();
        if (sras == null){
            return list;
        }

        for (ServiceRequestAnswer sra: sras) {
            list.add(createContentValues(sra));
        }

        return list;
    }
}
