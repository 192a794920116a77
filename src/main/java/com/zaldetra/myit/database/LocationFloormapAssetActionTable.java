/*
 * Defines the SQLite schema for the LOCATIONFLOORMAPASSETACTION table and turns Action objects
 * into ContentValues for writing to it. onCreate creates the table and then indexes ID and NAME.
 * onUpgrade drops and recreates the table, which loses all rows. The list overload passes each
 * Action through the single-object overload in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Action;

import java.util.ArrayList;
import java.util.List;

public class LocationFloormapAssetActionTable extends BaseTable {

	/**
     * The database table name
     */
    public static final String TABLE_NAME = "LOCATIONFLOORMAPASSETACTION";

    /**
     * Other columns from the location floormap asset action
     */
    public static final String COLUMN_NAME = "NAME";

    public static final String COLUMN_ACTION_TYPE = "ACTIONTYPE";

    public static final String COLUMN_ACTION_VALUE = "ACTIONVALUE";

    public static final String COLUMN_TAG = "TAG";

    /**
     * Asset actions table creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table LOCATIONFLOORMAPASSETACTION(_id integer primary key autoincrement, ID varchar not null unique, SYNCSTATE integer, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, ACTIONVALUE varchar, NAME varchar, TAG varchar, ACTIONTYPE integer);";

    /**
     * Method to create the Location FloorMapAsset Action table in the database
     */
    public static void onCreate(SQLiteDatabase database) {
        // The table must be created before it is indexed. ID is declared not null and unique, so
        // inserting a second row with an existing ID breaks that constraint.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] { "ID",
                 COLUMN_NAME });
    }

    /**
     * Method to do upgrades between database versions
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.d(LocationFloormapAssetActionTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // This runs for every version change, whatever the numbers are. IF EXISTS keeps the drop
        // from failing when the table is absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
    
    public static ContentValues createContentValues(Action action) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", action.getId());

        values.put("CREATEDATE", action.getCreateDate());        
        values.put("MODIFIEDDATE", action.getModifiedDate());       

        addContentValueForKey(values, COLUMN_NAME, action.getName());

        addContentValueForKey(values, COLUMN_TAG, action.getTag());        

        addContentValueForKey(values, COLUMN_ACTION_VALUE, action.getActionValue());
        // ACTIONTYPE is an integer column, and it is put directly rather than through the helper
        // used for the text fields. SYNCSTATE and GETTIME are left unset.
        values.put(COLUMN_ACTION_TYPE, action.getActionType());
        return values;        
    }
    
    public static List<ContentValues> createContentValues(List<Action> actions) {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // A null list returns an empty list. A null element would throw NullPointerException at
        // getId in the single-object overload. Three actions give three ContentValues in the same
        // order.
        if(actions == null){
            return contentValuesList;
        }
        for (Action action : actions) {
            contentValuesList.add(createContentValues(action));
        }
        return contentValuesList;
    } 
}
