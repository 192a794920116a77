/*
 * Defines the SQLite table that caches service request definitions (SRDs) and maps them between
 * the SRD model, ContentValues and Cursor rows. The constants give both bare column names and
 * table-qualified names for queries that join this table with others. The CREATE statement
 * supplies defaults, often -1, which the builders reuse as "no value" markers. createContentValues
 * builds a full row for insert, and createContentValuesForUpdating builds a partial row that
 * leaves creation-time columns alone. createSRD reads the first row of a cursor back into an SRD.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.vo.ServiceRequestDefinition;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionTable extends BaseTable {
	public static final String TABLE_NAME = "SERVICEREQUESTDEFINITION";

	/**
	 * Columns prefixed with the table name stay unambiguous in joins; the ID AS SRDID form exposes
	 * this table's ID under a distinct name in a joined result.
	 */
	public static final String FQ_COLUMN_PK = TABLE_NAME + "._id";
	
	public static final String FQ_COLUMN_ID = TABLE_NAME + ".ID";
	public static final String COLUMN_ID_ALIAS = "SRDID";
	public static final String FQ_COLUMN_ID_AS_ALIAS = TABLE_NAME + ".ID AS " + COLUMN_ID_ALIAS;

	public static final String FQ_COLUMN_SYNC_STATE = TABLE_NAME + ".SYNCSTATE";
	public static final String FQ_COLUMN_GET_TIME = TABLE_NAME + ".GETTIME";
	public static final String FQ_COLUMN_CREATE_DATE = TABLE_NAME + ".CREATEDATE";
	public static final String FQ_COLUMN_MODIFIED_DATE = TABLE_NAME + ".MODIFIEDDATE";

	public static final String COLUMN_DESC = "DESC";
	public static final String FQ_COLUMN_DESC = TABLE_NAME + ".DESC";
    
    /**
     * PROVIDERSOURCENAME is written only by createContentValues; the update builder and createSRD
     * never touch it.
     */
    public static final String COLUMN_PROVIDER_SOURCE_NAME = "PROVIDERSOURCENAME";

	public static final String COLUMN_ICON = "ICON";
	public static final String FQ_COLUMN_ICON = TABLE_NAME + ".ICON";

    public static final String COLUMN_TITLE = "TITLE";
	public static final String FQ_COLUMN_TITLE = TABLE_NAME + ".TITLE";

	public static final String COLUMN_IS_PROBLEM = "ISPROBLEM";
	public static final String FQ_COLUMN_IS_PROBLEM = TABLE_NAME + ".ISPROBLEM";

	public static final String COLUMN_IS_QUICKPICK = "ISQUICKPICK";
	public static final String FQ_COLUMN_IS_QUICKPICK = TABLE_NAME + ".ISQUICKPICK";

    public static final String COLUMN_IS_SUPPORTED = "ISSUPPORTED";
    public static final String FQ_COLUMN_IS_SUPPORTED = TABLE_NAME + ".ISSUPPORTED";

    public static final String COLUMN_QUICKPICK_ORDER = "QUICKPICKORDER";
	public static final String FQ_COLUMN_QUICKPICK_ORDER = TABLE_NAME + ".QUICKPICKORDER";

	public static final String COLUMN_TURNAROUND_TIME = "TURNAROUNDTIME";
	public static final String FQ_COLUMN_TURNAROUND_TIME = TABLE_NAME + ".TURNAROUNDTIME";

	public static final String COLUMN_TURNAROUND_TIME_UNITS = "TURNAROUNDTIMEUNITS";
	public static final String FQ_COLUMN_TURNAROUND_TIME_UNITS = TABLE_NAME + ".TURNAROUNDTIMEUNITS";

	public static final String COLUMN_IS_ATTACHMENT_ENABLED = "ATTACHMENTENABLED";

	public static final String COLUMN_INSTRUCTIONS = "INSTRUCTIONS";

	public static final String COLUMN_EXPECTED_DATE = "EXPECTEDDATE";
	
	public static final String COLUMN_COMPLETION_DATE = "COMPLETIONDATE";
	
	public static final String COLUMN_DATE_REQUIRED = "DATEREQUIRED";

	public static final String COLUMN_QUANTITY = "QUANTITY";
	
	public static final String COLUMN_COST_CODE = "COSTCURRENCYCODE";
	
	public static final String COLUMN_COST = "COST";
	
	public static final String COLUMN_COST_FRACTION_DIGITS = "COSTFRACTIONDIGITS";
	
	public static final String COLUMN_IMAGE_URL = "IMAGEURL";
	public static final String FQ_COLUMN_IMAGE_URL = TABLE_NAME + ".IMAGEURL";
	
	public static final String COLUMN_PHONE_HIDDEN = "PHONEHIDDEN";
	public static final String COLUMN_OBO = "HASOBOPRIVILEGES";
	public static final String COLUMN_EMAIL_HIDDEN = "EMAILHIDDEN";
	
	public static final String COLUMN_IS_HIDDEN = "ISHIDDEN";
	public static final String COLUMN_ONLINE_STATUS = "ONLINESTATUS";
	
	public static final String COLUMN_IS_FAVORITE_ENABLED = "ISFAVORITEENABLED";
	public static final String COLUMN_FAVORITE_ID = "FAVORITEID";

	/**
	 * ID is UNIQUE, so inserting a second row with an existing ID breaks the constraint. A column
	 * default applies only when a builder leaves that column out of the insert. Columns with no
	 * default, such as QUICKPICKORDER, then become NULL.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME +
			"(_id integer primary key autoincrement, " +
			"ID varchar not null unique, " +
            COLUMN_PROVIDER_SOURCE_NAME + " varchar, " +
			"SYNCSTATE integer, " +
			"GETTIME integer, " +
			"CREATEDATE timestamp, " +
			"MODIFIEDDATE timestamp, " +
			COLUMN_DESC + " varchar, " +
			COLUMN_ICON + " varchar, " +
			COLUMN_TITLE + " varchar, " +
            COLUMN_IS_PROBLEM + " integer, " +
            COLUMN_IS_QUICKPICK + " integer, " +
            COLUMN_IS_SUPPORTED + " integer, " +
            COLUMN_QUICKPICK_ORDER + " integer, " +
            COLUMN_TURNAROUND_TIME + " integer, " +
            COLUMN_TURNAROUND_TIME_UNITS + " integer, " +
            COLUMN_IS_ATTACHMENT_ENABLED + " integer default 1, " +
            COLUMN_INSTRUCTIONS + " varchar, " +
            COLUMN_EXPECTED_DATE + " timestamp, " +
            COLUMN_COMPLETION_DATE + " timestamp default -1," +
            COLUMN_DATE_REQUIRED + " timestamp default -1," + 
            COLUMN_COST + " real default -1, " +
            COLUMN_COST_CODE + " varchar, " +
            COLUMN_COST_FRACTION_DIGITS + " integer default -1, " +
            COLUMN_QUANTITY + " integer default -1, " +
            COLUMN_IMAGE_URL + " varchar, " +
            COLUMN_PHONE_HIDDEN + " integer default 1, " +
            COLUMN_OBO + " int default 0, " +
            COLUMN_EMAIL_HIDDEN + " integer default 1," + //email is hidden by default
            COLUMN_IS_HIDDEN + " integer" + ", " +
            COLUMN_ONLINE_STATUS + " integer default -1," +
            COLUMN_IS_FAVORITE_ENABLED + " integer" + ", " +
            COLUMN_FAVORITE_ID + " varchar" + 
			");";

	/**
	 * Log messages from this table are tagged with the simple name of the ServiceRequestDefinition
	 * value class.
	 */
	private static final String LOG_TAG = ServiceRequestDefinition.class.getSimpleName();

    /**
     * Indices are requested on both ID and TITLE through the BaseTable helper.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String [] {"ID", COLUMN_TITLE });
    }

    /**
     * The versions are only logged; every cached SRD row is dropped and the table is rebuilt
     * empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The update row leaves out CREATEDATE, PROVIDERSOURCENAME, EXPECTEDDATE, DATEREQUIRED and
     * COMPLETIONDATE, so an update through it keeps their stored values. Every other column is
     * written the same way as in createContentValues.
     */
    public static ContentValues createContentValuesForUpdating(SRD srd) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", srd.getId());

        values.put("MODIFIEDDATE", srd.getModifiedDate());

        // Description and icon are added only when non-null, so an update with a null value keeps
        // the stored one instead of clearing it.
        if (srd.getDesc() != null) {
        	addContentValueForKey(values, COLUMN_DESC, srd.getDesc());
        }
        if (srd.getIcon() != null) {
        	// The icon is stored in the form returned by makeFileNameValid, not as the raw value.
        	addContentValueForKey(values, COLUMN_ICON, makeFileNameValid(srd.getIcon()));
        }
        addContentValueForKey(values, COLUMN_TITLE, srd.getTitle());
        // The nullable problem and quick-pick values fall back to 0. isSupported is used directly
        // as a boolean and stored as 1 or 0.
        values.put(COLUMN_IS_PROBLEM, srd.isProblem() == null ? 0 : srd.isProblem());
        values.put(COLUMN_IS_QUICKPICK, srd.isQuickPick() != null ? srd.isQuickPick() : 0);
        values.put(COLUMN_IS_SUPPORTED, srd.isSupported() ? 1 : 0);

        // Each of these three integers is added only when present, so on update a null keeps the
        // old value.
        if (srd.getQuickPickOrder() != null) {
            values.put(COLUMN_QUICKPICK_ORDER, srd.getQuickPickOrder());
        }
        if (srd.getTurnaroundTime() != null) {
            values.put(COLUMN_TURNAROUND_TIME, srd.getTurnaroundTime());
        }
        if (srd.getTurnaroundTimeUnits() != null) {
            values.put(COLUMN_TURNAROUND_TIME_UNITS, srd.getTurnaroundTimeUnits());
        }
        values.put(COLUMN_IS_ATTACHMENT_ENABLED, srd.isAttachmentEnabled() ? 1 : 0);
        // Null instructions are stored as an empty string. A null quantity becomes -1, the same
        // value the column default uses.
        values.put(COLUMN_INSTRUCTIONS, srd.getInstructions() == null ? "" : srd.getInstructions());
        values.put(COLUMN_QUANTITY, srd.getQuantity() == null ? -1L : srd.getQuantity());
        
        if (srd.getCostCurrencyCode() != null) {
        	addContentValueForKey(values, COLUMN_COST_CODE, srd.getCostCurrencyCode());	
        }
        // Missing cost data uses -1 markers. For example, a null cost and null fraction digits
        // give COST -1.0 and COSTFRACTIONDIGITS -1.
        values.put(COLUMN_COST, srd.getCost() == null ? -1.0 : srd.getCost());
        values.put(COLUMN_COST_FRACTION_DIGITS, srd.getCostFractionDigits() != null ? srd.getCostFractionDigits() : -1);
        
        addContentValueForKey(values, COLUMN_IMAGE_URL, srd.getImageUrl());
        values.put(COLUMN_PHONE_HIDDEN, srd.isPhoneHidden() ? 1 : 0);
        values.put(COLUMN_EMAIL_HIDDEN, srd.isEmailHidden() ? 1 : 0);
        values.put(COLUMN_OBO, srd.hasOboPrivileges() ? 1 : 0);
        
        // A null hidden flag or online status is stored as -1, separate from a real 0 or 1, and
        // createSRD reads that -1 back unchanged.
        values.put(COLUMN_IS_HIDDEN, srd.isHidden() != null ? srd.isHidden() : -1);
        values.put(COLUMN_ONLINE_STATUS, srd.getOnlineStatus() != null ? srd.getOnlineStatus() : -1);
        
        values.put(COLUMN_IS_FAVORITE_ENABLED, srd.isFavoriteEnabled() ? 1 : 0);
        // The favorite id is put even when null, so an update clears any stored favorite id if the
        // model has none.
        values.put(COLUMN_FAVORITE_ID, srd.getFavoriteId());
        
        return values;
    }

	/**
	 * Builds the full insert row, including CREATEDATE and the provider source name, which the
	 * update builder omits.
	 */
	public static ContentValues createContentValues(SRD srd) {
		ContentValues values = new ContentValues();
        addContentValueForKey(values, COLUMN_PROVIDER_SOURCE_NAME, srd.getProviderSourceName());
		addContentValueForKey(values, "ID", srd.getId());

		values.put("CREATEDATE", srd.getCreateDate());
		values.put("MODIFIEDDATE", srd.getModifiedDate());

        if (srd.getDesc() != null) {
           	addContentValueForKey(values, COLUMN_DESC, srd.getDesc());
        }
		if (srd.getIcon() != null) {
			addContentValueForKey(values, COLUMN_ICON, makeFileNameValid(srd.getIcon()));
		}
		addContentValueForKey(values, COLUMN_TITLE, srd.getTitle());
        values.put(COLUMN_IS_PROBLEM, srd.isProblem() == null ? 0 : srd.isProblem());
        values.put(COLUMN_IS_QUICKPICK, srd.isQuickPick() != null ? srd.isQuickPick() : 0);
        values.put(COLUMN_IS_SUPPORTED, srd.isSupported() ? 1 : 0);

        if (srd.getQuickPickOrder() != null) {
    		values.put(COLUMN_QUICKPICK_ORDER, srd.getQuickPickOrder());
        }
        if (srd.getTurnaroundTime() != null) {
    		values.put(COLUMN_TURNAROUND_TIME, srd.getTurnaroundTime());
        }
        if (srd.getTurnaroundTimeUnits() != null) {
    		values.put(COLUMN_TURNAROUND_TIME_UNITS, srd.getTurnaroundTimeUnits());
        }
        values.put(COLUMN_IS_ATTACHMENT_ENABLED, srd.isAttachmentEnabled() ? 1 : 0);
        values.put(COLUMN_INSTRUCTIONS, srd.getInstructions() == null ? "" : srd.getInstructions());
        // The three dates use different "absent" values. A null expected date is stored as 0,
        // because that column has no default, while a null date-required or completion date
        // becomes -1, matching their column defaults.
        values.put(COLUMN_EXPECTED_DATE, srd.getExpectedDate() == null ? 0L : srd.getExpectedDate());
        values.put(COLUMN_DATE_REQUIRED, srd.getDateRequired() == null ? -1L : srd.getDateRequired());
        values.put(COLUMN_QUANTITY, srd.getQuantity() == null ? -1L : srd.getQuantity());
        if (srd.getCostCurrencyCode() != null) {
        	addContentValueForKey(values, COLUMN_COST_CODE, srd.getCostCurrencyCode());	
        }
        values.put(COLUMN_COST, srd.getCost() == null ? -1.0 : srd.getCost());
        values.put(COLUMN_COST_FRACTION_DIGITS, srd.getCostFractionDigits() != null ? srd.getCostFractionDigits() : -1);
        values.put(COLUMN_COMPLETION_DATE, srd.getCompletionDate() != null ? srd.getCompletionDate() : -1L);
        addContentValueForKey(values, COLUMN_IMAGE_URL, srd.getImageUrl());
        values.put(COLUMN_PHONE_HIDDEN, srd.isPhoneHidden() ? 1 : 0);
        values.put(COLUMN_EMAIL_HIDDEN, srd.isEmailHidden() ? 1 : 0);
        values.put(COLUMN_OBO, srd.hasOboPrivileges() ? 1 : 0);
        
        values.put(COLUMN_IS_HIDDEN, srd.isHidden() != null ? srd.isHidden() : -1);
        values.put(COLUMN_ONLINE_STATUS, srd.getOnlineStatus() != null ? srd.getOnlineStatus() : -1);
        
        values.put(COLUMN_IS_FAVORITE_ENABLED, srd.isFavoriteEnabled() ? 1 : 0);
        values.put(COLUMN_FAVORITE_ID, srd.getFavoriteId());

		return values;
	}

	/**
	 * A null list gives an empty list. Each SRD goes through createContentValues in input order,
	 * so every element must be non-null.
	 */
	public static List<ContentValues> createContentValues(List<SRD> srds) {
		List<ContentValues> records = new ArrayList<ContentValues>();

		if (srds == null) {
			return records;
		}

		for (SRD srd : srds) {
			records.add(createContentValues(srd));
		}

		return records;
	}

	/**
	 * Returns null when the cursor is null, closed or has no rows. Otherwise it moves the cursor
	 * to its first row and reads only that row, so later rows are ignored. The cursor is left open
	 * and repositioned for the caller. Because each read uses getColumnIndexOrThrow, the query
	 * must select every column read here or an IllegalArgumentException is thrown.
	 */
	public static SRD createSRD(Cursor srdCursor) {
		if (srdCursor == null || srdCursor.isClosed()) {
			return null;
		}
		if (!srdCursor.moveToFirst()) {
			return null;
		}

		SRD srd = new SRD();
		srd.setId(srdCursor.getString(srdCursor.getColumnIndexOrThrow("ID")));
		srd.setCreateDate(srdCursor.getLong(srdCursor.getColumnIndexOrThrow("CREATEDATE")));
		srd.setModifiedDate(srdCursor.getLong(srdCursor.getColumnIndexOrThrow("MODIFIEDDATE")));
		srd.setDesc(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_DESC)));
		srd.setIcon(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_ICON)));
		srd.setTitle(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        // Problem, quick-pick, hidden and online status are passed on as raw integers, so stored
        // -1 markers reach the model unchanged.
        srd.setProblem(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_PROBLEM)));
        srd.setQuickPick(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_QUICKPICK)));
        // Boolean fields are true only when the stored value is exactly 1; any other value reads
        // as false.
        srd.setSupported(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_SUPPORTED)) == 1);
        srd.setQuickPickOrder(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_QUICKPICK_ORDER)));
        srd.setTurnaroundTime(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_TURNAROUND_TIME)));
        srd.setTurnaroundTimeUnits(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_TURNAROUND_TIME_UNITS)));
        srd.setAttachmentEnabled(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_ATTACHMENT_ENABLED)) == 1);
        srd.setInstructions(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_INSTRUCTIONS)));
        // Dates come back as stored, so an absent expected date reads as 0, and an absent
        // date-required or completion date reads as -1.
        srd.setExpectedDate(srdCursor.getLong(srdCursor.getColumnIndexOrThrow(COLUMN_EXPECTED_DATE)));
        srd.setDateRequired(srdCursor.getLong(srdCursor.getColumnIndexOrThrow(COLUMN_DATE_REQUIRED)));
        srd.setQuantity(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_QUANTITY)));
        srd.setCostCurrencyCode(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_COST_CODE)));
        srd.setCost(srdCursor.getDouble(srdCursor.getColumnIndexOrThrow(COLUMN_COST)));
        srd.setCostFractionDigits(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_COST_FRACTION_DIGITS)));
        srd.setCompletionDate(srdCursor.getLong(srdCursor.getColumnIndexOrThrow(COLUMN_COMPLETION_DATE)));
        srd.setImageUrl(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_IMAGE_URL)));
        srd.setPhoneHidden(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_PHONE_HIDDEN)) == 1);
        srd.setEmailHidden(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_EMAIL_HIDDEN)) == 1);
        srd.setHasOboPrivileges(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_OBO)) == 1);

        srd.setHidden(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_HIDDEN)));
        srd.setOnlineStatus(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_ONLINE_STATUS)));
        
        srd.setFavoriteEnabled(srdCursor.getInt(srdCursor.getColumnIndexOrThrow(COLUMN_IS_FAVORITE_ENABLED)) == 1);
        srd.setFavoriteId(srdCursor.getString(srdCursor.getColumnIndexOrThrow(COLUMN_FAVORITE_ID)));
		
		return srd;
	}

}
