/*
 * Holds the SERVICEAVAILABILITY schema and converts Service objects into ContentValues rows and
 * back from a Cursor. Writes go through createContentValues, one row per Service, with the
 * subscribed flag stored as 1 or 0. fromCursor reads the first row of a query into a new Service
 * and turns that integer back into a boolean. onCreate must have run before any write. onUpgrade
 * drops and recreates the table, so stored availability is lost on every schema version change.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.service.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceAvailabilityTable extends BaseTable {

    // Database table
    public static final String TABLE_NAME = "SERVICEAVAILABILITY";

    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_ANNOTATION = "ANNOTATION";
    public static final String COLUMN_SUBSCRIBED = "SUBSCRIBED";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_NOTIFICATION_SETTING =  "NOTIFICATIONSETTING";

    /**
     * ID is unique here, so inserting a second row with an existing ID violates the constraint
     * unless the caller's insert uses a conflict strategy.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null unique, "
            + "SYNCSTATE integer, "
            + "GETTIME integer, "
            + "CREATEDATE timestamp, "
            + "MODIFIEDDATE timestamp, "
            + COLUMN_NAME + " varchar, "
            + COLUMN_DESC + " varchar, "
            + COLUMN_ANNOTATION + " varchar, "
            + COLUMN_STATUS + " integer, "
            + COLUMN_SUBSCRIBED + " integer, "
            + COLUMN_NOTIFICATION_SETTING + " integer" +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{"ID"});
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.d(ServiceAvailabilityTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // All rows are discarded; the version numbers are only logged.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


    public static ContentValues createContentValues(Service service){

        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", service.getId());
        // Dates are put only when present. A key left out of ContentValues becomes NULL on insert
        // but leaves the stored value unchanged on update, so a Service without dates does not
        // wipe dates already saved.
        if (service.getCreateDate() != null) values.put("CREATEDATE", service.getCreateDate());
        if (service.getModifiedDate() != null) values.put("MODIFIEDDATE", service.getModifiedDate());
        addContentValueForKey(values, COLUMN_NAME, service.getName());
        addContentValueForKey(values, COLUMN_DESC, service.getDesc());
        addContentValueForKey(values, COLUMN_ANNOTATION, service.getAnnotation());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. fromCursor reads any
        // non-zero value back as true.
        values.put(COLUMN_SUBSCRIBED, service.isSubscribed() ? 1 : 0);
        values.put(COLUMN_NOTIFICATION_SETTING, service.getNotificationSetting());
        values.put(COLUMN_STATUS, service.getStatus());

        return values;
    }

    /**
     * Null input yields an empty list. Each Service maps to one ContentValues, in the same order.
     */
    public static List<ContentValues> createContentValues(List<Service> services){

        List<ContentValues> list = new ArrayList<ContentValues>();
        if (services == null){
            return list;
        }

        for (Service service: services) {
            list.add(createContentValues(service));
        }

        return list;
    }

    /**
     * Returns null for a null or closed cursor and for an empty result. Otherwise only the first
     * row is read, even if more rows matched. Only annotation, status, subscribed and notification
     * setting are copied, so ID, name, description and dates are not set on the returned Service.
     * getColumnIndexOrThrow throws IllegalArgumentException if the query did not select one of
     * these four columns.
     */
    public static Service fromCursor(Cursor cursor) {

        if(cursor == null || cursor.isClosed()) return null;

        // moveToFirst both positions the cursor on the first row and reports whether any row
        // exists.
        boolean hasValue = cursor.moveToFirst();
        if(!hasValue) return null;

        Service service = new Service();

        service.setAnnotation(
                cursor.getString(cursor.getColumnIndexOrThrow(ServiceAvailabilityTable.COLUMN_ANNOTATION)));
        service.setStatus(
                cursor.getInt(cursor.getColumnIndexOrThrow(ServiceAvailabilityTable.COLUMN_STATUS)));


        // Example: a stored 1 gives true, and 0 gives false.
        boolean subscribed = cursor.getInt(cursor.getColumnIndexOrThrow(ServiceAvailabilityTable.COLUMN_SUBSCRIBED)) != 0;

        service.setSubscribed(subscribed);

        service.setNotificationSetting(
                cursor.getInt(cursor.getColumnIndexOrThrow(ServiceAvailabilityTable.COLUMN_NOTIFICATION_SETTING)));

        return service;
    }


}
