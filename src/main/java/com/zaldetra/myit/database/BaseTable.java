/*
 * Shared base for the table classes: it defines the column names every table reuses, creates one
 * index per column, and filters empty strings out of ContentValues.
 */
package com.zaldetra.myit.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONObject;

public class BaseTable {

    public static final String INDEX_NAME_POSTFIX = "_INDEX";

    public static final String COLUMN_PK = "_id";

    public static final String COLUMN_ID = "ID";

    public static final String COLUMN_SYNC_STATE = "SYNCSTATE";

    public static final String COLUMN_GET_TIME = "GETTIME";

    public static final String COLUMN_CREATE_DATE = "CREATEDATE";

    public static final String COLUMN_MODIFIED_DATE = "MODIFIEDDATE";

    public static void createTableIndices(SQLiteDatabase database, String tableName,
            String[] columns) {
        // Any null argument silently skips index creation. For table APPROVAL and column ID, the
        // statement is CREATE INDEX APPROVAL_ID_INDEX ON APPROVAL (ID);.
        if (database != null && tableName != null && columns != null) {
            for (String column : columns) {
                database.execSQL("CREATE INDEX " + tableName + "_" + column
                        + "_INDEX ON " + tableName + " (" + column + ");");
            }
        }
    }

    static public void addContentValueForKey(ContentValues contentValues,
            String key, String value) {
        // Null and empty strings are both skipped and the key stays absent. An insert then stores
        // NULL, and an update keeps the old value.
        if (!TextUtils.isEmpty(value)) {
            contentValues.put(key, value);
        }
    }

    // Not implemented; always returns null.
    static public ContentValues createContentValuesFromJSONObject(
            JSONObject jsonObject) {
        return null;
    }

    @SuppressLint("DefaultLocale")
	public static String makeFileNameValid(String name) {
    	// Null input returns null. For "R&D-Team", removing & gives "RD-Team", replacing the
    	// hyphen gives "RD_Team", and lowercasing in the default locale gives "rd_team".
    	if (name == null) {
    		return null;
    	}
    	name = name.replace("&", "");
    	name = name.replace("-", "_");
        return name.toLowerCase();
    }

}
