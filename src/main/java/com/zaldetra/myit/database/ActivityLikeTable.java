package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Like;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema and row mapping for cached likes. The layout is the comment table's without text, object
 * type and like count.
 */
public class ActivityLikeTable extends BaseTable {

    /**
     * The name of this SQL table.
     */
    public static final String TABLE_NAME = "ACTIVITYLIKE";

    /**
     * SQL statement used to create this table
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, "+
            "ID varchar not null unique, " +
            "GETTIME integer, " +
            "CREATEDATE timestamp, " +
            "MODIFIEDDATE timestamp, " +
            ActivityLikeTable.COLUMN_CREATED_BY_FIRST_NAME + " varchar, " +
            ActivityLikeTable.COLUMN_CREATED_BY_ID + " varchar, " +
            ActivityLikeTable.COLUMN_CREATED_BY_LAST_NAME + " varchar, " +
            ActivityLikeTable.COLUMN_CREATED_BY_TYPE + " varchar" + ");";


    /**
     * Compile-time constants, so the create statement declared above already reads their values.
     */
    public static final String COLUMN_CREATED_BY_FIRST_NAME = "CREATEDBYFIRSTNAME";

    public static final String COLUMN_CREATED_BY_ID = "CREATEDBYID";

    public static final String COLUMN_CREATED_BY_LAST_NAME = "CREATEDBYLASTNAME";

    public static final String COLUMN_CREATED_BY_TYPE = "CREATEDBYTYPE";



    /**
     * Creates this table and its index on the ID column.
     * @param database the database used to create the table
     */
    public static void onCreate(SQLiteDatabase database) {

        // The _id integer primary key is the column Android's CursorAdapter requires. ID is
        // unique, so inserting an ID already stored fails.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] {"ID"});
    }

    /**
     * Drops this table and creates it again.
     * @param database the database used to create the table
     * @param oldVersion the current version of the database
     * @param newVersion the desired version of the database
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.d(AppointmentScheduleTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Versions are ignored beyond the log line; every stored like is dropped.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


    /**
     * GETTIME is left unset, so inserted rows hold null there. A null like throws
     * NullPointerException at getId.
     */
    protected static ContentValues createContentValues(Like like){
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", like.getId());
        values.put("CREATEDATE", like.getCreateDate());
        values.put("MODIFIEDDATE", like.getModifiedDate());
        addContentValueForKey(values, COLUMN_CREATED_BY_FIRST_NAME, like.getCreatedByFirstName());
        addContentValueForKey(values, COLUMN_CREATED_BY_ID, like.getCreatedById());
        addContentValueForKey(values, COLUMN_CREATED_BY_LAST_NAME, like.getCreatedByLastName());
        addContentValueForKey(values, COLUMN_CREATED_BY_TYPE, like.getCreatedByType());
        return values;
    }

    /**
     * A null list yields an empty list. A null element throws rather than being skipped.
     */
    public static List<ContentValues> createContentValues(List<Like> likeList){
        List<ContentValues> result = new ArrayList<ContentValues>();
        if (likeList == null) {
            return result;
        }
        for (Like currentLike : likeList) {
            result.add(createContentValues(currentLike));
        }
        return result;
    }

}
