/*
 * Maps floor map asset type records to and from rows of one SQLite table. The table is built by
 * onCreate and rebuilt by onUpgrade, both driven by the database helper's lifecycle callbacks.
 * createContentValues turns a LocationFloorMapAssetType into a ContentValues row, storing its
 * seven flags as 1 or 0, and the list overload repeats that for each item. createAssetType reads a
 * cursor row back into a new object, treating only 1 as true. The column name constants are shared
 * by the schema, the writer and the reader, so renaming a column through its constant reaches all
 * three at once.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.location.LocationFloorMapAssetType;

import java.util.ArrayList;
import java.util.List;

public class LocationFloormapAssetTypeTable extends BaseTable {


    public static final String TABLE_NAME = "LOCATIONFLOORMAPASSETTYPE";

    /**
     * Flag columns below are integer columns holding 1 or 0, written by createContentValues and
     * decoded by createAssetType.
     */
    public static final String COLUMN_ALLOWS_CHEKIN = "ALLOWSCHECKIN";
    public static final String COLUMN_ALLOWS_RESERVATIONS = "ALLOWSRESERVATIONS";
    public static final String COLUMN_SHOW_CAPACITY = "SHOWCAPACITY";
    public static final String COLUMN_SHOW_HAS_PROJECTOR = "SHOWHASPROJECTOR";
    public static final String COLUMN_SHOW_HAS_WHITEBOARD = "SHOWHASWHITEBOARD";
    public static final String COLUMN_USER_CAN_CREATE = "USERCANCREATE";
    public static final String COLUMN_USER_CAN_UPDATE_STATUS = "USERCANUPDATESTATUS";
    /**
     * Text columns below are written through addContentValueForKey and read back with getString.
     */
    public static final String COLUMN_ACTIONS = "ACTIONS";
    public static final String COLUMN_ALIAS = "ALIAS";
    public static final String COLUMN_BAD_STATUS_LABEL = "BADSTATUSLABEL";
    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_GOOD_STATUS_LABEL = "GOODSTATUSLABEL";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_UNKNOWN_STATUS_LABEL = "UNKNOWNSTATUSLABEL";


    /**
     * Besides the mapped columns, every row has a local autoincrement _id key, SYNCSTATE and
     * GETTIME columns that neither method here writes or reads, and an ID text column that must be
     * present and unique, so a second row with the same ID breaks the constraint and the outcome
     * depends on the conflict handling of the caller's insert.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "(" + "_id" + " integer primary key autoincrement, " +
                    "ID" + " varchar not null unique, " +
                    "SYNCSTATE" + " integer, " +
                    "GETTIME" + " integer, " +
                    COLUMN_ALLOWS_CHEKIN + " integer, " +
                    COLUMN_ALLOWS_RESERVATIONS + " integer, " +
                    COLUMN_SHOW_CAPACITY + " integer, " +
                    COLUMN_SHOW_HAS_PROJECTOR + " integer, " +
                    COLUMN_SHOW_HAS_WHITEBOARD + " integer, " +
                    COLUMN_USER_CAN_CREATE + " integer, " +
                    COLUMN_USER_CAN_UPDATE_STATUS + " integer, " +
                    "CREATEDATE" + " timestamp, " +
                    "MODIFIEDDATE" + " timestamp, " +
                    COLUMN_ACTIONS + " varchar, " +
                    COLUMN_ALIAS + " varchar, " +
                    COLUMN_BAD_STATUS_LABEL + " varchar, " +
                    COLUMN_DESC + " varchar, " +
                    COLUMN_GOOD_STATUS_LABEL + " varchar, " +
                    COLUMN_UNKNOWN_STATUS_LABEL + " varchar, " +
                    COLUMN_NAME + " varchar" +
                    ");";

    /**
     * The create statement must run first, because the indices requested from createTableIndices,
     * on ID and NAME, refer to columns of this table.
     */
    public static void onCreate(final SQLiteDatabase database) {
        // creating the table
        database.execSQL(DATABASE_CREATE);
        // creating indicies for the table
        createTableIndices(database, TABLE_NAME, new String[]{"ID", COLUMN_NAME});

    }

    /**
     * Any version change discards every stored asset type, because the table is dropped before
     * onCreate rebuilds it empty; oldVersion and newVersion only feed the log message.
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        Log.d(LocationFloormapAssetTypeTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Builds one row for inserting or updating; ID, NAME and the text columns go through
     * addContentValueForKey from BaseTable, while the dates and flags are put directly, so those
     * keys are present in every row.
     */
    public static ContentValues createContentValues(LocationFloorMapAssetType item) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", item.getId());
        values.put("CREATEDATE", item.getCreateDate());
        values.put("MODIFIEDDATE", item.getModifiedDate());
        addContentValueForKey(values, COLUMN_NAME, item.getName());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false, e.g.
        // allowsCheckin true gives ALLOWSCHECKIN = 1; createAssetType relies on exactly this
        // encoding.
        values.put(COLUMN_ALLOWS_CHEKIN, item.isAllowsCheckin() ? 1 : 0);
        values.put(COLUMN_ALLOWS_RESERVATIONS, item.isAllowsReservations() ? 1 : 0);
        values.put(COLUMN_SHOW_CAPACITY, item.isShowCapacity() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_PROJECTOR, item.isShowHasProjector() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_WHITEBOARD, item.isShowHasWhiteboard() ? 1 : 0);
        values.put(COLUMN_USER_CAN_CREATE, item.isUserCanCreate() ? 1 : 0);
        values.put(COLUMN_USER_CAN_UPDATE_STATUS, item.isUserCanUpdateStatus() ? 1 : 0);
        addContentValueForKey(values, COLUMN_ACTIONS, item.getActions());
        addContentValueForKey(values, COLUMN_ALIAS, item.getAlias());
        addContentValueForKey(values, COLUMN_BAD_STATUS_LABEL, item.getBadStatusLabel());
        addContentValueForKey(values, COLUMN_DESC, item.getDesc());
        addContentValueForKey(values, COLUMN_GOOD_STATUS_LABEL, item.getGoodStatusLabel());
        addContentValueForKey(values, COLUMN_UNKNOWN_STATUS_LABEL, item.getUnknownStatusLabel());
        return values;
    }


    /**
     * Converts a batch one item at a time in list order; a null list yields an empty list instead
     * of an exception.
     */
    public static List<ContentValues> createContentValues(List<LocationFloorMapAssetType> items) {
        List<ContentValues> values = new ArrayList<>();
        if (items == null) {
            return values;
        }
        // A null element in the list reaches the single-item overload, which calls item.getId()
        // first and fails there.
        for (LocationFloorMapAssetType c : items) {
            values.add(createContentValues(c));
        }
        return values;
    }


    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first; getColumnIndexOrThrow throws when a column is absent, so the query's projection must
     * include every column read here.
     */
    public static LocationFloorMapAssetType createAssetType(Cursor c) {
        LocationFloorMapAssetType obj = new LocationFloorMapAssetType();
        obj.setId(c.getString(c.getColumnIndexOrThrow("ID")));
        obj.setName(c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)));
        // The two timestamp columns are read back as long values.
        obj.setCreateDate(c.getLong(c.getColumnIndexOrThrow("CREATEDATE")));
        obj.setModifiedDate(c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE")));
        obj.setDesc(c.getString(c.getColumnIndexOrThrow(COLUMN_DESC)));
        obj.setGoodStatusLabel(c.getString(c.getColumnIndexOrThrow(COLUMN_GOOD_STATUS_LABEL)));
        obj.setBadStatusLabel(c.getString(c.getColumnIndexOrThrow(COLUMN_BAD_STATUS_LABEL)));
        obj.setActions(c.getString(c.getColumnIndexOrThrow(COLUMN_ACTIONS)));
        obj.setAlias(c.getString(c.getColumnIndexOrThrow(COLUMN_ALIAS)));
        obj.setUnknownStatusLabel(c.getString(c.getColumnIndexOrThrow(COLUMN_UNKNOWN_STATUS_LABEL)));

        // Only a stored 1 becomes true; any other integer, such as 0 or 2, reads back as false.
        obj.setAllowsCheckin(c.getInt(c.getColumnIndexOrThrow(COLUMN_ALLOWS_CHEKIN)) == 1);
        obj.setAllowsReservations(c.getInt(c.getColumnIndexOrThrow(COLUMN_ALLOWS_RESERVATIONS)) == 1);
        obj.setShowCapacity(c.getInt(c.getColumnIndexOrThrow(COLUMN_SHOW_CAPACITY)) == 1);
        obj.setShowHasProjector(c.getInt(c.getColumnIndexOrThrow(COLUMN_SHOW_HAS_PROJECTOR)) == 1);
        obj.setShowHasWhiteboard(c.getInt(c.getColumnIndexOrThrow(COLUMN_SHOW_HAS_WHITEBOARD)) == 1);
        obj.setUserCanCreate(c.getInt(c.getColumnIndexOrThrow(COLUMN_USER_CAN_CREATE)) == 1);
        obj.setUserCanUpdateStatus(c.getInt(c.getColumnIndexOrThrow(COLUMN_USER_CAN_UPDATE_STATUS)) == 1);
        return obj;
    }
}
