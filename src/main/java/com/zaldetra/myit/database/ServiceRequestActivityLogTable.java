/*
 * Defines the SERVICEREQUESTACTIVITYLOG table for activity log entries of service requests and
 * maps ServiceRequestActivityLog objects to ContentValues. Entries are tied to a request by SRID,
 * which onCreate indexes together with ID so that lookups by request avoid a full table scan.
 * TEMPSRID, SYNCSTATE and GETTIME are in the schema but are not filled by createContentValues.
 * onUpgrade drops and recreates the table. The list overload passes each entry through the
 * single-entry converter.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestActivityLogTable extends BaseTable{

    public static final String TABLE_NAME = "SERVICEREQUESTACTIVITYLOG";

    public static final String COLUMN_PROVIDER_SOURCE_NAME = "PROVIDERSOURCENAME";
    public static final String COLUMN_SUMMARY = "SUMMARY";
    public static final String COLUMN_NOTES = "NOTES";
    public static final String COLUMN_SUBMITTER = "SUBMITTER";
    public static final String COLUMN_ATTACHMENT = "ATTACHMENT";
    public static final String COLUMN_ATTACHMENT_NAME = "ATTACHMENTNAME";
    public static final String COLUMN_ATTACHMENT_CONTENT_TYPE = "ATTACHMENTCONTENTTYPE";
    public static final String COLUMN_ATTACHMENT_SIZE = "ATTACHMENTSIZE";
    public static final String COLUMN_WORK_INFO_TYPE = "WORKINFOTYPE";
    public static final String COLUMN_SRID = "SRID";
    public static final String COLUMN_TEMP_SR_ID = "TEMPSRID";
    public static final String COLUMN_VIEW_ACCESS = "VIEWACCESS";

    /**
     * Attachment fields are stored on the log row as well, beside the separate attachment table.
     * ATTACHMENTSIZE and VIEWACCESS are integers, while the rest of the payload is varchar.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null unique, "
            + COLUMN_PROVIDER_SOURCE_NAME + " varchar, "
            + "SYNCSTATE integer, "
            + "GETTIME integer, "
            + "CREATEDATE timestamp, "
            + "MODIFIEDDATE timestamp, "
            + COLUMN_NOTES + " varchar, "
            + COLUMN_SRID + " varchar, "
            + COLUMN_SUBMITTER + " varchar, "
            + COLUMN_SUMMARY + " varchar, "
            + COLUMN_TEMP_SR_ID + " varchar, "
            + COLUMN_WORK_INFO_TYPE + " varchar, "
            + COLUMN_ATTACHMENT + " varchar, "
            + COLUMN_ATTACHMENT_NAME + " varchar, "
            + COLUMN_ATTACHMENT_CONTENT_TYPE + " varchar, "
            + COLUMN_ATTACHMENT_SIZE + " integer,"
            + COLUMN_VIEW_ACCESS + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{
                "ID", COLUMN_SRID});
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.d(ServiceRequestActivityLogTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping discards every log entry; oldVersion and newVersion are only used in the log
        // line.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(ServiceRequestActivityLog log){

        ContentValues values = new ContentValues();

        // The text fields go through the inherited helper. The dates, size and view access below
        // are put only when they are non-null.
        addContentValueForKey(values, COLUMN_PROVIDER_SOURCE_NAME, log.getProviderSourceName());
        addContentValueForKey(values, "ID", log.getId());
        addContentValueForKey(values, COLUMN_SRID, log.getSrId());
        addContentValueForKey(values, COLUMN_SUMMARY, log.getSummary());
        addContentValueForKey(values, COLUMN_NOTES, log.getNotes());
        addContentValueForKey(values, COLUMN_SUBMITTER, log.getSubmitter());
        addContentValueForKey(values, COLUMN_ATTACHMENT, log.getAttachment());
        addContentValueForKey(values, COLUMN_ATTACHMENT_NAME, log.getAttachmentName());
        addContentValueForKey(values, COLUMN_ATTACHMENT_CONTENT_TYPE, log.getAttachmentContentType());
        // Leaving a key out means NULL on insert and no change on update. A partial log object
        // used to update an existing row therefore keeps the stored dates, attachment size and
        // view access.
        if (log.getCreateDate() != null) values.put("CREATEDATE", log.getCreateDate());
        if (log.getModifiedDate() != null) values.put("MODIFIEDDATE", log.getModifiedDate());
        if (log.getAttachmentSize() != null) values.put(COLUMN_ATTACHMENT_SIZE, log.getAttachmentSize());
        if (log.getViewAccess() != null) values.put(COLUMN_VIEW_ACCESS, log.getViewAccess());

        return values;
    }

    /**
     * A null list gives an empty list rather than null. Order is preserved, one ContentValues per
     * entry.
     */
    public static List<ContentValues> createContentValues(List<ServiceRequestActivityLog> logs){

        List<ContentValues> list = new ArrayList<ContentValues>();
        if (logs == null){
            return list;
        }

        for (ServiceRequestActivityLog log: logs) {
            list.add(createContentValues(log));
        }

        return list;
    }
}
