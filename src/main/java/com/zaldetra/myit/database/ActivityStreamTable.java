/*
 * Defines the ACTIVITYSTREAM SQLite table and turns feed entries into ContentValues rows for it.
 * onCreate runs the table DDL and then asks the base class for an index on ID. onUpgrade drops the
 * table and calls onCreate again, so every stored row is lost on any version change. Rows come
 * from two sources: createContentValuesFromJSONObject maps the key names of a raw JSON object onto
 * columns, while createContentValues copies the getters of a FeedItem, either singly or for a
 * whole list. Both paths key their values by the same column constants, so a renamed column has to
 * change in the DDL and in both mappers.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods for creating, updating and dropping of the ActivityStream
 * table in the database.
 */
public class ActivityStreamTable
        extends BaseTable {

    // Database table
    public static final String TABLE_NAME = "ACTIVITYSTREAM";

    // Database fields
    public final static String COLUMN_FEED_DATA = "FEEDDATA";
    public final static String COLUMN_DISPOSITION = "DISPOSITION";
    public final static String COLUMN_FEED_OBJECT_TYPE = "FEEDOBJECTTYPE";
    public final static String COLUMN_LIKE_COUNT = "LIKECOUNT";
    public final static String COLUMN_REFERENCED_BY = "REFERENCEDBY";
    public final static String COLUMN_FEED_TEXT = "FEEDTEXT";
    /**
     * The column is named ORDER_BY because ORDER is an SQL keyword and would need quoting as a
     * bare column name. JSON input still arrives under the key ORDER (see JSON_ORDER).
     */
    public final static String COLUMN_ORDER = "ORDER_BY";
    public final static String COLUMN_CREATED_BY_TYPE = "CREATEDBYTYPE";
    public final static String COLUMN_CREATED_BY_FIRST_NAME = "CREATEDBYFIRSTNAME";
    public final static String COLUMN_CREATED_BY_LAST_NAME = "CREATEDBYLASTNAME";
    public final static String COLUMN_CREATED_BY_ID = "CREATEDBYID";
    public final static String COLUMN_ATTACHMENT_METADATA = "ATTACHMENTMETADATA";
    public final static String COLUMN_COMMENT_COUNT = "COMMENTCOUNT";
    public final static String COLUMN_ATTACHMENT_COUNT = "ATTACHMENTCOUNT";
    public final static String COLUMN_SELF_LIKE = "SELFLIKE";
    public final static String COLUMN_INLINE_COMMENT_SUBMITTER = "INLINECOMMENTSUBMITTER";
    public final static String COLUMN_INLINE_COMMENT_TEXT = "INLINECOMMENTTEXT";
    public final static String COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES = "INLINECOMMENTATTACHMENTNAMES";
    public final static String COLUMN_INLINE_COMMENT_CREATE_DATE = "INLINECOMMENTCREATEDATE";
    public final static String COLUMN_DEVICE = "DEVICE";
    public final static String COLUMN_AVAILABLE_ACTIONS = "AVAILABLE_ACTIONS";

    /**
     * This is the upper-cased JSON key that createContentValuesFromJSONObject matches and
     * redirects to COLUMN_ORDER. It is not itself a column of the table.
     */
    private final static String JSON_ORDER = "ORDER";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, ID varchar not null unique, " + "CREATEDATE" +
            " timestamp, " + "MODIFIEDDATE" + " timestamp, "
            + COLUMN_CREATED_BY_FIRST_NAME + " varchar, "
            + COLUMN_CREATED_BY_LAST_NAME + " varchar, "
            + COLUMN_CREATED_BY_ID + " varchar, "
            + COLUMN_CREATED_BY_TYPE + " varchar, "
            + COLUMN_DEVICE + " varchar, "
            + COLUMN_FEED_DATA + " varchar, "
            + COLUMN_FEED_OBJECT_TYPE + " varchar, "
            + COLUMN_FEED_TEXT + " varchar, "
            + COLUMN_COMMENT_COUNT + " integer, "
            + COLUMN_LIKE_COUNT + " integer, "
            + COLUMN_SELF_LIKE + " integer, "
            + COLUMN_ATTACHMENT_METADATA + " varchar, "
            + COLUMN_DISPOSITION + " varchar, "
            + COLUMN_REFERENCED_BY + " varchar, "
            + COLUMN_ORDER + " integer, "
            + COLUMN_ATTACHMENT_COUNT + " integer, "
            + COLUMN_INLINE_COMMENT_SUBMITTER + " varchar, "
            + COLUMN_INLINE_COMMENT_TEXT + " varchar, "
            + COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES + " varchar, "
            + COLUMN_INLINE_COMMENT_CREATE_DATE + " timestamp, "
            + COLUMN_AVAILABLE_ACTIONS + " varchar"
            + ");";


    /**
     * The DDL must run first so that createTableIndices has a table to index. Because ID is
     * declared not null unique, no two rows can ever share an ID.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{"ID"});
    }

    /**
     * No migration is done here. Whatever oldVersion and newVersion are, the table is dropped and
     * rebuilt empty, and the two versions only appear in the debug log message.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ActivityStreamTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table was never created, so onCreate
        // still runs afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Builds one row from a JSON object by walking its key names, upper-casing each one and
     * comparing it to the known column names. Keys with no matching column are ignored. Each
     * matched value is read with the getter that fits its column: text goes through
     * addContentValueForKey, dates through getLong and counts through getInt. A JSONException on
     * one key is printed, only that key is left out, and the loop goes on with the remaining keys.
     */
    public static ContentValues createContentValuesFromJSONObject(final JSONObject object) {
        final ContentValues values = new ContentValues();
        final JSONArray jsonArray = object.names();

        for (int i = 0; i < jsonArray.length(); i++) {
            String temp = "";
            try {
                temp = jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isNull is true both for a missing key and for a JSON null, so a null value is
            // skipped rather than written, and its column stays absent from the result.
            if (!object.isNull(temp)) {
                final String key = temp.toUpperCase(Locale.ENGLISH);
                if ("ID".equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("CREATEDATE".equals(key)) {
                    // The date is stored as the long read from JSON. A value that cannot be read
                    // as a number throws JSONException, and the column is omitted.
                    try {
                        values.put(key, object.getLong(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("MODIFIEDDATE".equals(key)) {
                    try {
                        values.put(key, object.getLong(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_INLINE_COMMENT_CREATE_DATE.equals(key)) {
                    try {
                        values.put(key, object.getLong(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_CREATED_BY_FIRST_NAME.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_CREATED_BY_LAST_NAME.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_CREATED_BY_ID.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_CREATED_BY_TYPE.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_DEVICE.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_FEED_DATA.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_FEED_OBJECT_TYPE.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_FEED_TEXT.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_COMMENT_COUNT.equals(key)) {
                    // COMMENTCOUNT, ATTACHMENTCOUNT and LIKECOUNT are read as int, so a fractional
                    // JSON number such as 3.7 is stored as 3.
                    try {
                        values.put(key, object.getInt(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_ATTACHMENT_COUNT.equals(key)) {
                    try {
                        values.put(key, object.getInt(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_LIKE_COUNT.equals(key)) {
                    try {
                        values.put(key, object.getInt(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_SELF_LIKE.equals(key)) {
                    // The boolean is stored in the integer SELFLIKE column as 1 for true and 0 for
                    // false.
                    try {
                        values.put(key, object.getBoolean(temp) ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_ATTACHMENT_METADATA.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_DISPOSITION.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_REFERENCED_BY.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (JSON_ORDER.equals(key)) {
                    // getString is used here even though ORDER_BY is an integer column. SQLite's
                    // integer affinity turns numeric text such as "5" into the integer 5 when the
                    // row is inserted.
                    try {
                        // The JSON key ORDER is written under ORDER_BY, not under its own
                        // upper-cased name. AVAILABLEACTIONS is likewise written under its column.
                        addContentValueForKey(values, COLUMN_ORDER, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_INLINE_COMMENT_SUBMITTER.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_INLINE_COMMENT_TEXT.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES.equals(key)) {
                    try {
                        addContentValueForKey(values, key, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (COLUMN_AVAILABLE_ACTIONS.equals(key) || "AVAILABLEACTIONS".equals(key)) {
                    try {
                        // getString on a JSON array value yields the array's JSON text, for
                        // example ["a","b"], and that text is what gets stored in the column.
                        addContentValueForKey(values, COLUMN_AVAILABLE_ACTIONS, object.getString(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The result holds only the matched, non-null keys. An update built from it therefore
        // changes just those columns and leaves the rest of the row as it was.
        return values;
    }

    /**
     * Passes each FeedItem field to its column, covering every column in the DDL except _id and
     * DEVICE. Text fields go through addContentValueForKey, while the dates, counts, self-like
     * flag and order are put directly.
     */
    public static ContentValues createContentValues(FeedItem feedItem){
        final ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", feedItem.getId());
        values.put("CREATEDATE", feedItem.getCreateDate());
        values.put("MODIFIEDDATE", feedItem.getModifiedDate());
        values.put(COLUMN_INLINE_COMMENT_CREATE_DATE, feedItem.getInlineCommentCreateDate());
        addContentValueForKey(values, COLUMN_CREATED_BY_FIRST_NAME, feedItem.getCreatedByFirstName());
        addContentValueForKey(values, COLUMN_CREATED_BY_LAST_NAME, feedItem.getCreatedByLastName());
        addContentValueForKey(values, COLUMN_CREATED_BY_ID, feedItem.getCreatedById());
        addContentValueForKey(values, COLUMN_CREATED_BY_TYPE, feedItem.getCreatedByType());
        addContentValueForKey(values, COLUMN_FEED_DATA, feedItem.getFeedData());
        addContentValueForKey(values, COLUMN_FEED_OBJECT_TYPE, feedItem.getFeedObjectType());
        addContentValueForKey(values, COLUMN_FEED_TEXT, feedItem.getFeedText());
        values.put(COLUMN_COMMENT_COUNT, feedItem.getCommentCount());
        values.put(COLUMN_ATTACHMENT_COUNT, feedItem.getAttachmentCount());
        values.put(COLUMN_LIKE_COUNT, feedItem.getLikeCount());
        values.put(COLUMN_SELF_LIKE, feedItem.isSelfLike());
        addContentValueForKey(values, COLUMN_ATTACHMENT_METADATA, feedItem.getAttachmentMetadata());
        addContentValueForKey(values, COLUMN_DISPOSITION, feedItem.getDisposition());
        addContentValueForKey(values, COLUMN_REFERENCED_BY, feedItem.getReferencedBy());
        values.put(COLUMN_ORDER, feedItem.getOrder());
        addContentValueForKey(values, COLUMN_INLINE_COMMENT_SUBMITTER, feedItem.getInlineCommentSubmitter());
        addContentValueForKey(values, COLUMN_INLINE_COMMENT_TEXT, feedItem.getInlineCommentText());
        addContentValueForKey(values, COLUMN_INLINE_COMMENT_ATTACHMENT_NAMES, feedItem.getInlineCommentAttachmentNames());
        // Arrays.toString gives bracketed, comma-separated text: actions "like" and "comment"
        // become "[like, comment]". This is not the JSON array text that the JSON mapper stores.
        // getAvailableActions must return a non-null list, or a NullPointerException is thrown.
        addContentValueForKey(values, COLUMN_AVAILABLE_ACTIONS, Arrays.toString(feedItem.getAvailableActions().toArray()));
        return values;
    }

    /**
     * Maps each item, in list order, to one ContentValues. A null list gives an empty list rather
     * than an exception, but a null element inside the list still reaches
     * createContentValues(FeedItem) and throws.
     */
    public static List<ContentValues> createContentValues(List<FeedItem> feedItems){
        List<ContentValues> list = new ArrayList<>();
        if(feedItems == null){
            return list;
        }
        for(FeedItem item: feedItems){
            list.add(createContentValues(item));
        }
        return list;
    }
}
