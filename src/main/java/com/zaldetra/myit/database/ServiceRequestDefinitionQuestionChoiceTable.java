/*
 * Defines the SQLite table for choice questions and converts SRDQuestionChoice models into
 * ContentValues rows. Unlike the option table, each row also carries create and modify timestamps,
 * hidden, required and read-only flags, a confidentiality string and a related-questions column.
 * onCreate builds the table and then indexes ID. onUpgrade drops the table and recreates it, so
 * every stored choice is lost on any version change. The list overload sends each element through
 * the single-item converter, so both overloads produce the same columns.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoice;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionChoiceTable extends BaseTable
{
    // Table name
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONCHOICE";

    // Column names
    public static final String COLUMN_INSTRUCTIONS = "INSTRUCTIONS";
    public static final String COLUMN_LABEL = "LABEL";
    public static final String COLUMN_FORMAT = "FORMAT";
    public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
    public static final String COLUMN_IS_REQUIRED = "ISREQUIRED";
    public static final String COLUMN_CONFIDENTIALITY = "CONFIDENTIALITY";
    public static final String COLUMN_IS_READ_ONLY = "ISREADONLY";
    /**
     * Declared as one varchar column, so each row keeps whatever getRelatedQuestions supplies in a
     * single text cell.
     */
    public static final String COLUMN_RELATED_QUESTIONS = "RELATEDQUESTIONS";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + "_id" + " integer primary key autoincrement, "
                    + "ID" + " varchar not null unique, "
                    + "SYNCSTATE" + " integer, "
                    + "GETTIME" + " integer, "
                    + "CREATEDATE" + " timestamp, "
                    + "MODIFIEDDATE" + " timestamp, "
                    + COLUMN_LABEL + " varchar, "
                    + COLUMN_INSTRUCTIONS + " varchar, "
                    + COLUMN_FORMAT + " integer, "
                    + COLUMN_IS_HIDDEN + " integer, "
                    + COLUMN_IS_READ_ONLY + " integer, "
                    + COLUMN_IS_REQUIRED + " integer, "
                    + COLUMN_CONFIDENTIALITY + " varchar, "
                    + COLUMN_RELATED_QUESTIONS + " varchar"
                    + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
        // The index on ID can only be built after the CREATE statement has made the table.
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionChoiceTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The drop discards every stored choice. IF EXISTS keeps it from failing when the table is
        // absent, and onCreate then rebuilds the empty table and its index.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionChoice instance to the ContentValues
     *
     * @param choice - An instance of srd question choice
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionChoice choice)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", choice.getId());
        // The two timestamps are put directly rather than through addContentValueForKey, so they
        // go in exactly as the getters return them.
        values.put("CREATEDATE", choice.getCreateDate());
        values.put("MODIFIEDDATE", choice.getModifiedDate());
        // A null instructions value is replaced by an empty string, so choices without
        // instructions store that instead of NULL in this column.
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_INSTRUCTIONS, choice.getInstructions() == null ? "" : choice.getInstructions());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionChoiceTable.COLUMN_LABEL, choice.getLabel());
        // FORMAT is copied as given into an integer column and is not interpreted here.
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_FORMAT, choice.getFormat());
        // Each boolean flag becomes 1 or 0. For example, hidden=true, required=false and
        // readOnly=false store ISHIDDEN 1, ISREQUIRED 0 and ISREADONLY 0.
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_IS_HIDDEN, choice.isHidden() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_IS_REQUIRED, choice.isRequired() ? 1 : 0);
        // Confidentiality is put directly, so its value is stored as the getter returns it.
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_CONFIDENTIALITY, choice.getConfidentiality());
        values.put(ServiceRequestDefinitionQuestionChoiceTable.COLUMN_IS_READ_ONLY, choice.isReadOnly() ? 1 : 0);
        addContentValueForKey(values, ServiceRequestDefinitionQuestionChoiceTable.COLUMN_RELATED_QUESTIONS, choice.getRelatedQuestions());

        return values;
    }

    /**
     * This method converts a SRDQuestionChoice list to the ContentValues list
     *
     * @param choices - A list of srd question choice instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionChoice> choices)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list gives an empty, non-null list, so callers never have to handle a null
        // result.
        if(choices == null)
        {
            return list;
        }

        for (SRDQuestionChoice choice : choices)
        {
            // Input order is kept. A null element throws NullPointerException on its first getter
            // call inside the single-item overload.
            list.add(createContentValues(choice));
        }
        return list;
    }
}
