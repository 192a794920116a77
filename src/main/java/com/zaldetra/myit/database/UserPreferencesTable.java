/*
 * Maps user preference objects onto one SQLite table and owns that table's schema. onCreate runs
 * the create statement and passes the ID and home-location columns to createTableIndices.
 * onUpgrade drops and recreates the table, discarding stored preferences for any pair of versions.
 * The two createContentValues overloads turn one object, or a list of them, into ContentValues
 * keyed by the column constants, ready for an insert or an update.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.settings.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserPreferencesTable extends BaseTable {
    public static final String TABLE_NAME = "USERPREFERENCES";
    public static final String COLUMN_ADDRESS = "ADDRESS";
    public static final String COLUMN_CITY = "CITY";
    public static final String COLUMN_STATE = "STATE";
    public static final String COLUMN_COUNTRY = "COUNTRY";
    public static final String COLUMN_ZIP = "ZIP";
    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_PHONE = "PHONE";
    public static final String COLUMN_HOME_ASSET_ID ="HOMEASSETID";
    public static final String COLUMN_HOME_LOCATION_ID ="HOMELOCATIONID";
    public static final String COLUMN_DEFAULT_LOCATION_VIEW ="DEFAULTLOCATIONVIEW";
    public static final String COLUMN_DEFAULT_FLOOR_ID ="DEFAULTFLOOR";
    public static final String COLUMN_BROADCAST_PUSH_NOTIFICATION ="BROADCASTPUSHNOTIFICATION";
    public static final String COLUMN_FEED_NOTIFICATION_METHOD ="FEEDNOTIFICATIONMETHOD";
    public static final String COLUMN_FEED_NOTIFICATION ="FEEDNOTIFICATION";
    public static final String COLUMN_SR_EMAIL_COMMUNICATION ="SREMAILCOMMUNICATION";
    public static final String COLUMN_SR_PHONE_COMMUNICATION ="SRPHONECOMMUNICATION";
    public static final String COLUMN_SURVEY_EMAIL_COMMUNICATION ="SURVEYEMAILCOMMUNICATION";
    public static final String COLUMN_SURVEY_PHONE_COMMUNICATION ="SURVEYPHONECOMMUNICATION";
    public static final String COLUMN_TEMP_CREATE_ID ="TEMPCREATEID";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            TABLE_NAME + "(" +
            "_id integer primary key autoincrement, " +
            "ID varchar not null, " +
            "SYNCSTATE integer, " +
            "GETTIME integer, " +
            "CREATEDATE timestamp, " +
            "MODIFIEDDATE timestamp, " +
            COLUMN_ADDRESS +" varchar, " +
            COLUMN_CITY +" varchar, " +
            COLUMN_STATE +" varchar, " +
            COLUMN_ZIP +" varchar, " +
            COLUMN_COUNTRY +" varchar, " +
            COLUMN_EMAIL +" varchar, " +
            COLUMN_PHONE +" varchar, " +
            COLUMN_DEFAULT_FLOOR_ID +" varchar, " +
            COLUMN_HOME_ASSET_ID +" varchar, " +
            COLUMN_HOME_LOCATION_ID +" varchar, " +
            COLUMN_TEMP_CREATE_ID +" varchar, " +
            COLUMN_BROADCAST_PUSH_NOTIFICATION +" integer, " +
            COLUMN_DEFAULT_LOCATION_VIEW +" integer, " +
            COLUMN_FEED_NOTIFICATION +" integer, " +
            COLUMN_FEED_NOTIFICATION_METHOD +" integer, " +
            COLUMN_SR_EMAIL_COMMUNICATION +" integer, " +
            COLUMN_SR_PHONE_COMMUNICATION +" integer, " +
            COLUMN_SURVEY_EMAIL_COMMUNICATION +" integer, " +
            COLUMN_SURVEY_PHONE_COMMUNICATION +" integer" +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        // Only ID and HOMELOCATIONID are handed to createTableIndices; the _id primary key needs
        // no entry here because SQLite already indexes it as the rowid.
        String[] indices = {"ID", COLUMN_HOME_LOCATION_ID};
        createTableIndices(database, TABLE_NAME, indices);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The versions are only logged; the drop below runs whatever they are.
        Log.d(UserPreferencesTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    // Columns whose value may be stored as null
    private static boolean isNullForKeyAllowed(String key) {
        // The key is upper-cased with Locale.ENGLISH so mixed-case keys match the constants on any
        // device locale, where a Turkish locale would otherwise map i to a dotted capital I. For
        // example, "homeAssetId" becomes "HOMEASSETID" and matches, while "ID" or "ADDRESS" give
        // false. The key must not be null, because toUpperCase is called on it.
        return COLUMN_HOME_LOCATION_ID.equals(key.toUpperCase((Locale.ENGLISH)))
                || COLUMN_DEFAULT_FLOOR_ID.equals(key.toUpperCase((Locale.ENGLISH)))
                || COLUMN_HOME_ASSET_ID.equals(key.toUpperCase((Locale.ENGLISH)));
    }

    /**
     * Builds one row's values from a preferences object, which must not be null. SYNCSTATE,
     * GETTIME and TEMPCREATEID are never set here, so an insert leaves them NULL and an update
     * leaves them unchanged.
     */
    public static ContentValues createContentValues(UserPreferences userPreferences) {
        ContentValues values = new ContentValues();
        // The schema marks ID not null, so SQLite rejects an insert built from an object without
        // an id.
        addContentValueForKey(values, "ID", userPreferences.getId());
        // The dates are added only when present. An absent key means an update keeps the stored
        // date instead of overwriting it with NULL.
        if(userPreferences.getCreateDate()!=null) {
            values.put("CREATEDATE", userPreferences.getCreateDate());
        }
        if(userPreferences.getModifiedDate()!=null) {
            values.put("MODIFIEDDATE", userPreferences.getModifiedDate());
        }
        // Address and city use a plain put, so a null value is written as SQL NULL and clears the
        // column on update.
        values.put(COLUMN_ADDRESS, userPreferences.getAddress());
        values.put(COLUMN_CITY, userPreferences.getCity());
        addContentValueForKey(values, COLUMN_STATE, userPreferences.getState());
        addContentValueForKey(values, COLUMN_ZIP, userPreferences.getZip());
        addContentValueForKey(values, COLUMN_COUNTRY, userPreferences.getCountry());
        addContentValueForKey(values, COLUMN_EMAIL, userPreferences.getEmail());
        addContentValueForKey(values, COLUMN_PHONE, userPreferences.getPhone());
        addContentValueForKey(values, COLUMN_DEFAULT_FLOOR_ID, userPreferences.getDefaultFloor());
        addContentValueForKey(values, COLUMN_HOME_ASSET_ID, userPreferences.getHomeAssetId());
        addContentValueForKey(values, COLUMN_HOME_LOCATION_ID, userPreferences.getHomeLocationId());

        values.put(COLUMN_BROADCAST_PUSH_NOTIFICATION, userPreferences.getBroadcastPushNotification());
        values.put(COLUMN_DEFAULT_LOCATION_VIEW, userPreferences.getDefaultLocationView());
        // If isFeedNotification returns a boolean, SQLite stores it as 1 or 0 in this integer
        // column.
        values.put(COLUMN_FEED_NOTIFICATION, userPreferences.isFeedNotification());
        values.put(COLUMN_FEED_NOTIFICATION_METHOD, userPreferences.getFeedNotificationMethod());
        values.put(COLUMN_SR_EMAIL_COMMUNICATION, userPreferences.getSrEmailCommunication());
        values.put(COLUMN_SR_PHONE_COMMUNICATION, userPreferences.getSrPhoneCommunication());
        values.put(COLUMN_SURVEY_EMAIL_COMMUNICATION, userPreferences.getSurveyEmailCommunication());
        values.put(COLUMN_SURVEY_PHONE_COMMUNICATION, userPreferences.getSurveyPhoneCommunication());

        return values;
    }

    /**
     * A null list gives an empty list rather than null. Otherwise the result has one entry per
     * input, in the same order. A null element goes straight to the single-object overload, which
     * calls getters on it.
     */
    public static List<ContentValues> createContentValues(List<UserPreferences> userPrefs) {
        List<ContentValues> values = new ArrayList<>();
        if (userPrefs == null) {
            return values;
        }
        for (UserPreferences userPreferences : userPrefs) {
            values.add(createContentValues(userPreferences));
        }
        return values;
    }
}
