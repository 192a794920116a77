/*
 * Defines the SQLite schema for stored person records and turns Person objects into ContentValues
 * rows keyed by the same column constants. onCreate builds the table and indexes its id column.
 * onUpgrade throws the table away and rebuilds it through onCreate, so any upgrade empties it. The
 * list overload of createContentValues maps each person through the single-item overload, giving
 * rows ready for bulk insertion.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.settings.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * PROVIDER DATABASE STRUCTURE
 */


public class PersonTable extends BaseTable {

    //TABLE
    public static final String TABLE_NAME = "PERSON";

    //COLUMNS
    public static final String COLUMN_LAST_NAME = "LASTNAME";
    public static final String COLUMN_FIRST_NAME = "FIRSTNAME";

    /**
     * Column name strings here double as ContentValues keys, so renaming one changes both the
     * create statement and every row built below.
     */
    public static final String COLUMN_LOGIN_ID = "LOGINID";
    public static final String COLUMN_FULL_NAME = "FULLNAME";
    public static final String COLUMN_COMPANY = "COMPANY";


    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_PHONE = "PHONE";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, "
            + COLUMN_ID + " varchar not null, "
            + COLUMN_SYNC_STATE + " integer, "
            + COLUMN_GET_TIME + " integer, "
            + COLUMN_CREATE_DATE + " timestamp, "
            + COLUMN_MODIFIED_DATE + " timestamp, "
            + COLUMN_FIRST_NAME + " varchar, "
            + COLUMN_LAST_NAME + " varchar, "
            + COLUMN_FULL_NAME + " varchar, "
            + COLUMN_LOGIN_ID + " varchar, "
            + COLUMN_COMPANY + " varchar, "
            + COLUMN_EMAIL + " varchar, "
            + COLUMN_PHONE + " varchar);";


    /**
     * Indexes COLUMN_ID through the base helper. The column is not null but not unique, so two
     * rows may share an id.
     */
    static public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{COLUMN_ID});

    }

    static public void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(PersonTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // The table is dropped first because the create statement has no IF NOT EXISTS and would
        // fail on an existing table. Going from version 3 to 4, for example, loses every stored
        // person.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    static public ContentValues createContentValues(Person p) {
        ContentValues row = new ContentValues();

        // The id goes through the base helper, while the three time values below are put directly.
        addContentValueForKey(row, COLUMN_ID, p.getId());
        row.put(COLUMN_CREATE_DATE, p.getCreateDate());
        row.put(COLUMN_MODIFIED_DATE, p.getModifiedDate());
        row.put(COLUMN_GET_TIME, p.getGetTime());

        addContentValueForKey(row, COLUMN_FIRST_NAME, p.getFirstName());
        addContentValueForKey(row, COLUMN_LAST_NAME, p.getLastName());
        addContentValueForKey(row, COLUMN_FULL_NAME, p.getFullName());
        addContentValueForKey(row, COLUMN_LOGIN_ID, p.getLoginId());
        addContentValueForKey(row, COLUMN_COMPANY, p.getCompany());
        addContentValueForKey(row, COLUMN_EMAIL, p.getEmail());
        addContentValueForKey(row, COLUMN_PHONE, p.getPhone());
        return row;
    }

    static public List<ContentValues> createContentValues(List<Person> persons) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        // A null list yields an empty, non-null list. Otherwise the output keeps input order, so
        // three persons give three rows in the same order.
        if (persons == null) {
            return contentValues;
        }
        for (Person p : persons) {
            contentValues.add(createContentValues(p));
        }
        return contentValues;
    }

}
