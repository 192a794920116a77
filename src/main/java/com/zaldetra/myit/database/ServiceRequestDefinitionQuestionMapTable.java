/*
 * Defines the SQLite table whose rows tie a question id to a service request definition id and a
 * questionnaire id, together with an order number, and converts SRDQuestionMap models into
 * ContentValues for it. onCreate creates the table and indexes ID, and onUpgrade drops and
 * recreates it, discarding all mappings. The list overload feeds each map through the single-item
 * overload, so every row carries the same columns.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionMap;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionQuestionMapTable extends BaseTable
{
    // Table name
    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONQUESTIONMAP";

    // Column names
    public static final String COLUMN_SERVICE_REQUEST_DEFINITION_ID = "SERVICEREQUESTDEFINITIONID";
    public static final String COLUMN_QUESTION_ID = "QUESTIONID";
    /**
     * ZORDER is an integer column, so it sorts numerically in queries, with 2 before 10.
     */
    public static final String COLUMN_ORDER = "ZORDER";
    public static final String COLUMN_QUESTIONNAIRE_ID = "QUESTIONNAIREID";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + "_id" + " integer primary key autoincrement, "
                    + "ID" + " varchar not null unique, "
                    + "SYNCSTATE" + " integer, "
                    + "GETTIME" + " integer, "
                    + COLUMN_QUESTION_ID + " varchar, "
                    + COLUMN_SERVICE_REQUEST_DEFINITION_ID + " varchar, "
                    + COLUMN_ORDER + " integer,"
                    + COLUMN_QUESTIONNAIRE_ID + " varchar"
                    + ");";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
        // The CREATE statement must run first, because the index is built on this table's ID
        // column.
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.d(ServiceRequestDefinitionQuestionMapTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping with IF EXISTS works whether or not the table exists. All stored mappings are
        // discarded, and onCreate restores an empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * This method converts a SRDQuestionMap instance to the ContentValues
     *
     * @param questionMap - An instance of service request definition question map
     * @return ContentValues - content values
     */
    public static ContentValues createContentValues(SRDQuestionMap questionMap)
    {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", questionMap.getId());
        // These two ids go in through put directly, not through addContentValueForKey, so they are
        // stored exactly as the getters return them.
        values.put(ServiceRequestDefinitionQuestionMapTable.COLUMN_SERVICE_REQUEST_DEFINITION_ID, questionMap.getServiceRequestDefinitionId());
        values.put(ServiceRequestDefinitionQuestionMapTable.COLUMN_QUESTIONNAIRE_ID, questionMap.getQuestionnaireId());
        addContentValueForKey(values, ServiceRequestDefinitionQuestionMapTable.COLUMN_QUESTION_ID, questionMap.getQuestionId());
        // The order value is copied unchanged into ZORDER. For example, a map whose getOrder
        // returns 3 stores ZORDER 3.
        values.put(ServiceRequestDefinitionQuestionMapTable.COLUMN_ORDER, questionMap.getOrder());

        return values;
    }

    /**
     * This method converts a SRDQuestionMap list to the ContentValues list
     *
     * @param questionMaps - A list of srd question map instance
     * @return List<ContentValues> - content values
     */
    public static List<ContentValues> createContentValues(List<SRDQuestionMap> questionMaps)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // A null list yields an empty list, so callers always get something they can loop over.
        if(questionMaps == null)
        {
            return list;
        }

        for (SRDQuestionMap questionMap : questionMaps)
        {
            // Mappings keep their input order. A null element throws NullPointerException inside
            // the single-item overload.
            list.add(createContentValues(questionMap));
        }
        return list;
    }
}
