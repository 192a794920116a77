/*
 * Defines one SQLite schema for social profiles that is shared by two tables: followed profiles
 * and profiles followed by another user. The create statement carries a %s placeholder for the
 * table name. onCreate and onUpgrade therefore take the table name, and the caller must run them
 * once for each table, passing FOLLOWING_TABLE_NAME or FOLLOWING_OTHER_USER_TABLE_NAME.
 * createContentValues maps a SocialProfileVO to a row without choosing a table, so the same values
 * can be inserted into either one. The list overload applies the single-object overload to each
 * element in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class FollowingTable extends BaseTable {

    public static final String FOLLOWING_TABLE_NAME = "FOLLOWING";
    /**
     * These two names are the values meant for the tableName parameter. Both tables get the
     * identical column set from DATABASE_CREATE.
     */
    public static final String FOLLOWING_OTHER_USER_TABLE_NAME = "FOLLOWINGOTHERUSER";


    public static final String COLUMN_CHECKIN_ID = "CHECKINID";
    public static final String COLUMN_ELEMENT_ID = "ELEMENTID";
    public static final String COLUMN_FIRST_NAME = "FIRSTNAME";
    public static final String COLUMN_LAST_NAME = "LASTNAME";
    public static final String COLUMN_DISPLAYNAME = "DISPLAYNAME";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_LOCATION = "LOCATION";
    public static final String COLUMN_PROFILE_TYPE = "PROFILETYPE";
    /**
     * RESOURCETYPE is a schema column that createContentValues does not set.
     */
    public static final String COLUMN_RESOURCE_TYPE = "RESOURCETYPE";
    public static final String COLUMN_TENANTID = "TENANTID";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_EXTRA_DATA = "EXTRADATA";
    public static final String COLUMN_THUMBNAIL = "THUMBNAIL";
    public static final String COLUMN_LOCALE = "LOCALE";
    public static final String COLUMN_CHECKIN_NOTE = "CHECKINNOTE";
    public static final String COLUMN_CHECKIN_TYPE = "CHECKINTYPE";
    /**
     * Unlike the other tables in this package, this schema has no SYNCSTATE column.
     */
    public static final String COLUMN_DELETED = "DELETED";



    // Database creation SQL statement; %s is replaced by the table name
    private static final String DATABASE_CREATE = "create table %s(_id integer primary key autoincrement, ID varchar not null unique, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, ELEMENTID varchar, FIRSTNAME varchar, LASTNAME varchar, DISPLAYNAME varchar, DESC varchar, LOCATION varchar, PROFILETYPE varchar, RESOURCETYPE varchar, TENANTID varchar, STATUS varchar, EXTRADATA varchar, THUMBNAIL varchar, LOCALE varchar, CHECKINID varchar, CHECKINNOTE varchar, CHECKINTYPE varchar, DELETED integer);";



    /**
     * String.format fills %s with the given name. For example, "FOLLOWING" produces "create table
     * FOLLOWING(_id …". The index call then uses the same name, so both tables end up with their
     * own ID index.
     */
    public static void onCreate(SQLiteDatabase database, String tableName) {
        String sqlStatement = String.format(DATABASE_CREATE, tableName);
        database.execSQL(sqlStatement);
        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, tableName, COL_UNIQUE);
    }

    /**
     * The drop and recreate affect only the named table. Upgrading both tables needs two calls,
     * and each one discards that table's rows.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, String tableName) {
        Log.d(FollowingTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(database, tableName);
    }


    public static ContentValues createContentValues(SocialProfileVO socialProfileVO) {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", socialProfileVO.getId());
        values.put("CREATEDATE", socialProfileVO.getCreateDate());
        values.put("MODIFIEDDATE", socialProfileVO.getModifiedDate());
        // CHECKINID is put directly, alongside the dates, rather than through the helper used for
        // most string fields.
        values.put(COLUMN_CHECKIN_ID, socialProfileVO.getCheckinId());

        addContentValueForKey(values, COLUMN_ELEMENT_ID, socialProfileVO.getElementId());
        addContentValueForKey(values, COLUMN_FIRST_NAME, socialProfileVO.getFirstName());
        addContentValueForKey(values, COLUMN_LAST_NAME, socialProfileVO.getLastName());
        addContentValueForKey(values, COLUMN_DISPLAYNAME, socialProfileVO.getDisplayName());
        // Model getters and column names differ here: getDescription feeds DESC and getLocationId
        // feeds LOCATION.
        addContentValueForKey(values, COLUMN_DESC, socialProfileVO.getDescription());
        addContentValueForKey(values, COLUMN_LOCATION, socialProfileVO.getLocationId());
        addContentValueForKey(values, COLUMN_PROFILE_TYPE, socialProfileVO.getProfileType());
        addContentValueForKey(values, COLUMN_TENANTID, socialProfileVO.getTenantId());
        addContentValueForKey(values, COLUMN_STATUS, socialProfileVO.getStatus());
        addContentValueForKey(values, COLUMN_EXTRA_DATA, socialProfileVO.getExtraData());
        addContentValueForKey(values, COLUMN_THUMBNAIL, socialProfileVO.getThumbnail());
        addContentValueForKey(values, COLUMN_LOCALE, socialProfileVO.getLocale());

        addContentValueForKey(values, COLUMN_CHECKIN_NOTE, socialProfileVO.getCheckinNote());
        addContentValueForKey(values, COLUMN_CHECKIN_TYPE, socialProfileVO.getCheckinType());
        // DELETED is an integer column in the schema and is filled directly from getDeleted.
        values.put(COLUMN_DELETED, socialProfileVO.getDeleted());

        return values;
    }

    public static List<ContentValues> createContentValues(List<SocialProfileVO> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // A null list gives an empty, non-null list, so a caller inserting into either table can
        // loop over the result without a null check.
        if (wrapper == null) {
            return contentValues;
        }
        for (SocialProfileVO socialProfileVO : wrapper) {
            contentValues.add(createContentValues(socialProfileVO));
        }
        return contentValues;
    }

}
