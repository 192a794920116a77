/*
 * Defines the SQLite table that stores service request definition settings: default SRD ids for
 * general, request, incident and service-health use, a show-if-not-supported flag and an
 * entitlement qualification string. onCreate runs the CREATE statement and then asks BaseTable to
 * index the ID column. onUpgrade drops the table and recreates it empty. The createContentValues
 * overloads turn SRDSettings models into ContentValues rows, passing every default-id field
 * through processId first.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDSettings;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefinitionSettingsTable extends BaseTable {
	public static final String TABLE_NAME = "SERVICEREQUESTDEFINITIONSETTINGS";
	
    public static final String COLUMN_DEFAULT_SRD_ID = "DEFAULTSRDID";
    public static final String COLUMN_DEFAULT_REQUEST_SRD_ID = "DEFAULTREQUESTSRDID";
    public static final String COLUMN_DEFAULT_INCIDENT_SRD_ID = "DEFAULTINCIDENTSRDID";
    public static final String COLUMN_SHOW_IF_NOT_SUPPORTED_ON_MOBILE_DEVICE = "SHOWIFNOTSUPPORTEDONMOBILEDEVICE";
    public static final String COLUMN_ENTITLEMENT_QUAL = "ENTITLEMENTQUAL";
    public static final String COLUMN_DEFAULT_SERVICE_HEALTH_SRD_ID = "DEFAULTSERVICEHEALTHSRDID";
    
    /**
     * ID is required but not declared unique, so several rows with the same ID can be stored.
     * SYNCSTATE and GETTIME are never written by createContentValues and stay NULL unless another
     * caller sets them.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            "ID varchar not null, " +
            "SYNCSTATE integer, " +
            "GETTIME integer, " +
            "CREATEDATE timestamp, " +
            "MODIFIEDDATE timestamp, " +
            COLUMN_DEFAULT_SRD_ID + " varchar, " +
            COLUMN_DEFAULT_REQUEST_SRD_ID + " varchar, " +
            COLUMN_DEFAULT_INCIDENT_SRD_ID + " varchar, " +
            COLUMN_SHOW_IF_NOT_SUPPORTED_ON_MOBILE_DEVICE + " integer, " +
            COLUMN_ENTITLEMENT_QUAL + " varchar, " +
            COLUMN_DEFAULT_SERVICE_HEALTH_SRD_ID + " varchar" +
            ");";
    
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String [] {"ID" });
    }

    /**
     * The version numbers are only logged; any upgrade deletes every stored settings row and
     * leaves an empty table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ServiceRequestDefinitionSettingsTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    // "0" and null both mean "no id"
    private static String processId(String id) {
    	if (id == null || id.equals("0")) {
			return "";
		}
    	return id;
    }

    /**
     * _id is left out so SQLite assigns it. Only the four default-id fields are normalised: an id
     * of "0" or null is stored as "", and "42" is stored as "42". The show flag and the
     * entitlement string are stored exactly as the model returns them.
     */
    public static ContentValues createContentValues(SRDSettings srdSettings) {
    	ContentValues values = new ContentValues();
    	
    	addContentValueForKey(values, "ID", srdSettings.getId());
    	values.put("CREATEDATE", srdSettings.getCreateDate());
    	values.put("MODIFIEDDATE", srdSettings.getModifiedDate());
    	
    	values.put(COLUMN_DEFAULT_SRD_ID, processId(srdSettings.getDefaultSRDId()));
    	values.put(COLUMN_DEFAULT_REQUEST_SRD_ID, processId(srdSettings.getDefaultRequestSRDId()));
    	values.put(COLUMN_DEFAULT_INCIDENT_SRD_ID,  processId(srdSettings.getDefaultIncidentSRDId()));
    	values.put(COLUMN_SHOW_IF_NOT_SUPPORTED_ON_MOBILE_DEVICE, srdSettings.getShowIfNotSupportedOnMobileDevice());
    	values.put(COLUMN_ENTITLEMENT_QUAL, srdSettings.getEntitlementQual());
    	values.put(COLUMN_DEFAULT_SERVICE_HEALTH_SRD_ID, processId(srdSettings.getDefaultServiceHealthSRDId()));
    	
    	return values;
    }
    
    /**
     * A null list gives an empty list rather than null. Rows come out in the input order, and a
     * null element fails when its getId() is called.
     */
    public static List<ContentValues> createContentValues (List<SRDSettings> srdSettings) {
    	List<ContentValues> records = new ArrayList<ContentValues>();
    	
    	if (srdSettings == null) {
    		return records;
    	}
    	
    	for (SRDSettings srdSetting : srdSettings) {
    		records.add(createContentValues(srdSetting));
    	}
    	
    	return records;
    }
}
