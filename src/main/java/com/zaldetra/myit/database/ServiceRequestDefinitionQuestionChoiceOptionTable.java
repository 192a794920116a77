/*
 * Defines the SQLite table that stores choice options and turns SRDQuestionChoiceOption model
 * objects into ContentValues rows for it. The static onCreate and onUpgrade hooks both work on an
 * already open SQLiteDatabase, and onUpgrade rebuilds the table by calling onCreate. The list
 * overload of createContentValues runs each option through the single-item overload, so every row
 * has the same layout. Nothing here writes rows; the methods only build values, and the public
 * name constants let other code refer to the same table and columns.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionChoiceOptionTable extends BaseTable
{
    // Table name
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONCHOICEOPTION";

    // Column names
    public static final String COLUMN_LABEL = "LABEL";
    /**
     * Holds the owning question's id as plain text. The schema declares no foreign key, so nothing
     * here stops an option from referring to a question that has no row.
     */
    public static final String COLUMN_QUESTION_ID = "QUESTIONID";
    public static final String COLUMN_VALUE = "VALUE";
    /**
     * Declared integer because SQLite has no boolean type. createContentValues writes only 1 or 0
     * into it.
     */
    public static final String COLUMN_IS_DEFAULT = "ISDEFAULT";
    public static final String COLUMN_ORDER = "ZORDER";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + "_id" + " integer primary key autoincrement, "
                    + "ID" + " varchar not null unique, "
                    + "SYNCSTATE" + " integer, "
                    + "GETTIME" + " integer, "
                    + COLUMN_LABEL + " varchar, "
                    + COLUMN_QUESTION_ID + " varchar, "
                    + COLUMN_VALUE + " varchar, "
                    + COLUMN_IS_DEFAULT + " integer, "
                    + COLUMN_ORDER + " integer"
                    + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        // The table has to exist before createTableIndices can index its ID column, so the CREATE
        // statement runs first.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionChoiceOptionTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when the table was never created. Every stored
        // option is discarded whatever the two version numbers are, and onCreate then rebuilds an
        // empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionChoiceOption instance to the ContentValues
     *
     * @param option - An instance of srd question choice option
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionChoiceOption option)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", option.getId());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionChoiceOptionTable.COLUMN_LABEL, option.getLabel());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionChoiceOptionTable.COLUMN_QUESTION_ID, option.getQuestionId());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionChoiceOptionTable.COLUMN_VALUE, option.getValue());

        // true is stored as 1 and false as 0, to match the integer ISDEFAULT column.
        values.put(ServiceRequestDefinitionQuestionChoiceOptionTable.COLUMN_IS_DEFAULT, option.isDefault() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionChoiceOptionTable.COLUMN_ORDER, option.getOrder());

        return values;
    }

    /**
     * This method converts a SRDQuestionChoiceOption list to the ContentValues list
     *
     * @param options - A list of srd question choice option instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionChoiceOption> options)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list gives back an empty list rather than null, so callers can loop over the
        // result without checking it.
        if(options == null)
        {
            return list;
        }

        for (SRDQuestionChoiceOption option : options)
        {
            // Rows come out in the same order as the input. A null element is passed on, and its
            // first getter call throws NullPointerException.
            list.add(createContentValues(option));
        }
        return list;
    }
}
