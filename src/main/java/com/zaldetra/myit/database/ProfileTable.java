/*
 * Maps social profile value objects to and from rows of an SQLite profile table. onCreate builds
 * the table, whose id column is not null and unique, and indexes that id; onUpgrade drops and
 * rebuilds it, discarding stored profiles. createContentValues fills nearly every column for a
 * full row. createCheckinContentValues fills only the id, element id and check-in fields, so an
 * update made with it touches just those. createProfile reads the first row of a cursor back into
 * a SocialProfileVO, and the list overload converts many profiles in input order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * PROFILE TABLE
 */


public class ProfileTable extends BaseTable {
    public static final String TABLE_NAME = "PROFILE";


    /**
     * Each name below is both a column in the create statement and a key used by the row builders
     * and the cursor reader, so all three places must stay in step.
     */
    public static final String COLUMN_ELEMENT_ID = "ELEMENTID";
    public static final String COLUMN_FIRST_NAME = "FIRSTNAME";
    public static final String COLUMN_LAST_NAME = "LASTNAME";
    public static final String COLUMN_DISPLAYNAME = "DISPLAYNAME";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_LOCATION = "LOCATION";
    public static final String COLUMN_RESOURCE_TYPE = "RESOURCETYPE";
    public static final String COLUMN_TENANTID = "TENANTID";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_EXTRA_DATA = "EXTRADATA";
    public static final String COLUMN_THUMBNAIL = "THUMBNAIL";
    public static final String COLUMN_LOCALE = "LOCALE";
    public static final String COLUMN_CHECKIN_ID = "CHECKINID";
    public static final String COLUMN_CHECKIN_NOTE = "CHECKINNOTE";
    public static final String COLUMN_CHECKIN_TYPE = "CHECKINTYPE";
    public static final String COLUMN_DELETED = "DELETED";

    public static final String COLUMN_PROFILE_TYPE = "PROFILETYPE";


    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, "
            + COLUMN_ID + " varchar not null unique, "
            + COLUMN_GET_TIME + " integer, "
            + COLUMN_CREATE_DATE + " timestamp, "
            + COLUMN_MODIFIED_DATE + " timestamp, "
            + COLUMN_ELEMENT_ID + " varchar, "
            + COLUMN_FIRST_NAME + " varchar, "
            + COLUMN_LAST_NAME + " varchar, "
            + COLUMN_DISPLAYNAME + " varchar, "
            + COLUMN_DESC + " varchar, "
            + COLUMN_LOCATION + " varchar, "
            + COLUMN_PROFILE_TYPE + " varchar, "
            + COLUMN_RESOURCE_TYPE + " varchar, "
            + COLUMN_TENANTID + " varchar, "
            + COLUMN_STATUS + " varchar, "
            + COLUMN_EXTRA_DATA + " varchar, "
            + COLUMN_THUMBNAIL + " varchar, "
            + COLUMN_LOCALE + " varchar, "
            + COLUMN_CHECKIN_ID + " varchar, "
            + COLUMN_CHECKIN_NOTE + " varchar, "
            + COLUMN_CHECKIN_TYPE + " varchar, "
            + COLUMN_DELETED + " integer);";

    /**
     * The unique constraint on the id column already rejects a second row with the same id; the
     * base helper adds an index on top of it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[]{COLUMN_ID});
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(AppointmentScheduleTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping before onCreate is needed because the create statement has no IF NOT EXISTS.
        // Every upgrade, whatever the version pair, empties the table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(SocialProfileVO socialProfile) {
        ContentValues row = new ContentValues();

        addContentValueForKey(row, COLUMN_ID, socialProfile.getId());
        row.put(COLUMN_CREATE_DATE, socialProfile.getCreateDate());
        row.put(COLUMN_MODIFIED_DATE, socialProfile.getModifiedDate());
        // The check-in id is put directly, unlike the check-in note and type further down, which
        // go through the base helper.
        row.put(COLUMN_CHECKIN_ID, socialProfile.getCheckinId());

        addContentValueForKey(row, COLUMN_ELEMENT_ID, socialProfile.getElementId());
        addContentValueForKey(row, COLUMN_FIRST_NAME, socialProfile.getFirstName());
        addContentValueForKey(row, COLUMN_LAST_NAME, socialProfile.getLastName());
        addContentValueForKey(row, COLUMN_DISPLAYNAME, socialProfile.getDisplayName());
        addContentValueForKey(row, COLUMN_PROFILE_TYPE, socialProfile.getProfileType());
        addContentValueForKey(row, COLUMN_TENANTID, socialProfile.getTenantId());
        addContentValueForKey(row, COLUMN_STATUS, socialProfile.getStatus());
        addContentValueForKey(row, COLUMN_EXTRA_DATA, socialProfile.getExtraData());
        addContentValueForKey(row, COLUMN_THUMBNAIL, socialProfile.getThumbnail());
        addContentValueForKey(row, COLUMN_LOCALE, socialProfile.getLocale());

        addContentValueForKey(row, COLUMN_CHECKIN_NOTE, socialProfile.getCheckinNote());
        addContentValueForKey(row, COLUMN_CHECKIN_TYPE, socialProfile.getCheckinType());
        addContentValueForKey(row, COLUMN_DESC, socialProfile.getDescription());
        addContentValueForKey(row, COLUMN_LOCATION, socialProfile.getLocationId());

        return row;
    }

    /**
     * Builds a partial row. When it is passed to an update, columns absent from it, such as names
     * or status, keep their stored values. All five values are put directly without the base
     * helper.
     */
    public static ContentValues createCheckinContentValues(SocialProfileVO socialProfile) {
        ContentValues row = new ContentValues();
        row.put(COLUMN_ID, socialProfile.getId());
        row.put(COLUMN_ELEMENT_ID, socialProfile.getElementId());
        row.put(COLUMN_CHECKIN_ID, socialProfile.getCheckinId());
        row.put(COLUMN_CHECKIN_NOTE, socialProfile.getCheckinNote());
        row.put(COLUMN_CHECKIN_TYPE, socialProfile.getCheckinType());
        return row;
    }

    public static List<ContentValues> createContentValues(List<SocialProfileVO> socialProfiles) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        // Null input gives an empty list rather than null; each profile becomes one row, in input
        // order.
        if (socialProfiles == null) {
            return contentValues;
        }
        for (SocialProfileVO p : socialProfiles) {
            contentValues.add(createContentValues(p));
        }
        return contentValues;
    }

    public static SocialProfileVO createProfile(Cursor cursor) {
        // Returns null for a null or closed cursor, or for one with no rows. moveToFirst also
        // repositions the cursor, so only the first row is read even when the query matched
        // several.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return null;
        }

        SocialProfileVO profile = new SocialProfileVO();
        // getColumnIndexOrThrow throws if the cursor lacks a column, so the query projection must
        // include every column read here.
        profile.setId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        profile.setCreateDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATE_DATE)));
        profile.setModifiedDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_MODIFIED_DATE)));

        profile.setElementId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ELEMENT_ID)));
        profile.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FIRST_NAME)));
        profile.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LAST_NAME)));
        profile.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DISPLAYNAME)));
        profile.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TENANTID)));
        profile.setProfileType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PROFILE_TYPE)));
        profile.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATUS)));
        // Any stored value other than 1, such as 0, reads as not deleted.
        profile.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DELETED)) == 1);
        profile.setExtraData(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXTRA_DATA)));
        profile.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_THUMBNAIL)));
        profile.setLocale(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCALE)));


        profile.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESC)));
        profile.setLocationId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCATION)));
        profile.setCheckinId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHECKIN_ID)));
        profile.setCheckinNote(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHECKIN_NOTE)));
        profile.setCheckinType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHECKIN_TYPE)));

        return profile;
    }
}
