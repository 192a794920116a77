/*
 * Holds service request categories in an SQLite table, with a name, a description, an icon, an
 * image URL, a provider source name and four integer flags. onCreate creates the table and then
 * indexes ID through the BaseTable helper. onUpgrade drops the table and recreates it, losing all
 * rows. The public list overload builds one ContentValues per Category by calling the protected
 * single-object overload. That overload fills only the descriptive columns, so the flags keep
 * their schema default of 0 on insert.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryTable extends BaseTable {

    public static final String TABLE_NAME = "CATEGORY";
    public static final String FQ_COLUMN_PK = TABLE_NAME + "._id";
    /**
     * The qualified forms, such as CATEGORY.NAME, keep column references unambiguous when a query
     * joins CATEGORY with the map tables, which share names like ID.
     */
    public static final String FQ_COLUMN_ID = TABLE_NAME + ".ID";

    public static final String COLUMN_NAME = "NAME";
    public static final String FQ_COLUMN_NAME = TABLE_NAME + "." + COLUMN_NAME;

    public static final String COLUMN_DESC = "DESC";
    public static final String FQ_COLUMN_DESC = TABLE_NAME + "." + COLUMN_DESC;

    public static final String COLUMN_ICON = "ICON";
    public static final String FQ_COLUMN_ICON = TABLE_NAME + "." + COLUMN_ICON;

    public static final String COLUMN_IMAGE_URL = "IMAGEURL";
    public static final String FQ_COLUMN_IMAGE_URL = TABLE_NAME + "." + COLUMN_IMAGE_URL;

        /**
         * Unlike the other columns, this one has no qualified FQ_ counterpart.
         */
        public static final String COLUMN_PROVIDER_SOURCE_NAME = "PROVIDERSOURCENAME";

    /**
     * The four CONTAINS columns are integers with default 0 and are not set by
     * createContentValues. A row inserted from those values therefore has 0 in each unless the
     * caller adds another value.
     */
    public static final String COLUMN_CONTAINS_OTHER_SRDS = "CONTAINSOTHERSRDS";
    public static final String FQ_COLUMN_CONTAINS_OTHER_SRDS  = TABLE_NAME + "." + COLUMN_CONTAINS_OTHER_SRDS;

    public static final String COLUMN_CONTAINS_PROBLEM_SRDS = "CONTAINSPROBLEMSRDS";
    public static final String FQ_COLUMN_CONTAINS_PROBLEM_SRDS  = TABLE_NAME + "." + COLUMN_CONTAINS_PROBLEM_SRDS;

    public static final String COLUMN_CONTAINS_SUPPORTED_OTHER_SRDS  = "CONTAINSSUPPORTEDOTHERSRDS";
    public static final String FQ_COLUMN_CONTAINS_SUPPORTED_OTHER_SRDS  = TABLE_NAME + "." + COLUMN_CONTAINS_SUPPORTED_OTHER_SRDS;

    public static final String COLUMN_CONTAINS_SUPPORTED_PROBLEM_SRDS  = "CONTAINSSUPPORTEDPROBLEMSRDS";
    public static final String FQ_COLUMN_CONTAINS_SUPPORTED_PROBLEM_SRDS  = TABLE_NAME + "." + COLUMN_CONTAINS_SUPPORTED_PROBLEM_SRDS;


    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table CATEGORY(_id integer primary key autoincrement, ID varchar not null unique, PROVIDERSOURCENAME varchar, SYNCSTATE integer, GETTIME integer, DESC varchar, ICON varchar, IMAGEURL varchar, NAME varchar, CONTAINSOTHERSRDS integer default 0, CONTAINSPROBLEMSRDS integer default 0, CONTAINSSUPPORTEDOTHERSRDS integer default 0, CONTAINSSUPPORTEDPROBLEMSRDS integer default 0);";

    /**
     * The table must exist before the index call. ID is not null and unique, so a duplicate ID
     * breaks the constraint on insert.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

        String[] COL_UNIQUE = {"ID"};
        createTableIndices(database, TABLE_NAME, COL_UNIQUE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.d(CategoryTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The drop comes before onCreate because the create statement has no if-not-exists clause.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Being protected, this overload is reachable only from this package and subclasses, while
     * other code goes through the public list overload. SYNCSTATE and GETTIME are not set here.
     */
    protected static ContentValues createContentValues(Category category) {
        ContentValues values = new ContentValues();

        addContentValueForKey(values, COLUMN_PROVIDER_SOURCE_NAME, category.getProviderSourceName());
        addContentValueForKey(values, "ID", category.getId());
        addContentValueForKey(values, COLUMN_DESC, category.getDesc());
        addContentValueForKey(values, COLUMN_ICON, category.getIcon());
        addContentValueForKey(values, COLUMN_NAME, category.getName());
        addContentValueForKey(values, COLUMN_IMAGE_URL, category.getImageUrl());

        return values;
    }

    public static List<ContentValues> createContentValues(List<Category> wrapper) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // A null list gives an empty, non-null list, so callers never have to check for null.
        if (wrapper == null) {
            return contentValues;
        }
        for (Category category : wrapper) {
            contentValues.add(createContentValues(category));
        }
        return contentValues;
    }

}
