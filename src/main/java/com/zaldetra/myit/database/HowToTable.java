/*
 * Defines the SQLite schema for the HOWTO table and turns HowTo model objects into ContentValues
 * rows for it. onCreate creates the table and then indexes its ID column through the inherited
 * helper. onUpgrade discards the table and calls onCreate again. The list overload of
 * createContentValues passes each element through the single-object overload and keeps the list
 * order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.HowTo;

import java.util.ArrayList;
import java.util.List;

public class HowToTable extends BaseTable {

	/**
     * The database table name
     */
    public static final String TABLE_NAME = "HOWTO";

    /**
     * Other columns from the HowTo record
     */
    public static final String COLUMN_NAME = "NAME";

    public static final String COLUMN_INCLUDE_IN_PICKLIST = "INCLUDEINPICKLIST";

    public static final String COLUMN_QUICK_PICK_ORDER = "QUICKPICKORDER";

    public static final String COLUMN_DESC = "DESC";

    public static final String COLUMN_SOURCE = "SOURCE";

    public static final String COLUMN_IS_SERVER_URL = "ISSERVERURL";

    public static final String COLUMN_KEYWORDS = "KEYWORDS";

    /**
     * HowTos table creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table HOWTO(_id integer primary key autoincrement, ID varchar not null, SYNCSTATE integer, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, NAME varchar, DESC varchar, SOURCE varchar, KEYWORDS varchar, ISSERVERURL integer, INCLUDEINPICKLIST integer, QUICKPICKORDER integer);";

    /**
     * Method to create the howTo table in the database
     */
    public static void onCreate(SQLiteDatabase database) {
        // The table must exist before its indices are built, so the CREATE statement runs first.
        // ID is required here but is not declared unique.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] { "ID" });
    }

    /**
     * Method to do upgrades between database versions
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.d(HowToTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every upgrade drops the table and all its rows, whatever the version numbers are. SQLite
        // drops the table's indices along with it, so onCreate can rebuild both.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Method to create a ContentValues for a HowTo
     */
    public static ContentValues createContentValues(HowTo howTo) {
        ContentValues values = new ContentValues();

        // SYNCSTATE and GETTIME are never set in this method, so callers that need them must add
        // them to the returned values.
        addContentValueForKey(values, "ID", howTo.getId());

        values.put("CREATEDATE", howTo.getCreateDate());
        values.put("MODIFIEDDATE", howTo.getModifiedDate());

        addContentValueForKey(values, COLUMN_NAME, howTo.getName());

        addContentValueForKey(values, COLUMN_DESC, howTo.getDesc());

        addContentValueForKey(values, COLUMN_SOURCE, howTo.getSource());

        addContentValueForKey(values, COLUMN_KEYWORDS, howTo.getKeywords());

        values.put(COLUMN_IS_SERVER_URL, howTo.isServerURL());
        
        values.put(COLUMN_INCLUDE_IN_PICKLIST, howTo.getIncludeInPickList());
        values.put(COLUMN_QUICK_PICK_ORDER, howTo.getQuickPickOrder());
        return values;
    }

    /**
     * Method to create a list of ContentValues from a list of HowTos
     */
    public static List<ContentValues> createContentValues(List<HowTo> howTos) {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // A null list gives an empty list, never null. A null element would throw
        // NullPointerException at getId in the single-object overload. Two HowTos give two
        // ContentValues in the same order.
        if(howTos == null){
            return contentValuesList;
        }
        for (HowTo howTo : howTos) {
            contentValuesList.add(createContentValues(howTo));
        }
        return contentValuesList;
    }
}
