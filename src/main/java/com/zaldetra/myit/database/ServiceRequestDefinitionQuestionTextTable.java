/*
 * Defines the SQLite table for free-text questions and converts SRDQuestionText models into
 * ContentValues rows. Along with the shared label, instructions, format, flag and confidentiality
 * columns, each row stores a text default value, a character limit, a line count and a validation
 * expression. onCreate creates the table and then indexes ID, and onUpgrade drops and rebuilds it,
 * losing all rows. The list overload delegates each element to the single-item overload, so both
 * produce the same columns.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionText;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionTextTable extends BaseTable
{
    // Table names
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONTEXT";

    // Column names
    public static final String COLUMN_INSTRUCTIONS = "INSTRUCTIONS";
    public static final String COLUMN_LABEL = "LABEL";
    public static final String COLUMN_FORMAT = "FORMAT";
    public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
    public static final String COLUMN_IS_READONLY = "ISREADONLY";
    public static final String COLUMN_IS_REQUIRED = "ISREQUIRED";
    /**
     * MAXCHARS and NUMLINES are integer columns. Nothing here checks their range, so zero or
     * negative values from the model are stored as given.
     */
    public static final String COLUMN_MAX_CHARS = "MAXCHARS";
    public static final String COLUMN_NUM_LINES = "NUMLINES";
    /**
     * Stored as plain text. Nothing in this class parses or checks the expression.
     */
    public static final String COLUMN_VALIDATION_EXPRESSION = "VALIDATIONEXPRESSION";
    public static final String COLUMN_CONFIDENTIALITY = "CONFIDENTIALITY";
    /**
     * DEFAULTVALUE is declared varchar here, while the number question table declares its
     * DEFAULTVALUE as integer.
     */
    public static final String COLUMN_DEFAULT_VALUE = "DEFAULTVALUE";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + "_id" + " integer primary key autoincrement, "
                    + "ID" + " varchar not null unique, "
                    + "SYNCSTATE" + " integer, "
                    + "GETTIME" + " integer, "
                    + "CREATEDATE" + " timestamp, "
                    + "MODIFIEDDATE" + " timestamp, "
                    + COLUMN_DEFAULT_VALUE + " varchar, "
                    + COLUMN_INSTRUCTIONS + " varchar, "
                    + COLUMN_LABEL + " varchar, "
                    + COLUMN_FORMAT + " integer, "
                    + COLUMN_IS_HIDDEN + " integer, "
                    + COLUMN_IS_READONLY + " integer, "
                    + COLUMN_IS_REQUIRED + " integer, "
                    + COLUMN_CONFIDENTIALITY + " varchar, "
                    + COLUMN_MAX_CHARS + " integer, "
                    + COLUMN_NUM_LINES + " integer, "
                    + COLUMN_VALIDATION_EXPRESSION + " varchar"
                    + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
        // The index on ID is created only after the table exists. Here ID is also declared unique,
        // so inserting a repeated ID fails the constraint.
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionTextTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS makes the drop work even without the table. All stored text questions are
        // discarded, and onCreate rebuilds the table and its index.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionText instance to the ContentValues
     *
     * @param text - An instance of service request definition question text
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionText text)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", text.getId());
        // The timestamps bypass addContentValueForKey and are stored exactly as returned.
        values.put("CREATEDATE", text.getCreateDate());
        values.put("MODIFIEDDATE", text.getModifiedDate());
        // Null instructions become an empty string, so this column gets that value rather than
        // NULL from this method.
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_INSTRUCTIONS, text.getInstructions() == null ? "" : text.getInstructions());
        // The default value is routed through addContentValueForKey, unlike the number table,
        // which puts its integer default directly.
        addContentValueForKey(values, ServiceRequestDefinitionQuestionTextTable.COLUMN_DEFAULT_VALUE, text.getDefaultValue());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionTextTable.COLUMN_LABEL, text.getLabel());
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_FORMAT, text.getFormat());
        // Each flag is stored as 1 or 0. For example, hidden=true, readOnly=false and
        // required=true give ISHIDDEN 1, ISREADONLY 0 and ISREQUIRED 1.
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_IS_HIDDEN, text.isHidden() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_IS_READONLY, text.isReadOnly() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_IS_REQUIRED, text.isRequired() ? 1 : 0);
        // Limits are copied unchanged. For example, getMaxChars 200 and getNumLines 4 store
        // MAXCHARS 200 and NUMLINES 4.
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_MAX_CHARS, text.getMaxChars());
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_NUM_LINES, text.getNumLines());
        // The validation expression is put directly, as the getter returns it.
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_VALIDATION_EXPRESSION, text.getValidationExpression());
        values.put(ServiceRequestDefinitionQuestionTextTable.COLUMN_CONFIDENTIALITY, text.getConfidentiality());

        return values;
    }

    /**
     * This method converts a SRDQuestionText list to the ContentValues list
     *
     * @param texts - A list of srd question text instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionText> texts)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list returns an empty list, so callers never receive null.
        if(texts == null)
        {
            return list;
        }

        for (SRDQuestionText text : texts)
        {
            // Input order is kept. A null element throws NullPointerException on its first getter
            // call inside the single-item overload.
            list.add(createContentValues(text));
        }
        return list;
    }
}
