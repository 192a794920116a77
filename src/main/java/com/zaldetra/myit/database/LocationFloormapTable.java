/*
 * Defines the SQLite table for the floor maps of a location and converts LocationFloorMap objects
 * into rows for it. onCreate builds the table and asks for indices on ID and LOCATIONID, onUpgrade
 * drops and rebuilds it, and the two createContentValues overloads map one floor map or a list of
 * them to ContentValues. Each row keeps the identifier of its location in LOCATIONID, next to its
 * own unique ID.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.location.LocationFloorMap;

import java.util.ArrayList;
import java.util.List;

public class LocationFloormapTable extends BaseTable {


    public static final String TABLE_NAME = "LOCATIONFLOORMAP";

    public static final String COLUMN_DESC = "DESC";
    public static final String COLUMN_LOCATIONID = "LOCATIONID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_FLOOR_IMAGE = "FLOORIMAGE";
    public static final String COLUMN_FLOOR_IMAGE_THUMBNAIL = "FLOORIMAGETHUMBNAIL";
    public static final String COLUMN_FLOOR_ORDER = "FLOORORDER";
    public static final String COLUMN_TILE_COUNT = "TILECOUNT";
    public static final String COLUMN_FLOOR_IMAGE_WIDTH = "FLOORIMAGEWIDTH";
    public static final String COLUMN_FLOOR_IMAGE_HEIGHT = "FLOORIMAGEHEIGHT";



    /**
     * ID is required, unique text, while _id is only the local autoincrement key; FLOORORDER,
     * TILECOUNT and the image width and height are integer columns, and the image columns are
     * text.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "(" + "_id" + " integer primary key autoincrement, " +
                    "ID" + " varchar not null unique, " +
                    "SYNCSTATE" + " integer, " +
                    "GETTIME" + " integer, " +
                    "CREATEDATE" + " timestamp, " +
                    "MODIFIEDDATE" + " timestamp, " +
                    COLUMN_DESC + " varchar, " +
                    COLUMN_LOCATIONID + " varchar, " +
                    COLUMN_NAME + " varchar, " +
                    COLUMN_FLOOR_IMAGE + " varchar, " +
                    COLUMN_FLOOR_IMAGE_THUMBNAIL + " varchar, " +
                    COLUMN_FLOOR_ORDER + " integer, " +
                    COLUMN_TILE_COUNT + " integer, " +
                    COLUMN_FLOOR_IMAGE_WIDTH + " integer, " +
                    COLUMN_FLOOR_IMAGE_HEIGHT + " integer" +
                    ");";

    /**
     * The table is created before createTableIndices is called, because the indices are built on
     * its ID and LOCATIONID columns.
     */
    public static void onCreate(final SQLiteDatabase database) {
        // creating the table
        database.execSQL(DATABASE_CREATE);
        // creating indicies for the table
        createTableIndices(database, TABLE_NAME, new String[]{"ID", COLUMN_LOCATIONID});

    }

    /**
     * Any version change discards every stored floor map, since the table is dropped and onCreate
     * rebuilds it empty; the version numbers only appear in the log.
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        Log.d(LocationFloormapTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Text fields go through addContentValueForKey from BaseTable, while the dates and numeric
     * fields are put directly, so their keys are present in every row.
     */
    public static ContentValues createContentValues(LocationFloorMap item) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", item.getId());
        values.put("CREATEDATE", item.getCreateDate());
        values.put("MODIFIEDDATE", item.getModifiedDate());
        addContentValueForKey(values, COLUMN_DESC, item.getDesc());
        addContentValueForKey(values, COLUMN_LOCATIONID, item.getLocationId());
        addContentValueForKey(values, COLUMN_NAME, item.getName());
        values.put(COLUMN_FLOOR_ORDER, item.getFloorOrder());
        values.put(COLUMN_TILE_COUNT, item.getTileCount());
        // getWidth and getHeight fill the FLOORIMAGEWIDTH and FLOORIMAGEHEIGHT columns, so a
        // reader must look for those column names.
        values.put(COLUMN_FLOOR_IMAGE_WIDTH, item.getWidth());
        values.put(COLUMN_FLOOR_IMAGE_HEIGHT, item.getHeight());
        return values;
    }


    /**
     * A null list gives an empty result; otherwise the output holds one row per input floor map,
     * in the same order.
     */
    public static List<ContentValues> createContentValues(List<LocationFloorMap> items) {
        List<ContentValues> values = new ArrayList<>();
        if (items == null) {
            return values;
        }
        for (LocationFloorMap c : items) {
            values.add(createContentValues(c));
        }
        return values;
    }

}
