/*
 * Describes the SQLite table for rebranding settings, a set of text labels, placeholders and
 * filter names plus a device type, and converts RebrandingSettings objects into rows for it.
 * onCreate creates the table and indexes its id through the base helper. onUpgrade logs, drops the
 * table and rebuilds it, so upgrades clear saved settings. createContentValues copies each getter
 * into the column it names, and its list overload applies that to every item in order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.settings.RebrandingSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * PROVIDER DATABASE STRUCTURE
 */


public class RebrandingSettingsTable extends BaseTable {

    //table
    public static final String TABLE_NAME = "REBRANDINGSETTINGS";

    //columns
    public static final String COLUMN_APPOINTMENTS_DESCRIPTION_INSTRUCTIONS = "APPOINTMENTSDESCRIPTIONINSTRUCTIONS";
    /**
     * These constants are used both in the create statement and as row keys, so each name must
     * match in both places.
     */
    public static final String COLUMN_APPOINTMENTS_IN_APP_NAME = "APPOINTMENTSINAPPNAME";

    /**
     * Both priority indicators are stored as text columns.
     */
    public static final String COLUMN_GET_HELP_MAX_PRIORITY_INDICATOR = "GETHELPMAXPRIORITYINDICATOR";
    public static final String COLUMN_GET_HELP_MIN_PRIORITY_INDICATOR = "GETHELPMINPRIORITYINDICATOR";

    public static final String COLUMN_HOW_TO_NEED = "HOWTONEED";
    public static final String COLUMN_MY_REQUESTS = "MYREQUESTS";
    public static final String COLUMN_SERVICE_DESK_APPOINTMENTS = "SERVICEDESKAPPOINTMENTS";
    public static final String COLUMN_SMTH_NEED = "SMTHNEED";
    public static final String COLUMN_TO_BE_FIXED = "TOBEFIXED";
    public static final String COLUMN_UNIFIED_CATALOG = "UNIFIEDCATALOG";
    public static final String COLUMN_MY_STUFF = "MYSTUFF";
    public static final String COLUMN_CONTACT_IT = "CONTACTIT";
    public static final String COLUMN_OPEN_SUPERBOX_PLACEHOLDER = "OPENSUPERBOXPLACEHOLDER";
    /**
     * Unlike the columns around it, the device type column is declared integer.
     */
    public static final String COLUMN_DEVICE_TYPE = "DEVICETYPE";
    public static final String COLUMN_SUPERBOX_PLACEHOLDER = "SUPERBOXPLACEHOLDER";

    public static final String COLUMN_CATALOG_ITEMS_FILTER_NAME = "CATALOGITEMSFILTERNAME";
    public static final String COLUMN_ARTICLE_FILTER_NAME = "ARTICLEFILTERNAME";
    public static final String COLUMN_CATALOG_ITEMS_SUPERBOX_FILTER_NAME = "CATALOGITEMSSUPERBOXFILTERNAME";
    public static final String COLUMN_ARTICLE_SUPERBOX_FILTER_NAME = "ARTICLESUPERBOXFILTERNAME";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(_id integer primary key autoincrement, "
            + COLUMN_ID + " varchar not null, "
            + COLUMN_SYNC_STATE + " integer, "
            + COLUMN_GET_TIME + " integer, "
            + COLUMN_APPOINTMENTS_DESCRIPTION_INSTRUCTIONS + " varchar, "
            + COLUMN_APPOINTMENTS_IN_APP_NAME + " varchar, "

            + COLUMN_GET_HELP_MAX_PRIORITY_INDICATOR + " varchar, "
            + COLUMN_GET_HELP_MIN_PRIORITY_INDICATOR + " varchar, "

            + COLUMN_HOW_TO_NEED + " varchar, "
            + COLUMN_MY_REQUESTS + " varchar, "
            + COLUMN_SERVICE_DESK_APPOINTMENTS + " varchar, "
            + COLUMN_SMTH_NEED + " varchar, "
            + COLUMN_TO_BE_FIXED + " varchar, "
            + COLUMN_UNIFIED_CATALOG + " varchar, "

            + COLUMN_MY_STUFF + " varchar, "
            + COLUMN_CONTACT_IT + " varchar, "
            + COLUMN_DEVICE_TYPE + " integer, "
            + COLUMN_SUPERBOX_PLACEHOLDER + " varchar, "
            + COLUMN_OPEN_SUPERBOX_PLACEHOLDER + " varchar, "
            + COLUMN_CATALOG_ITEMS_FILTER_NAME + " varchar, "
            + COLUMN_ARTICLE_FILTER_NAME + " varchar, "
            + COLUMN_CATALOG_ITEMS_SUPERBOX_FILTER_NAME + " varchar, "
            + COLUMN_ARTICLE_SUPERBOX_FILTER_NAME + " varchar"

            + ");";


    static public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        // The id column is not null but has no unique constraint, so several rows may share an id;
        // only an index is added.
        createTableIndices(database, TABLE_NAME, new String[]{COLUMN_ID});

    }

    static public void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(RebrandingSettingsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping first keeps the create statement, which has no IF NOT EXISTS, from failing. A
        // version step such as 2 to 3 loses all stored settings.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


    static public ContentValues createContentValues(RebrandingSettings item) {
        ContentValues row = new ContentValues();
        addContentValueForKey(row, COLUMN_ID, item.getId());
        addContentValueForKey(row, COLUMN_APPOINTMENTS_DESCRIPTION_INSTRUCTIONS, item.getAppointmentsDescriptionInstructions());
        addContentValueForKey(row, COLUMN_GET_HELP_MAX_PRIORITY_INDICATOR, item.getGetHelpMaxPriorityIndicator());
        addContentValueForKey(row, COLUMN_GET_HELP_MIN_PRIORITY_INDICATOR, item.getGetHelpMinPriorityIndicator());
        addContentValueForKey(row, COLUMN_HOW_TO_NEED, item.getHowToNeed());
        addContentValueForKey(row, COLUMN_MY_REQUESTS, item.getMyRequests());
        addContentValueForKey(row, COLUMN_SERVICE_DESK_APPOINTMENTS, item.getServiceDeskAppointments());
        addContentValueForKey(row, COLUMN_SMTH_NEED, item.getSmthNeed());
        addContentValueForKey(row, COLUMN_TO_BE_FIXED, item.getToBeFixed());
        // The device type is put directly rather than through the base helper, matching its
        // integer column.
        row.put(COLUMN_DEVICE_TYPE, item.getDeviceType());
        addContentValueForKey(row, COLUMN_UNIFIED_CATALOG, item.getUnifiedCatalog());
        addContentValueForKey(row, COLUMN_MY_STUFF, item.getMyStuf());
        addContentValueForKey(row, COLUMN_CONTACT_IT, item.getContactIT());
        addContentValueForKey(row, COLUMN_CONTACT_IT, item.getContactIT());
        addContentValueForKey(row, COLUMN_SUPERBOX_PLACEHOLDER, item.getSuperboxPlaceholder());
        addContentValueForKey(row, COLUMN_OPEN_SUPERBOX_PLACEHOLDER, item.getOpenSuperboxPlaceholder());
        addContentValueForKey(row, COLUMN_CATALOG_ITEMS_FILTER_NAME, item.getCatalogItemsFilterName());
        addContentValueForKey(row, COLUMN_ARTICLE_FILTER_NAME, item.getArticleFilterName());
        addContentValueForKey(row, COLUMN_CATALOG_ITEMS_SUPERBOX_FILTER_NAME, item.getCatalogItemsSuperboxFilterName());
        addContentValueForKey(row, COLUMN_ARTICLE_SUPERBOX_FILTER_NAME, item.getArticleSuperboxFilterName());
        return row;
    }

    static public List<ContentValues> createContentValues(List<RebrandingSettings> items) {
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        // Null input returns an empty list. Otherwise there is one row per item, in input order.
        if (items == null) {
            return contentValues;
        }
        for (RebrandingSettings item : items) {
            contentValues.add(createContentValues(item));
        }
        return contentValues;
    }
}
