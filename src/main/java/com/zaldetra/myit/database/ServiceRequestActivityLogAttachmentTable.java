/*
 * Defines the SERVICEREQUESTACTIVITYLOGATTACHMENT table, which stores attachment metadata (name,
 * content type and size) keyed by its own ID and linked to an activity log entry through
 * ACTIVITYLOGID. onCreate creates the table and then indexes ID. onUpgrade drops and rebuilds it.
 * createContentValues turns model objects into rows ready for insertion, one per attachment.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestActivityLogAttachmentTable extends BaseTable{

    public static final String TABLE_NAME = "SERVICEREQUESTACTIVITYLOGATTACHMENT";

    public static final String COLUMN_ACTIVITY_LOG_ID = "ACTIVITYLOGID";
    public static final String COLUMN_ATTACHMENT_NAME = "ATTACHMENTNAME";
    public static final String COLUMN_ATTACHMENT_CONTENT_TYPE = "ATTACHMENTCONTENTTYPE";
    public static final String COLUMN_ATTACHMENT_SIZE = "ATTACHMENTSIZE";

    /**
     * Unlike the other tables here, this table has no SYNCSTATE, GETTIME or date columns.
     * ACTIVITYLOGID holds the link to an activity log row, but it is not declared as a foreign key
     * and is not indexed by onCreate.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null unique, "
            + COLUMN_ACTIVITY_LOG_ID + " varchar, "
            + COLUMN_ATTACHMENT_NAME + " varchar, "
            + COLUMN_ATTACHMENT_CONTENT_TYPE + " varchar, "
            + COLUMN_ATTACHMENT_SIZE + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        // The table must exist before indices can be created on it, so these two calls must stay
        // in this order.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] {"ID"});
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(ServiceRequestActivityLogTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every upgrade loses all stored attachment rows; the version numbers appear only in the
        // log message.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(ServiceRequestActivityLogAttachment log){

        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", log.getId());
        addContentValueForKey(values, COLUMN_ACTIVITY_LOG_ID, log.getActivityLogId());
        addContentValueForKey(values, COLUMN_ATTACHMENT_NAME, log.getAttachmentName());
        addContentValueForKey(values, COLUMN_ATTACHMENT_CONTENT_TYPE, log.getAttachmentContentType());
        // Size is put directly rather than through addContentValueForKey, so the key is always
        // present in the row.
        values.put(COLUMN_ATTACHMENT_SIZE, log.getAttachmentSize());

        return values;
    }

    /**
     * A null list returns an empty list. Elements are converted in input order, and a null element
     * throws NullPointerException.
     */
    public static List<ContentValues> createContentValues(List<ServiceRequestActivityLogAttachment> logs){

        List<ContentValues> list = new ArrayList<ContentValues>();
        if (logs == null){
            return list;
        }

        for (ServiceRequestActivityLogAttachment log: logs) {
            list.add(createContentValues(log));
        }

        return list;
    }

}
