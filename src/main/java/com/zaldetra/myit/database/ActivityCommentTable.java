/*
 * Defines the SQLite schema for stored activity comments and turns Comment objects into
 * ContentValues rows keyed by the same column names. onCreate builds the table and then an index
 * on ID, and onUpgrade discards the table and calls onCreate again. The list form of
 * createContentValues maps each Comment through the single-item form in order, giving one
 * ContentValues per comment for insertion into TABLE_NAME.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentTable extends BaseTable{

    /**
     * The name of this SQL table.
     */
    public static final String TABLE_NAME = "ACTIVITYCOMMENT";

    /**
     * SQL statement used to create this table
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, "+
            "ID varchar not null unique, " +
            "GETTIME integer, " +
            "CREATEDATE timestamp, " +
            "MODIFIEDDATE timestamp, " +
            ActivityCommentTable.COLUMN_CREATED_BY_FIRST_NAME + " varchar, " +
            ActivityCommentTable.COLUMN_CREATED_BY_ID + " varchar, " +
            ActivityCommentTable.COLUMN_CREATED_BY_LAST_NAME + " varchar, " +
            ActivityCommentTable.COLUMN_CREATED_BY_TYPE + " varchar, " +
            ActivityCommentTable.COLUMN_COMMENT_TEXT + " varchar, " +
            ActivityCommentTable.COLUMN_COMMENT_OBJECT_TYPE + " varchar, " +
            ActivityCommentTable.COLUMN_LIKE_COUNT + " integer" + ");";

    /**
     * These column names are compile-time constants, so DATABASE_CREATE can use them even though
     * it is declared first; a non-constant initializer here would put the text null into the
     * create statement.
     */
    public static final String COLUMN_CREATED_BY_FIRST_NAME = "CREATEDBYFIRSTNAME";

    public static final String COLUMN_CREATED_BY_ID = "CREATEDBYID";

    public static final String COLUMN_CREATED_BY_LAST_NAME = "CREATEDBYLASTNAME";

    public static final String COLUMN_CREATED_BY_TYPE = "CREATEDBYTYPE";

    public static final String COLUMN_COMMENT_TEXT = "COMMENTTEXT";

    public static final String COLUMN_COMMENT_OBJECT_TYPE = "COMMENTOBJECTTYPE";

    public static final String COLUMN_LIKE_COUNT = "LIKECOUNT";

    /**
     * Creates this table and its index on the ID column.
     * @param database the database used to create the table
     */
    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
        // Runs after the create statement because the index needs the table to exist; ID is the
        // column that createContentValues fills from comment.getId().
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
        // The drop must come before onCreate because the create statement has no IF NOT EXISTS,
        // and IF EXISTS lets this run when the table was never created; all stored comments are
        // lost whatever the two version numbers are.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


    protected static ContentValues createContentValues(Comment comment){
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", comment.getId());
        // Dates and the like count go through values.put directly, while the text fields go
        // through the BaseTable helper addContentValueForKey.
        values.put("CREATEDATE", comment.getCreateDate());
        values.put("MODIFIEDDATE", comment.getModifiedDate());
        addContentValueForKey(values, COLUMN_CREATED_BY_FIRST_NAME, comment.getCreatedByFirstName());
        addContentValueForKey(values, COLUMN_CREATED_BY_ID, comment.getCreatedById());
        addContentValueForKey(values, COLUMN_CREATED_BY_LAST_NAME, comment.getCreatedByLastName());
        addContentValueForKey(values, COLUMN_CREATED_BY_TYPE, comment.getCreatedByType());
        addContentValueForKey(values, COLUMN_COMMENT_TEXT, comment.getCommentText());
        addContentValueForKey(values, COLUMN_COMMENT_OBJECT_TYPE, comment.getCommentObjectType());
        values.put(COLUMN_LIKE_COUNT, comment.getLikeCount());
        return values;
    }

    public static List<ContentValues> createContentValues(List<Comment> commentList){
        List<ContentValues> result = new ArrayList<ContentValues>();
        // A null list yields an empty result rather than an exception, as an empty list does; a
        // list of three comments yields three rows in the same order.
        if (commentList == null) {
            return result;
        }
        for (Comment currentComment : commentList) {
            result.add(createContentValues(currentComment));
        }
        return result;
    }


}
