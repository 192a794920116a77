/*
 * Defines the SQLite schema for the LOCATIONFLOORMAPASSET table and maps between its rows and two
 * object types. The write path turns LocationFloorMapAsset objects, one at a time or as a list,
 * into ContentValues. The read path builds either a LocationFloorMapAsset (createAsset) or a
 * FloorMapAssetVO (createAssetVO) from the cursor's current row, looking up each column by name.
 * DATABASE_CREATE spells the column names out literally instead of using the constants, so any
 * changed constant must also be changed in that string, or writes and lookups will name columns
 * that do not exist. onUpgrade drops the table and calls onCreate again.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.vo.FloorMapAssetVO;

import java.util.ArrayList;
import java.util.List;

public class LocationFloormapAssetTable extends BaseTable {

    /**
     * The database table name
     */
    public static final String TABLE_NAME = "LOCATIONFLOORMAPASSET";

    /**
     * Other columns from the location floormap asset
     */
    public static final String COLUMN_NAME = "NAME";

    public static final String COLUMN_ASSET_TYPE_ID = "ASSETTYPEID";

    public static final String COLUMN_DESC = "DESC";

    public static final String COLUMN_DESC2 = "DESC2";

    public static final String COLUMN_DESC3 = "DESC3";

    public static final String COLUMN_FLOORMAP_ID = "FLOORMAPID";

    public static final String COLUMN_LOCATION_DESC = "LOCATIONDESC";

    public static final String COLUMN_LOCATION_ID = "LOCATIONID";

    public static final String COLUMN_METADATA = "METADATA";

    public static final String COLUMN_PARENT_ID = "PARENTID";

    public static final String COLUMN_PHONE = "PHONE";

    public static final String COLUMN_QR_CODE_DATA = "QRCODEDATA";

    public static final String COLUMN_TAG = "TAG";
    
    /**
     * OWNERUSERID and OWNERID are separate columns. Each one is written and read on its own.
     */
    public static final String COLUMN_OWNER_USER_ID = "OWNERUSERID";
    
    public static final String COLUMN_BEACON_ID = "BEACONID";
    
    public static final String COLUMN_EMAIL = "EMAIL";
    
    public static final String COLUMN_EXTERNAL_ID = "EXTERNALID";

    public static final String COLUMN_ASSET_STATUS = "ASSETSTATUS";

    /**
     * XPOS and YPOS are integer columns and are read back with getInt, so positions are stored as
     * whole numbers.
     */
    public static final String COLUMN_XPOS = "XPOS";

    public static final String COLUMN_YPOS = "YPOS";
    
    public static final String COLUMN_BEACON_MAJOR = "BEACONMAJOR";
    public static final String COLUMN_BEACON_MINOR = "BEACONMINOR";
    
    public static final String COLUMN_OWNER_ID = "OWNERID";
    
    /**
     * METADATAJSON is written by createContentValues and read only by createAsset. createAssetVO
     * does not read it.
     */
    public static final String COLUMN_METADATAJSON = "METADATAJSON";

    /**
     * Assets table creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table LOCATIONFLOORMAPASSET(_id integer primary key autoincrement, ID varchar not null unique, SYNCSTATE integer, GETTIME integer, CREATEDATE timestamp, MODIFIEDDATE timestamp, ASSETTYPEID varchar, DESC varchar, DESC2 varchar, DESC3 varchar, FLOORMAPID varchar, LOCATIONDESC varchar, LOCATIONID varchar, METADATA varchar, NAME varchar, PARENTID varchar, PHONE varchar, QRCODEDATA varchar, TAG varchar, OWNERUSERID varchar, BEACONID varchar, EMAIL varchar, EXTERNALID varchar, ASSETSTATUS integer, XPOS integer, YPOS integer,BEACONMAJOR integer,BEACONMINOR integer,OWNERID varchar, METADATAJSON varchar);";

    /**
     * Method to create the Location FloorMapAsset table in the database
     */
    public static void onCreate(SQLiteDatabase database) {
        // The table must exist before its indices are built. ID is not null and unique. FLOORMAPID
        // and QRCODEDATA are indexed alongside it, so queries that filter on either column can use
        // an index.
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME, new String[] { "ID",
                COLUMN_FLOORMAP_ID, COLUMN_QR_CODE_DATA });
    }

    /**
     * Method to do upgrades between database versions
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.d(LocationFloormapAssetTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every upgrade drops the table and all its rows, whatever the versions are. SQLite
        // removes the table's indices with it, so onCreate can recreate them without a name clash.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
    
    /**
     * Builds one row's values from an asset. SYNCSTATE and GETTIME are not set, so an insert built
     * from these values alone leaves those columns NULL.
     */
    public static ContentValues createContentValues(LocationFloorMapAsset asset) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, "ID", asset.getId());

        // The dates use values.put directly, so both keys are always present in the result.
        values.put("CREATEDATE", asset.getCreateDate());        
        values.put("MODIFIEDDATE", asset.getModifiedDate());       

        addContentValueForKey(values, COLUMN_DESC, asset.getDesc());

        addContentValueForKey(values, COLUMN_NAME, asset.getName());

        addContentValueForKey(values, COLUMN_PHONE, asset.getPhone());        

        addContentValueForKey(values, COLUMN_ASSET_TYPE_ID, asset.getAssetTypeId());

        addContentValueForKey(values, COLUMN_DESC2, asset.getDesc2());        

        addContentValueForKey(values, COLUMN_DESC3, asset.getDesc3());

        addContentValueForKey(values, COLUMN_FLOORMAP_ID, asset.getFloorMapId());

        addContentValueForKey(values, COLUMN_LOCATION_ID, asset.getLocationId());        

        addContentValueForKey(values, COLUMN_METADATA, asset.getMetaData());

        addContentValueForKey(values, COLUMN_PARENT_ID, asset.getParentId());        

        addContentValueForKey(values, COLUMN_QR_CODE_DATA, asset.getQrCodeData());        

        addContentValueForKey(values, COLUMN_TAG, asset.getTag());        

        addContentValueForKey(values, COLUMN_OWNER_USER_ID, asset.getOwnerUserId());        

        addContentValueForKey(values, COLUMN_OWNER_ID, asset.getOwnerId());

        addContentValueForKey(values, COLUMN_EMAIL, asset.getEmail());

        // Positions, external id, status and JSON metadata are also put directly, so each of these
        // keys is in every result. The fields written through the inherited helper are handled by
        // BaseTable.
        values.put(COLUMN_XPOS, asset.getXPos());

        values.put(COLUMN_YPOS, asset.getYPos());

        values.put(COLUMN_EXTERNAL_ID, asset.getExternalId());

        values.put(COLUMN_ASSET_STATUS, asset.getAssetStatus());
        
        values.put(COLUMN_METADATAJSON, asset.getMetaDataJson());
        
        return values;        
    }
    
    public static List<ContentValues> createContentValues(List<LocationFloorMapAsset> assets) {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // A null list yields an empty list rather than null. A null element would throw
        // NullPointerException at getId in the single-object overload. For three assets the result
        // holds three ContentValues in the same order.
        if(assets == null){
            return contentValuesList;
        }
        for (LocationFloorMapAsset asset : assets) {
            contentValuesList.add(createContentValues(asset));
        }
        return contentValuesList;
    }    
    
    /**
     * Reads the cursor's current row into a new LocationFloorMapAsset, so the caller must move the
     * cursor onto a row first. Each column is looked up by name, so the query may return the
     * columns in any order. It must include every column read here, or getColumnIndexOrThrow
     * throws IllegalArgumentException.
     */
    public static LocationFloorMapAsset createAsset(Cursor cursor) {
        LocationFloorMapAsset asset = new LocationFloorMapAsset();
        
        int columnIndex;
        
        columnIndex = cursor.getColumnIndexOrThrow("ID");
        asset.setId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME);
        asset.setName(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow("CREATEDATE");
        // The two timestamp columns are read with getLong and passed to the setters as long
        // values.
        asset.setCreateDate(cursor.getLong(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow("MODIFIEDDATE");
        asset.setModifiedDate(cursor.getLong(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_FLOORMAP_ID);
        asset.setFloorMapId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_ASSET_TYPE_ID);
        asset.setAssetTypeId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_XPOS);
        // The read setters are spelled setxPos and setyPos, while the write path uses getXPos and
        // getYPos on the same object type.
        asset.setxPos(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_YPOS);
        asset.setyPos(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC);
        asset.setDesc(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC2);
        asset.setDesc2(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC3);
        asset.setDesc3(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_EXTERNAL_ID);
        asset.setExternalId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_ASSET_STATUS);
        asset.setAssetStatus(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_METADATA);
        asset.setMetaData(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_PHONE);
        asset.setPhone(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_PARENT_ID);
        asset.setParentId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_TAG);
        asset.setTag(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_LOCATION_ID);
        asset.setLocationId(cursor.getString(columnIndex));
        
        // QRCODEDATA is one of the indexed columns set up in onCreate, along with ID and
        // FLOORMAPID.
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_QR_CODE_DATA);
        asset.setQrCodeData(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
        asset.setEmail(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_OWNER_USER_ID);
        asset.setOwnerUserId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_OWNER_ID);
        asset.setOwnerId(cursor.getString(columnIndex));
        
        // METADATAJSON is the last column read here, and it is the one column createAssetVO leaves
        // out.
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_METADATAJSON);
        asset.setMetaDataJson(cursor.getString(columnIndex));
        
        return asset;
    }
    
    /**
     * Builds a FloorMapAssetVO from the current row with the same lookups as createAsset, in the
     * same order, except that METADATAJSON is not read. A query that lacks that column therefore
     * works here but fails in createAsset. The cursor must already be on a row, and any other
     * missing column makes getColumnIndexOrThrow throw.
     */
    public static FloorMapAssetVO createAssetVO(Cursor cursor) {
        FloorMapAssetVO asset = new FloorMapAssetVO();
        
        int columnIndex;
        
        // As in createAsset, ID is read as text. The autoincrement _id column is never read by
        // either method.
        columnIndex = cursor.getColumnIndexOrThrow("ID");
        asset.setId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME);
        asset.setName(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow("CREATEDATE");
        asset.setCreateDate(cursor.getLong(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow("MODIFIEDDATE");
        asset.setModifiedDate(cursor.getLong(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_FLOORMAP_ID);
        asset.setFloorMapId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_ASSET_TYPE_ID);
        asset.setAssetTypeId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_XPOS);
        asset.setxPos(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_YPOS);
        asset.setyPos(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC);
        asset.setDesc(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC2);
        asset.setDesc2(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_DESC3);
        asset.setDesc3(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_EXTERNAL_ID);
        asset.setExternalId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_ASSET_STATUS);
        asset.setAssetStatus(cursor.getInt(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_METADATA);
        asset.setMetaData(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_PHONE);
        asset.setPhone(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_PARENT_ID);
        asset.setParentId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_TAG);
        asset.setTag(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_LOCATION_ID);
        asset.setLocationId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_QR_CODE_DATA);
        asset.setQrCodeData(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
        asset.setEmail(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_OWNER_USER_ID);
        asset.setOwnerUserId(cursor.getString(columnIndex));
        
        columnIndex = cursor.getColumnIndexOrThrow(COLUMN_OWNER_ID);
        asset.setOwnerId(cursor.getString(columnIndex));
        
        return asset;
    }

}
