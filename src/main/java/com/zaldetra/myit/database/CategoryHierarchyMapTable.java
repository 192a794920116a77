/*
 * Stores the parent–child links between categories, each with a display order and an icon, in an
 * SQLite table. The class also turns CategoryHierarchyMap objects into ContentValues rows.
 * onCreate builds the table and then indexes ID through the BaseTable helper. onUpgrade drops the
 * table and calls onCreate again, so every stored row is lost on any version change. The list
 * overload calls the single-object overload for each element, so both give the same five columns.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.CategoryHierarchyMap;

import java.util.ArrayList;
import java.util.List;

public class CategoryHierarchyMapTable extends BaseTable {

    public static final String TABLE_NAME = "CATEGORYHIERARCHYMAP";
    /**
     * Names qualified with the table, such as CATEGORYHIERARCHYMAP.ID, let a query that joins this
     * table with others sharing ID, CATEGORYID or CALCULATEDICON refer to this table's column
     * without ambiguity.
     */
    public static final String FQ_COLUMN_PK = TABLE_NAME + "._id";
    public static final String FQ_COLUMN_ID = TABLE_NAME + ".ID";

    public static final String COLUMN_CALCULATED_ICON = "CALCULATEDICON";
    public static final String FQ_COLUMN_CALCULATED_ICON = TABLE_NAME + "." + COLUMN_CALCULATED_ICON;

    public static final String COLUMN_CATEGORY_ID = "CATEGORYID";
    public static final String FQ_COLUMN_CATEGORY_ID = TABLE_NAME + "." + COLUMN_CATEGORY_ID;

    public static final String COLUMN_ORDER = "ZORDER";
    public static final String FQ_COLUMN_ORDER = TABLE_NAME + "." + COLUMN_ORDER;

    public static final String COLUMN_PARENT_CATEGORY_ID = "PARENTCATEGORYID";
    public static final String FQ_COLUMN_PARENT_CATEGORY_ID = TABLE_NAME + "." + COLUMN_PARENT_CATEGORY_ID;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table CATEGORYHIERARCHYMAP(_id integer primary key autoincrement, ID varchar not null unique, SYNCSTATE integer, GETTIME integer, ZORDER integer, CALCULATEDICON varchar, CATEGORYID varchar, PARENTCATEGORYID varchar);";

    /**
     * The create statement must run before the index, because the index needs the table. ID is
     * declared not null unique, so inserting a second row with an existing ID violates that
     * constraint.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, TABLE_NAME, COL_UNIQUE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(CategoryHierarchyMapTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The table is dropped before onCreate runs because the create statement has no
        // if-not-exists clause and would fail on an existing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static ContentValues createContentValues(CategoryHierarchyMap categoryHierarchyMap) {
        ContentValues values = new ContentValues();

        // SYNCSTATE and GETTIME exist in the schema but are not set here, so a caller that needs
        // them must add them to the returned values.
        addContentValueForKey(values, "ID", categoryHierarchyMap.getId());
        addContentValueForKey(values, COLUMN_CALCULATED_ICON, categoryHierarchyMap.getCalculatedIcon());
        addContentValueForKey(values, COLUMN_CATEGORY_ID, categoryHierarchyMap.getCategoryId());
        addContentValueForKey(values, COLUMN_PARENT_CATEGORY_ID, categoryHierarchyMap.getParentCategoryId());
        values.put(COLUMN_ORDER, categoryHierarchyMap.getOrder());

        return values;
    }

    public static List<ContentValues> createContentValues(List<CategoryHierarchyMap> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // A null list gives an empty, non-null list, and so does an empty list, so callers can
        // iterate the result without a null check.
        if (wrapper == null) {
            return contentValues;
        }
        for (CategoryHierarchyMap categoryHierarchyMap : wrapper) {
            contentValues.add(createContentValues(categoryHierarchyMap));
        }
        return contentValues;
    }

}
