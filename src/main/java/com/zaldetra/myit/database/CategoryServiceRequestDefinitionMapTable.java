/*
 * Stores which service request definitions belong to which category, each link with an order and
 * an icon, in an SQLite table. The class also builds ContentValues rows from CategorySRDMap
 * objects. onCreate creates the table and then indexes ID through the BaseTable helper. onUpgrade
 * discards all rows by dropping the table and calling onCreate. The list overload of
 * createContentValues calls the single-object overload once per element, in list order.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.CategorySRDMap;

import java.util.ArrayList;
import java.util.List;

public class CategoryServiceRequestDefinitionMapTable extends BaseTable {

    public static final String TABLE_NAME = "CATEGORYSERVICEREQUESTDEFINITIONMAP";
    public static final String FQ_COLUMN_PK = TABLE_NAME + "._id";
    /**
     * These qualified names, such as CATEGORYSERVICEREQUESTDEFINITIONMAP.CATEGORYID, matter in
     * joins because CATEGORYID, CALCULATEDICON and ZORDER also exist in the hierarchy map table.
     */
    public static final String FQ_COLUMN_ID = TABLE_NAME + ".ID";

    public static final String COLUMN_CALCULATED_ICON = "CALCULATEDICON";
    public static final String FQ_COLUMN_CALCULATED_ICON = TABLE_NAME + "." + COLUMN_CALCULATED_ICON;

    public static final String COLUMN_CATEGORY_ID = "CATEGORYID";
    public static final String FQ_COLUMN_CATEGORY_ID = TABLE_NAME + "." + COLUMN_CATEGORY_ID;

    public static final String COLUMN_SERVICE_REQUEST_DEFINITION_ID = "SERVICEREQUESTDEFINITIONID";
    public static final String FQ_COLUMN_SERVICE_REQUEST_DEFINITION_ID = TABLE_NAME + "." + COLUMN_SERVICE_REQUEST_DEFINITION_ID;

    public static final String COLUMN_ORDER = "ZORDER";
    public static final String FQ_COLUMN_ORDER = TABLE_NAME + "." + COLUMN_ORDER;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table CATEGORYSERVICEREQUESTDEFINITIONMAP(_id integer primary key autoincrement, ID varchar not null unique, SYNCSTATE integer, CALCULATEDICON varchar, CATEGORYID varchar, SERVICEREQUESTDEFINITIONID varchar, ZORDER integer);";

    /**
     * Unlike the hierarchy map, this schema has no GETTIME column. ID is not null and unique, so
     * reusing an ID in a plain insert violates the constraint.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, TABLE_NAME, COL_UNIQUE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(CategoryServiceRequestDefinitionMapTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Dropping first is required because the create statement would fail if the table still
        // existed. The version numbers are used only in the log message.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }



    public static ContentValues createContentValues(CategorySRDMap categorySRDMap) {
        ContentValues values = new ContentValues();

        // SYNCSTATE is not set, so rows built here leave it for the caller to add. The other five
        // schema columns are filled from the model's getters.
        addContentValueForKey(values, "ID", categorySRDMap.getId());
        addContentValueForKey(values, COLUMN_CALCULATED_ICON, categorySRDMap.getCalculatedIcon());
        addContentValueForKey(values, COLUMN_CATEGORY_ID, categorySRDMap.getCategoryId());
        addContentValueForKey(values, COLUMN_SERVICE_REQUEST_DEFINITION_ID, categorySRDMap.getServiceRequestDefinitionId());
        values.put(COLUMN_ORDER, categorySRDMap.getOrder());

        return values;
    }

    public static List<ContentValues> createContentValues(List<CategorySRDMap> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // Null input returns an empty list instead of throwing, and empty input gives the same
        // result.
        if (wrapper == null) {
            return contentValues;
        }
        for (CategorySRDMap categorySRDMap : wrapper) {
            contentValues.add(createContentValues(categorySRDMap));
        }
        return contentValues;
    }

}
