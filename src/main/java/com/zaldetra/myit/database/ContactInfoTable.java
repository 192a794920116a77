/*
 * Keeps contact records in an SQLite table, with type, email, name, note, phone, URL, usage type
 * and create and modify timestamps. ContactInfo objects are turned into ContentValues rows for it.
 * onCreate creates the table and then indexes ID through the BaseTable helper. onUpgrade drops the
 * table and rebuilds it, discarding all rows. The list overload calls the single-object overload
 * for each element in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoTable extends BaseTable {

    public static final String TABLE_NAME = "CONTACTINFO";

    public static final String COLUMN_CONTACT_TYPE = "CONTACTTYPE";
    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_NOTE = "NOTE";
    public static final String COLUMN_PHONE = "PHONE";
    /**
     * TEMPCREATEID is a schema column, but createContentValues never writes it, so any value must
     * come from the caller.
     */
    public static final String COLUMN_TEMP_CREATE_ID = "TEMPCREATEID";
    public static final String COLUMN_URL = "URL";
    public static final String COLUMN_USAGE_TYPE = "USAGETYPE";




    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table CONTACTINFO(_id integer primary key autoincrement, ID varchar not null, SYNCSTATE integer, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, CONTACTTYPE varchar, EMAIL varchar, NAME varchar, NOTE varchar, PHONE varchar, TEMPCREATEID varchar, URL varchar, USAGETYPE varchar);";

    /**
     * Unlike the category tables, ID here is declared only not null, not unique, in the create
     * statement, so any uniqueness rests on the index the helper builds.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, TABLE_NAME, COL_UNIQUE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(ContactInfoTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The table must be dropped before onCreate, since recreating it while it exists would
        // make the create statement fail.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(ContactInfo ContactInfo) {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", ContactInfo.getId());
        // Both timestamps go in through put directly rather than the helper used for the string
        // fields. SYNCSTATE and GETTIME are left unset.
        values.put("CREATEDATE", ContactInfo.getCreateDate());
        values.put("MODIFIEDDATE", ContactInfo.getModifiedDate());
        addContentValueForKey(values, COLUMN_CONTACT_TYPE, ContactInfo.getContactType());
        addContentValueForKey(values, COLUMN_EMAIL, ContactInfo.getEmail());
        addContentValueForKey(values, COLUMN_NAME, ContactInfo.getName());
        addContentValueForKey(values, COLUMN_NOTE, ContactInfo.getNote());
        addContentValueForKey(values, COLUMN_PHONE, ContactInfo.getPhone());
        addContentValueForKey(values, COLUMN_URL, ContactInfo.getUrl());
        addContentValueForKey(values, COLUMN_USAGE_TYPE, ContactInfo.getUsageType());

        return values;
    }

    public static List<ContentValues> createContentValues(List<ContactInfo> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // Null input returns an empty list, which is the same as the result for an empty input
        // list.
        if (wrapper == null) {
            return contentValues;
        }
        for (ContactInfo category : wrapper) {
            contentValues.add(createContentValues(category));
        }
        return contentValues;
    }

}
