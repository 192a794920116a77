/*
 * Defines the SQLite schema for the SERVICEASSETACTION table and turns Action model objects into
 * ContentValues rows for it. onCreate builds the table and then indexes ID and NAME through the
 * inherited createTableIndices helper. onUpgrade throws the table away and rebuilds it. Callers
 * convert whole lists through the public list-taking createContentValues, which maps each Action
 * through the private single-row version.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Action;

import java.util.ArrayList;
import java.util.List;

public class ServiceActionTable extends BaseTable{

    public static final String TABLE_NAME = "SERVICEASSETACTION";

    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_ACTION_VALUE = "ACTIONVALUE";
    public static final String COLUMN_ACTION_TYPE = "ACTIONTYPE";

    /**
     * Unlike the other tables here, ID is only not null and not unique, so several rows may share
     * one ID. SYNCSTATE and GETTIME are part of the schema but are not written by
     * createContentValues.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement, "
            + "ID varchar not null, "
            + "SYNCSTATE integer, "
            + "GETTIME integer, "
            + "CREATEDATE timestamp, "
            + "MODIFIEDDATE timestamp, "
            + COLUMN_ACTION_VALUE + " varchar, "
            + COLUMN_NAME + " varchar, "
            + COLUMN_ACTION_TYPE + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] {"ID", COLUMN_NAME});
    }


    /**
     * The version numbers feed only the log message: every upgrade drops the table with all its
     * rows and recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.d(ServiceActionTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    private static ContentValues createContentValues(Action sra){
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", sra.getId());
        values.put("CREATEDATE", sra.getCreateDate());
        values.put("MODIFIEDDATE", sra.getModifiedDate());
        values.put(COLUMN_NAME, sra.getName());
        addContentValueForKey(values, COLUMN_ACTION_VALUE, sra.getActionValue());
        values.put(COLUMN_ACTION_TYPE, sra.getActionType());
        return values;
    }

    /**
     * A null list gives an empty list rather than null. Output order follows input order. A null
     * element throws NullPointerException when its getters are called.
     */
    public static List<ContentValues> createContentValues(List<Action> sras){
        List<ContentValues> value = new ArrayList<ContentValues>();
        if (sras == null){
            return value;
        }

        for (Action sra: sras) {
            value.add(createContentValues(sra));
        }

        return value;
    }
}
