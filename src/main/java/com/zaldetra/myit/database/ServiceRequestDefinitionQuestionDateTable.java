/*
 * Defines the SQLite table for date questions and maps SRDQuestionDate models into ContentValues
 * rows. Alongside the shared label, instructions, format, visibility and confidentiality columns,
 * each row records whether the question takes a date, a time or both. onCreate creates the table
 * and then indexes ID. onUpgrade drops and rebuilds it, which loses all stored rows. The list
 * overload delegates each element to the single-item overload, so the row layout is defined in one
 * place.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionDate;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionDateTable extends BaseTable
{
    // Table name
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONDATE";

    // Column names
    public static final String COLUMN_INSTRUCTIONS = "INSTRUCTIONS";
    public static final String COLUMN_LABEL = "LABEL";
    public static final String COLUMN_FORMAT = "FORMAT";
    /**
     * HASDATE and HASTIME are separate integer flags, so a row can describe a date-only,
     * time-only, combined or neither question.
     */
    public static final String COLUMN_HAS_DATE = "HASDATE";
    public static final String COLUMN_HAS_TIME = "HASTIME";
    public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
    public static final String COLUMN_IS_REQUIRED = "ISREQUIRED";
    public static final String COLUMN_CONFIDENTIALITY = "CONFIDENTIALITY";
    public static final String COLUMN_IS_READ_ONLY = "ISREADONLY";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + "_id" + " integer primary key autoincrement, "
                    + "ID" + " varchar not null, "
                    + "SYNCSTATE" + " integer, "
                    + "GETTIME" + " integer, "
                    + "CREATEDATE" + " timestamp, "
                    + "MODIFIEDDATE" + " timestamp, "
                    + COLUMN_LABEL + " varchar, "
                    + COLUMN_INSTRUCTIONS + " varchar, "
                    + COLUMN_FORMAT + " integer, "
                    + COLUMN_HAS_DATE + " integer, "
                    + COLUMN_HAS_TIME + " integer, "
                    + COLUMN_IS_HIDDEN + " integer, "
                    + COLUMN_IS_READ_ONLY + " integer, "
                    + COLUMN_IS_REQUIRED + " integer, "
                    + COLUMN_CONFIDENTIALITY + " varchar "
                    + ");";


    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
        // The index is added only after the table exists. In this table the ID column is declared
        // not null without unique, so the CREATE statement itself accepts repeated IDs.
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionDateTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS makes the drop harmless when the table is missing. Every stored date question
        // is then lost, and onCreate rebuilds the table and its index.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionDate instance to the ContentValues
     *
     * @param date - An instance of srd question date
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionDate date)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", date.getId());
        // The create and modify timestamps bypass addContentValueForKey and are stored exactly as
        // the getters return them.
        values.put("CREATEDATE", date.getCreateDate());
        values.put("MODIFIEDDATE", date.getModifiedDate());
        // Null instructions become an empty string, so this column never receives NULL from this
        // method.
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_INSTRUCTIONS, date.getInstructions() == null ? "" : date.getInstructions());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionDateTable.COLUMN_LABEL, date.getLabel());
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_FORMAT, date.getFormat());
        // Each flag is written as 1 or 0. For example, a date-only question with hasDate=true and
        // hasTime=false stores HASDATE 1 and HASTIME 0.
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_HAS_DATE, date.hasDate() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_HAS_TIME, date.hasTime() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_IS_HIDDEN, date.isHidden() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_IS_REQUIRED, date.isRequired() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_IS_READ_ONLY, date.isReadOnly() ? 1 : 0);
        // Confidentiality is put directly, with no substitution for a missing value.
        values.put(ServiceRequestDefinitionQuestionDateTable.COLUMN_CONFIDENTIALITY, date.getConfidentiality());

        return values;
    }

    /**
     * This method converts a SRDQuestionDate list to the ContentValues list
     *
     * @param dates - A list of srd question date instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionDate> dates)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list returns an empty list rather than null.
        if(dates == null)
        {
            return list;
        }

        for (SRDQuestionDate date : dates)
        {
            // Output order follows the input. A null element throws NullPointerException when its
            // first getter is called.
            list.add(createContentValues(date));
        }
        return list;
    }
}
