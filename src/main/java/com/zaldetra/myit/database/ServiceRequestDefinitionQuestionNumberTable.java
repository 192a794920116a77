/*
 * Defines the SQLite table for number questions and converts SRDQuestionNumber models into
 * ContentValues rows. Besides the shared label, instructions, format, flag and confidentiality
 * columns, each row holds an integer default, integer minimum and maximum values, and separate
 * text labels for the minimum and maximum. onCreate creates the table and indexes ID, and
 * onUpgrade drops and recreates it, discarding all rows. The list overload sends each element
 * through the single-item overload.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionNumber;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionNumberTable extends BaseTable
{
    // Table names
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONNUMBER";

    // Column names
    public static final String COLUMN_INSTRUCTIONS = "INSTRUCTIONS";
    public static final String COLUMN_LABEL = "LABEL";
    public static final String COLUMN_FORMAT = "FORMAT";
    public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
    public static final String COLUMN_IS_READONLY = "ISREADONLY";
    public static final String COLUMN_IS_REQUIRED = "ISREQUIRED";
    /**
     * MAXVALUE and MINVALUE are integer columns. Neither the schema nor createContentValues
     * compares them, so whatever pair the model holds is stored as given.
     */
    public static final String COLUMN_MAX_VALUE = "MAXVALUE";
    public static final String COLUMN_MIN_VALUE = "MINVALUE";
    public static final String COLUMN_CONFIDENTIALITY = "CONFIDENTIALITY";
    /**
     * MAXLABEL and MINLABEL are text columns kept apart from the numeric MAXVALUE and MINVALUE.
     */
    public static final String COLUMN_MAX_LABEL = "MAXLABEL";
    public static final String COLUMN_MIN_LABEL = "MINLABEL";
    /**
     * DEFAULTVALUE is declared integer in this table, while the text question table declares its
     * DEFAULTVALUE as varchar.
     */
    public static final String COLUMN_DEFAULT_VALUE = "DEFAULTVALUE";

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
                    + COLUMN_MAX_LABEL + " varchar, "
                    + COLUMN_MIN_LABEL + " varchar, "
                    + COLUMN_DEFAULT_VALUE + " integer, "
                    + COLUMN_FORMAT + " integer, "
                    + COLUMN_IS_HIDDEN + " integer, "
                    + COLUMN_IS_READONLY + " integer, "
                    + COLUMN_IS_REQUIRED + " integer, "
                    + COLUMN_CONFIDENTIALITY + " varchar, "
                    + COLUMN_MAX_VALUE + " integer, "
                    + COLUMN_MIN_VALUE + " integer"
                    + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
        // The index needs the table to exist, so it follows the CREATE statement. ID is declared
        // not null but not unique here, so the schema alone accepts repeated IDs.
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionNumberTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing on a missing table. Every stored number question
        // is lost, and onCreate then recreates the table and its index.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionNumber instance to the ContentValues
     *
     * @param number - An instance of service request definition question number
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionNumber number)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", number.getId());
        // The timestamps are put directly and are stored as the getters return them.
        values.put("CREATEDATE", number.getCreateDate());
        values.put("MODIFIEDDATE", number.getModifiedDate());
        // Null instructions are replaced by an empty string, so this method never writes NULL to
        // the INSTRUCTIONS column.
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_INSTRUCTIONS, number.getInstructions() == null ? "" : number.getInstructions());
        // The default value is put directly into the integer DEFAULTVALUE column, unlike the text
        // table, which routes its default through addContentValueForKey.
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_DEFAULT_VALUE, number.getDefaultValue());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionNumberTable.COLUMN_LABEL, number.getLabel());
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_FORMAT, number.getFormat());
        // Each flag is written as 1 or 0. For example, hidden=false, readOnly=true and
        // required=true store ISHIDDEN 0, ISREADONLY 1 and ISREQUIRED 1.
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_IS_HIDDEN, number.isHidden() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_IS_READONLY, number.isReadOnly() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_IS_REQUIRED, number.isRequired() ? 1 : 0);
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_CONFIDENTIALITY, number.getConfidentiality());
        // The two text labels go through addContentValueForKey, while the numeric bounds below are
        // put directly.
        addContentValueForKey(values, ServiceRequestDefinitionQuestionNumberTable.COLUMN_MAX_LABEL, number.getMaxLabel());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionNumberTable.COLUMN_MIN_LABEL, number.getMinLabel());
        // The bounds are copied unchanged. For example, getMinValue 1 and getMaxValue 10 store
        // MINVALUE 1 and MAXVALUE 10, and swapped values would be stored swapped.
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_MAX_VALUE, number.getMaxValue());
        values.put(ServiceRequestDefinitionQuestionNumberTable.COLUMN_MIN_VALUE, number.getMinValue());

        return values;
    }

    /**
     * This method converts a SRDQuestionNumber list to the ContentValues list
     *
     * @param numbers - A list of srd question number instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionNumber> numbers)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list gives an empty, non-null list.
        if(numbers == null)
        {
            return list;
        }

        for (SRDQuestionNumber number : numbers)
        {
            // Rows follow the input order. A null element throws NullPointerException at its first
            // getter call.
            list.add(createContentValues(number));
        }
        return list;
    }
}
