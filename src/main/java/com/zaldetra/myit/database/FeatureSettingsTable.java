/*
 * Stores feature settings in an SQLite table: a name, metadata kept as JSON text, and enabled and
 * landing-page flags stored as integers. onCreate creates the table and then indexes ID through
 * the BaseTable helper. onUpgrade drops and recreates the table, losing every row. The list
 * overload builds one ContentValues per FeatureSettings by calling the single-object overload.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FeatureSettingsTable extends BaseTable {


    public static final String TABLE_NAME = "FEATURESETTINGS";

    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_METADATA = "METADATA";
    public static final String COLUMN_ENABLED = "ENABLED";
    public static final String COLUMN_LANDING_PAGE = "LANDINGPAGE";

    /**
     * ID is not null but not unique in this statement. METADATA holds JSON text, and ENABLED and
     * LANDINGPAGE hold 0 or 1.
     */
    private static final String DATABASE_CREATE = "create table FEATURESETTINGS(_id integer primary key autoincrement, ID varchar not null, SYNCSTATE integer, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, NAME varchar, METADATA varchar, ENABLED integer, LANDINGPAGE integer);";

    /**
     * Create the table first, then index ID, because the index cannot be built on a missing table.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, TABLE_NAME, COL_UNIQUE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(FeatureSettingsTable.class.getName(),
            "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


    public static ContentValues createContentValues(FeatureSettings settings) {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, "ID", settings.getId());
        values.put("CREATEDATE", settings.getCreateDate());
        values.put("MODIFIEDDATE", settings.getModifiedDate());
        addContentValueForKey(values, COLUMN_NAME, settings.getName());
        // The metadata object is serialized with Gson into a JSON string, so readers must parse it
        // back with a matching type. A null metadata value serializes to the text null.
        addContentValueForKey(values, COLUMN_METADATA, new Gson().toJson(settings.getMetaData()));
        // Booleans become integers, for example isEnabled() true gives ENABLED 1 and false gives
        // 0, because SQLite has no separate boolean type.
        values.put(COLUMN_ENABLED, settings.isEnabled() ? 1 : 0);
        values.put(COLUMN_LANDING_PAGE, settings.isLandingPage() ? 1 : 0);

        return values;
    }

    public static List<ContentValues> createContentValues(List<FeatureSettings> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // A null list yields an empty, non-null list rather than an exception.
        if (wrapper == null) {
            return contentValues;
        }
        for (FeatureSettings featureSettings : wrapper) {
            contentValues.add(createContentValues(featureSettings));
        }
        return contentValues;
    }




}
