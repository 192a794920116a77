/*
 * Defines the SERVICEREQUESTDEFINITIONACTIONS table for actions attached to a service request
 * definition and maps SRDActions objects to ContentValues. Each action has a title, an order, a
 * type, a trigger type and condition, and related questions. Rows point to their definition
 * through SERVICEREQUESTDEFINITIONID, but onCreate indexes only ID. onUpgrade drops and rebuilds
 * the table. The list converter is the bulk entry point.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDActions;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionActionsTable extends BaseTable{

    public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONACTIONS";

    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_ORDER = "ZORDER";
    public static final String COLUMN_RELATED_QUESTIONS = "RELATEDQUESTIONS";
    public static final String COLUMN_TRIGGER_CONDITION = "TRIGGERCONDITION";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_TRIGGER_TYPE = "TRIGGERTYPE";
    public static final String COLUMN_SERVICE_REQUEST_DEFINITION_ID = "SERVICEREQUESTDEFINITIONID";


    /**
     * RELATEDQUESTIONS and TRIGGERCONDITION are plain varchar, so any structure inside them is
     * stored as text. ZORDER and SYNCSTATE are the only integer columns besides _id. The table has
     * no GETTIME column.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null unique, "
            + "SYNCSTATE integer, "
            + COLUMN_TITLE + " varchar, "
            + COLUMN_ORDER + " integer, "
            + COLUMN_RELATED_QUESTIONS + " varchar, "
            + COLUMN_TRIGGER_CONDITION + " varchar, "
            + COLUMN_TYPE + " varchar, "
            + COLUMN_TRIGGER_TYPE + " varchar, "
            + COLUMN_SERVICE_REQUEST_DEFINITION_ID + " varchar, "
            + "CREATEDATE timestamp, "
            + "MODIFIEDDATE timestamp"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] {"ID"});
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.d(ServiceRequestDefnitionQuestionConditionMap.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every row is discarded; the versions are only logged.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(SRDActions srdActions){

        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", srdActions.getId());
        // The definition ID, the order and both dates are put directly rather than through
        // addContentValueForKey, so their keys are always present. A null value writes NULL, even
        // on update.
        values.put(COLUMN_SERVICE_REQUEST_DEFINITION_ID, srdActions.getServiceRequestDefinitionId());
        addContentValueForKey(values, COLUMN_TITLE, srdActions.getTitle());
        values.put(COLUMN_ORDER, srdActions.getOrder());
        addContentValueForKey(values, COLUMN_RELATED_QUESTIONS, srdActions.getRelatedQuestions());
        addContentValueForKey(values, COLUMN_TRIGGER_CONDITION, srdActions.getTriggerCondition());
        addContentValueForKey(values, COLUMN_TYPE, srdActions.getType());
        addContentValueForKey(values, COLUMN_TRIGGER_TYPE, srdActions.getTriggerType());
        values.put("CREATEDATE", srdActions.getCreateDate());
        values.put("MODIFIEDDATE", srdActions.getModifiedDate());

        return values;
    }

    /**
     * A null list gives an empty list. Each SRDActions becomes one ContentValues, in input order.
     */
    public static List<ContentValues> createContentValues(List<SRDActions> srds){

        List<ContentValues> list = new ArrayList<ContentValues>();
        if (srds == null){
            return list;
        }

        for (SRDActions srdActions: srds) {
            list.add(createContentValues(srdActions));
        }

        return list;
    }
}
