/*
 * Defines the SQLite table that caches service requests on the device, and turns incoming data
 * into ContentValues rows for it. onCreate builds the table from one CREATE statement plus
 * indices, and onUpgrade drops the table and builds it again. Rows are filled in two ways:
 * createContentValuesFromJSONObject maps a JSON payload onto columns key by key, and
 * createContentValues reads the getters of a ServiceRequest model, one at a time or for a whole
 * list. Both ways use the same column-name constants, so a renamed column needs a new constant, a
 * changed CREATE statement and a changed mapping branch, all together. The fully-qualified names
 * at the end put the table name in front of each column name.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. COLUMN_PK, COLUMN_ID, COLUMN_SYNC_STATE, COLUMN_GET_TIME,
 * COLUMN_CREATE_DATE and COLUMN_MODIFIED_DATE come from BaseTable, as do the helpers
 * createTableIndices and addContentValueForKey.
 */
public class ServiceRequestTable extends BaseTable {

    /**
     * Table name used in the CREATE and DROP statements, and as the prefix of every FQ_ column
     * name below.
     */
    public static final String TABLE_NAME = "SERVICEREQUEST";

    /**
     * Varchar column. It is set from the JSON key of the same name, in any letter case, or from
     * ServiceRequest.getProviderSourceName().
     */
    public static final String COLUMN_PROVIDER_SOURCE_NAME = "PROVIDERSOURCENAME";

    /**
     * A timestamp of the task's expected completion date.
     */
    public static final String COLUMN_EXPECTED_DATE = "EXPECTEDDATE";

    /**
     * Timestamp for the task's completion date
     */
    public static final String COLUMN_COMPLETION_DATE = "COMPLETIONDATE";

    /**
     * Timestamp for the task's required date
     */
    public static final String COLUMN_DATE_REQUIRED = "DATEREQUIRED";

    /**
     * The user who last modified the task.
     */
    public static final String COLUMN_LAST_MODIFIED_BY = "LASTMODIFIEDBY";

    /**
     * An ID of the request, this is the &lt;InstanceId&gt; in arsys.ARSERVER.SHD.CFG.ServiceRequest:ServiceRequest_X
     */
    public static final String COLUMN_REQUEST_ID = "REQUESTID";

    /**
     * The ID shown to the user
     */
    public static final String COLUMN_DISPLAY_ID = "DISPLAYID";

    /**
     * An ID of the order, this is the &lt;InstanceId&gt; in arsys.ARSERVER.SHD.BusinessObject.Order:Order_X
     */
    public static final String COLUMN_ORDER_ID = "ORDERID";

    /**
     * The Login ID of the requester.
     */
    public static final String COLUMN_REQUESTED_BY_LOGIN_ID = "REQUESTEDBYLOGINID";

    /**
     * An ID of the SRD, this is the &lt;instanceId&gt; in arsys.ARSERVER.SHD.BusinessObject.ServiceRequestDefinition:ServiceRequestDefinition_X
     */
    public static final String COLUMN_SRD_ID = "SRDID";

    /**
     * The summary of the request
     */
    public static final String COLUMN_SUMMARY = "SUMMARY";

    /**
     * Temporary ID of the request.
     */
    public static final String COLUMN_TEMP_CREATE_ID = "TEMPCREATEID";

    /**
     * Whether the request is cancelled (1) or not (0).
     */
    public static final String COLUMN_CANCEL = "CANCEL";

    /**
     * States wherether the request has been read or not
     */
    public static final String COLUMN_HAS_READ = "HASREAD";


    /**
     * The status of service request.
     * @see: com.zaldetra.myit.data.model.servicerequest.ServiceRequest#getStatus()
     */
    public static final String COLUMN_STATUS = "STATUS";

    /**
     * The status reason of the service request.
     */
    public static final String COLUMN_STATUS_REASON ="STATUSREASON";

    /**
     * A timestamp for when this data was requested to be needed
     */
    public static final String COLUMN_REQUIRED_DATE = "REQUIREDDATE";

    /**
     * The requested for person's email
     */
    public static final String COLUMN_EMAIL = "REQUESTEDFOREMAIL";

    /**
     * The request for person's phone number
     */
    public static final String COLUMN_PHONE = "REQUESTEDFORPHONE";

    /**
     * The request for persons supporting company
     */
    public static final String COLUMN_COMPANY = "REQUESTEDFORCOMPANY";

    /**
     * The expected turn-around-time (TAT) for this request
     */
    public static final String COLUMN_TURNAROUND_TIME = "TURNAROUNDTIME";

    /**
     * The units for the expected turn-around-time (TAT) for this request
     */
    public static final String COLUMN_TURNAROUND_TIME_UNITS = "TURNAROUNDTIMEUNITS";

    /**
     * The login identification of the requested for person
     */
    public static final String COLUMN_REQUESTED_FOR_LOGIN_ID = "REQUESTEDFORLOGINID";

    /**
     * The first name of the requested for person
     */
    public static final String COLUMN_REQUESTED_FOR_FIRSTNAME = "REQUESTEDFORFIRSTNAME";

    /**
     * The last name of the requested for person
     */
    public static final String COLUMN_REQUESTED_FOR_LASTNAME = "REQUESTEDFORLASTNAME";

    /**
     * The Image Url for this request
     */
    public static final String COLUMN_IMAGE_URL = "IMAGEURL";

    /**
     * The srd description for this request
     */
    public static final String COLUMN_SRD_DESCRIPTION = "SRDDESCRIPTION";

    /**
     * The requested by users first name
     */
    public static final String COLUMN_REQUESTED_BY_FIRSTNAME = "REQUESTEDBYFIRSTNAME";

    /**
     * The requested by users last name
     */
    public static final String COLUMN_REQUESTED_BY_LASTNAME = "REQUESTEDBYLASTNAME";

    /**
     * Bulltin board needs attention   
     */
    public static final String COLUMN_NEEDS_ATTENTION = "NEEDSATTENTION";

    /**
     * Quantity for Service Request Detail    
     */
    public static final String COLUMN_QUANTITY= "QUANTITY";

    /**
     * Represents the Cost of the service request
     */
    public static final String COLUMN_COST_CURRENCY_CODE = "COSTCURRENCYCODE";

    /**
     * Double column with a default of -1. createContentValues also writes -1 when the model has no
     * cost. The string is the same as COST_FIELD_VALUE_2, so both JSON routes for the amount land
     * here.
     */
    public static final String COLUMN_COST_VALUE= "COSTVALUE";

    /**
     * Integer column with a default of -1. The JSON route stores it as text through
     * addContentValueForKey, and SQLite's integer affinity turns numeric text such as "2" into the
     * integer 2.
     */
    public static final String COLUMN_COST_FRACTION_DIGITS= "COSTFRACTIONDIGITS";

    /**
     * The urgency for the request
     */
    public static final String COLUMN_URGENCY = "URGENCY";

    /**
     * Free text associated with the SRD when it was ordered.
     */
    public static final String COLUMN_FREE_LABEL_TEXT = "FREELABELTEXT";

    /**
     * The external source for the Service Request.
     */
    public static final String COLUMN_EXTERNAL_SOURCE = "EXTERNALSOURCE";
    
    /**
     * Upper-cased JSON key of a nested cost object. For example, "cost" in the payload matches it
     * after toUpperCase. It is not a column itself.
     */
    public static final String COST_FIELD = "COST";

    /**
     * Key of the currency code inside the nested cost object. It is matched exactly, not
     * upper-cased, so the payload must use this exact case.
     */
    public static final String COST_FIELD_CURRENCY_CODE = "currencyCode";

    /**
     * Column that receives the currency code. It is the same string as COLUMN_COST_CURRENCY_CODE,
     * so a flat JSON key of that name fills the same column as the nested object.
     */
    public static final String COST_FIELD_CURRENCY_CODE_2 = "COSTCURRENCYCODE";

    /**
     * Key of the amount inside the nested cost object. It is read with optDouble, so a missing key
     * gives NaN instead of throwing.
     */
    public static final String COST_FIELD_VALUE= "value";

    /**
     * Column that receives the amount. It equals COLUMN_COST_VALUE.
     */
    public static final String COST_FIELD_VALUE_2= "COSTVALUE";

    /**
     * CREATE statement for the table. PK is an autoincrement integer key, and ID is a separate NOT
     * NULL UNIQUE identifier, so inserting a second row with an existing ID breaks the constraint.
     * The date columns are declared as timestamp, but both mapping methods put longs into them.
     * HASREAD defaults to 1. QUANTITY, COSTVALUE, URGENCY and COSTFRACTIONDIGITS default to -1,
     * and createContentValues also writes -1 for a missing cost.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_PK
        + " integer primary key autoincrement, "
        + COLUMN_ID
        + " varchar not null unique, "
        + COLUMN_PROVIDER_SOURCE_NAME
        + " varchar, "
        + COLUMN_SYNC_STATE
        + " integer, "
        + COLUMN_GET_TIME
        + " integer, "
        + COLUMN_CREATE_DATE
        + " timestamp, "
        + COLUMN_MODIFIED_DATE
        + " timestamp, " 
        + COLUMN_EXPECTED_DATE
        + " timestamp, " 
        + COLUMN_COMPLETION_DATE
        + " timestamp, " 
        + COLUMN_DATE_REQUIRED
        + " timestamp, "
        + COLUMN_LAST_MODIFIED_BY
        + " varchar, "
        + COLUMN_REQUEST_ID
        + " varchar, "
        + COLUMN_ORDER_ID
        + " varchar, "
        + COLUMN_REQUESTED_BY_LOGIN_ID
        + " varchar, "
        + COLUMN_SRD_ID
        + " varchar, "
        + COLUMN_SUMMARY
        + " varchar, "
        + COLUMN_TEMP_CREATE_ID
        + " varchar, "
        + COLUMN_CANCEL
        + " integer, "
        + COLUMN_HAS_READ
        + " integer default 1, "
        + COLUMN_STATUS
        + " integer,"
        + COLUMN_STATUS_REASON
        + " varchar,"
        + COLUMN_REQUIRED_DATE 
        + " timestamp, "
        + COLUMN_REQUESTED_FOR_LOGIN_ID
        + " varchar, "
        + COLUMN_COMPANY
        + " varchar, "
        + COLUMN_PHONE
        + " varchar, "
        + COLUMN_EMAIL
        + " varchar, "
        + COLUMN_TURNAROUND_TIME
        + " integer, "
        + COLUMN_TURNAROUND_TIME_UNITS
        + " integer, "        
        + COLUMN_REQUESTED_FOR_FIRSTNAME
        + " varchar, "
        + COLUMN_REQUESTED_FOR_LASTNAME
        + " varchar, "
        + COLUMN_IMAGE_URL
        + " varchar, "
        + COLUMN_REQUESTED_BY_FIRSTNAME
        + " varchar, "
        + COLUMN_REQUESTED_BY_LASTNAME
        + " varchar, "
        + COLUMN_SRD_DESCRIPTION
        + " varchar, "
        + COLUMN_NEEDS_ATTENTION
        + " integer, "
        + COLUMN_QUANTITY
        + " integer default -1, "
        + COLUMN_COST_VALUE
        + " double default -1, "
        + COLUMN_URGENCY
        + " integer default -1, "
        + COLUMN_COST_CURRENCY_CODE
        + " varchar, "
        + COLUMN_COST_FRACTION_DIGITS
        + " integer default -1, "
        + COLUMN_DISPLAY_ID
        + " varchar, "
        + COLUMN_FREE_LABEL_TEXT
        + " varchar, "
        + COLUMN_EXTERNAL_SOURCE
        + " varchar"
        + ");"; 
    
    /**
     * Creates the table, then indexes ID, REQUESTID, SRDID and SUMMARY. The indices need the table
     * to exist, so the two calls must stay in this order.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        createTableIndices(database, TABLE_NAME,  new String [] { COLUMN_ID,
            COLUMN_REQUEST_ID, COLUMN_SRD_ID,
            COLUMN_SUMMARY });
    }

    /**
     * Rebuilds the table whatever the two version numbers are, so no cached row survives an
     * upgrade. The versions are used only in the log message.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(ServiceRequestTable.class.getName(), "Upgrading database from version "
            + oldVersion + " to " + newVersion
            + ", which will destroy all old data"); 
           // IF EXISTS lets this run even when the table is absent. onCreate below then restores
           // an empty table with its indices.
           db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    /**
     * Builds a row from a JSON object. It walks the object's keys, upper-cases each one, and picks
     * the branch whose column constant matches. Each branch reads the value with the getter for
     * that column's type, so a value that cannot be read throws JSONException, which is printed
     * and skips only that key. Keys with no branch, such as the sync state, add nothing. For
     * example, {"summary":"Laptop","cancel":true} gives SUMMARY through addContentValueForKey and
     * CANCEL=1.
     */
    public static ContentValues createContentValuesFromJSONObject(JSONObject jsonObject) {
        ContentValues values = new ContentValues();

        // If two keys fill the same column, for example COST and COSTVALUE, the key that comes
        // later in this array overwrites the earlier value.
        JSONArray keyArray = jsonObject.names();
        for (int i = 0; i < keyArray.length(); i++) {
            String key = "";
            try {
                key = keyArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String keyUpdate;
            // A JSON null skips the key entirely, so the row has no entry for that column rather
            // than an explicit NULL.
            if (!jsonObject.isNull(key)) {
                keyUpdate = key.toUpperCase(Locale.ENGLISH);

                // A separate if, outside the else-if chain. getString turns any non-null JSON
                // value into text, so a numeric ID is stored as its string form.
                if (BaseTable.COLUMN_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (ServiceRequestTable.COLUMN_PROVIDER_SOURCE_NAME.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_GET_TIME.equals(keyUpdate)) {
                    // GETTIME and the date columns below are read with getLong, so a value that is
                    // not numeric, such as a formatted date string, throws and the column is left
                    // out.
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_CREATE_DATE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_MODIFIED_DATE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_EXPECTED_DATE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_COMPLETION_DATE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_LAST_MODIFIED_BY.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUEST_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_ORDER_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_BY_LOGIN_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_SRD_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_SUMMARY.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_TEMP_CREATE_ID.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_CANCEL.equals(keyUpdate)) {
                    try {
                        // A boolean becomes 1 or 0 to match the integer CANCEL column. A value
                        // that cannot be read as a boolean leaves CANCEL unset.
                        values.put(keyUpdate, jsonObject.getBoolean(key) == true ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_HAS_READ.equals(keyUpdate)) {
                    try {
                        // HASREAD is set only when the payload carries it. Otherwise an inserted
                        // row takes the column default of 1.
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_STATUS.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_STATUS_REASON.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (ServiceRequestTable.COLUMN_REQUIRED_DATE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_FOR_LOGIN_ID.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_COMPANY.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_PHONE.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_EMAIL.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_TURNAROUND_TIME.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_TURNAROUND_TIME_UNITS.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_FOR_FIRSTNAME.equals(keyUpdate)) {
                    try {
                        // The name fields go through addContentValueForKey, while the login,
                        // company, phone and email fields above use values.put directly. A change
                        // to how the helper treats a value therefore reaches only the fields that
                        // call it.
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_FOR_LASTNAME.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_BY_FIRSTNAME.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_REQUESTED_BY_LASTNAME.equals(keyUpdate)) {
                    try {
                        addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_NEEDS_ATTENTION.equals(keyUpdate)) {
                    try {
                        // Stored as a Boolean, unlike CANCEL, which is turned into 1 or 0 first.
                        // createContentValues also passes the model's flag through unchanged.
                        values.put(keyUpdate, jsonObject.getBoolean(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_QUANTITY.equals(keyUpdate)) {
                    try {
                        // Replaces the -1 default for QUANTITY only when the payload has a numeric
                        // quantity.
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COST_FIELD.equals(keyUpdate)) {
                    // A nested cost object fills two flat columns. For example,
                    // {"cost":{"value":12.5,"currencyCode":"EUR"}} gives COSTVALUE=12.5 and
                    // COSTCURRENCYCODE="EUR". The inner reads do not throw, so an object without
                    // an amount stores NaN. Only a "cost" value that is not an object throws here.
                    try {
                        JSONObject costJson = jsonObject.getJSONObject(key);
                        Double costValue = costJson.optDouble(COST_FIELD_VALUE);
                        String currencyCode = costJson.optString(COST_FIELD_CURRENCY_CODE);
                        values.put(COST_FIELD_CURRENCY_CODE_2, currencyCode);
                        values.put(COST_FIELD_VALUE_2, costValue);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (ServiceRequestTable.COST_FIELD_VALUE_2.equals(keyUpdate)) {
                    // Flat COSTVALUE and COSTCURRENCYCODE keys write the same two columns as the
                    // nested cost object.
                    try {
                        values.put(COST_FIELD_VALUE_2, jsonObject.getDouble(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COST_FIELD_CURRENCY_CODE_2.equals(keyUpdate)) {
                    try {
                        values.put(COST_FIELD_CURRENCY_CODE_2, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_SRD_DESCRIPTION.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_URGENCY.equals(keyUpdate)) {
                    try {
                        // URGENCY keeps its -1 default unless the payload has a numeric urgency.
                        values.put(keyUpdate, jsonObject.getInt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_IMAGE_URL.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_DISPLAY_ID.equals(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_COST_FRACTION_DIGITS.equals(keyUpdate)) {
                    try {
                        // The fraction digits go in as text. Integer affinity stores numeric text
                        // as a number, so "2" is kept as 2.
                        if (!jsonObject.isNull(key)) {
                            addContentValueForKey(values, keyUpdate, jsonObject.getString(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_DATE_REQUIRED.equalsIgnoreCase(keyUpdate)) {
                    // equalsIgnoreCase acts like equals here because keyUpdate is already upper
                    // case. DATEREQUIRED and REQUIREDDATE are separate columns, and from JSON each
                    // is filled only by its own key.
                    try {
                        values.put(keyUpdate, jsonObject.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_FREE_LABEL_TEXT.equalsIgnoreCase(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ServiceRequestTable.COLUMN_EXTERNAL_SOURCE.equalsIgnoreCase(keyUpdate)) {
                    try {
                        values.put(keyUpdate, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // An empty ContentValues is returned when no key matched a column.
        return values;
    }

    /**
     * Maps a ServiceRequest model onto a row through its getters. It never writes GETTIME, the
     * sync state, COMPLETIONDATE, TEMPCREATEID, HASREAD, STATUSREASON or DISPLAYID. An insert
     * leaves those columns at their defaults (HASREAD 1, the rest NULL), and an update with these
     * values leaves them unchanged.
     */
    public static ContentValues createContentValues(ServiceRequest process) {
        ContentValues values = new ContentValues();
        addContentValueForKey(values, ServiceRequestTable.COLUMN_PROVIDER_SOURCE_NAME, process.getProviderSourceName());
        addContentValueForKey(values, BaseTable.COLUMN_ID, process.getId());
        values.put(ServiceRequestTable.COLUMN_CREATE_DATE, process.getCreateDate());
        values.put(ServiceRequestTable.COLUMN_MODIFIED_DATE, process.getModifiedDate());
        values.put(ServiceRequestTable.COLUMN_EXPECTED_DATE, process.getExpectedDate());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_LAST_MODIFIED_BY, process.getLastModifiedBy());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUEST_ID, process.getRequestId());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUESTED_BY_LOGIN_ID, process.getRequestedByLoginId());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUESTED_BY_FIRSTNAME, process.getRequestedByFirstName());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUESTED_BY_LASTNAME, process.getRequestedByLastName());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_SRD_ID, process.getSrdId());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_SUMMARY, process.getSummary());
        // The cancel flag is stored as 1 or 0, the same as in the JSON route.
        values.put(ServiceRequestTable.COLUMN_CANCEL, process.isCancel() == true ? 1 : 0);
        values.put(ServiceRequestTable.COLUMN_STATUS, process.getStatus());
        // The same required date fills both REQUIREDDATE and DATEREQUIRED, so the two columns
        // agree for rows written from a model.
        values.put(ServiceRequestTable.COLUMN_REQUIRED_DATE, process.getDateRequired());
        values.put(ServiceRequestTable.COLUMN_DATE_REQUIRED, process.getDateRequired());
        values.put(ServiceRequestTable.COLUMN_REQUESTED_FOR_LOGIN_ID, process.getRequestedForLoginId());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUESTED_FOR_FIRSTNAME, process.getRequestedForFirstName());
        addContentValueForKey(values, ServiceRequestTable.COLUMN_REQUESTED_FOR_LASTNAME, process.getRequestedForLastName());
        values.put(ServiceRequestTable.COLUMN_COMPANY, process.getRequestedForCompany());
        values.put(ServiceRequestTable.COLUMN_PHONE, process.getRequestedForPhone());
        values.put(ServiceRequestTable.COLUMN_EMAIL, process.getRequestedForEmail());
        values.put(ServiceRequestTable.COLUMN_TURNAROUND_TIME, process.getTurnaroundTime());
        values.put(ServiceRequestTable.COLUMN_TURNAROUND_TIME_UNITS, process.getTurnaroundTimeUnits());
        // Passes the boolean through as is, like the JSON branch for NEEDSATTENTION.
        values.put(ServiceRequestTable.COLUMN_NEEDS_ATTENTION, process.isNeedsAttention());
        values.put(ServiceRequestTable.COLUMN_QUANTITY, process.getQuantity());
        values.put(ServiceRequestTable.COLUMN_SRD_DESCRIPTION, process.getSrdDescription());
        values.put(ServiceRequestTable.COLUMN_URGENCY, process.getUrgency());
        values.put(ServiceRequestTable.COLUMN_IMAGE_URL, process.getImageUrl());
        // A null cost becomes -1, the COSTVALUE default. A non-null value is unboxed, so 12.5 is
        // stored as 12.5.
        values.put(ServiceRequestTable.COLUMN_COST_VALUE, process.getCostValue() == null ? -1 : process.getCostValue());
        values.put(ServiceRequestTable.COLUMN_COST_CURRENCY_CODE, process.getCostCurrencyCode());
        values.put(ServiceRequestTable.COLUMN_COST_FRACTION_DIGITS, process.getCostFractionDigits());
        values.put(ServiceRequestTable.COLUMN_ORDER_ID, process.getOrderId());
        values.put(ServiceRequestTable.COLUMN_FREE_LABEL_TEXT, process.getFreeLabelText());
        values.put(ServiceRequestTable.COLUMN_EXTERNAL_SOURCE, process.getExternalSource());

        return values;
    }

    /**
     * Converts each request in list order through the single-item overload. A null list gives an
     * empty list rather than an exception.
     */
    public static List<ContentValues> createContentValues(List<ServiceRequest> requestList) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        if (requestList == null) {
            return contentValues;
        }
        for (ServiceRequest process : requestList) {
            contentValues.add(ServiceRequestTable.createContentValues(process));
        }
        return contentValues;
    }

    /**
     * Builds a partial row with only the ID and the cancel flag. For example, a cancelled request
     * gives ID plus CANCEL=1. The STATUS column is not included, so an update with these values
     * touches only those two columns.
     */
    public static ContentValues createContentValuesForUpdatingStatus(ServiceRequest request) {
        ContentValues contentValues = new ContentValues();
        addContentValueForKey(contentValues, BaseTable.COLUMN_ID, request.getId());
        // Uses the same 1 or 0 encoding as createContentValues, so rows written either way compare
        // equal on CANCEL.
        contentValues.put(ServiceRequestTable.COLUMN_CANCEL, request.isCancel() == true? 1: 0);

        return contentValues;
    }

    /*
     *
     * Fully-qualified column names.
     *
     */
    public static final String FQ_COLUMN_PK = TABLE_NAME + "." + COLUMN_PK;
    /**
     * Prefixed names such as FQ_COLUMN_SUMMARY, whose value is "SERVICEREQUEST.SUMMARY", let a
     * query that joins this table with another name a column without ambiguity when both tables
     * have a column of that name.
     */
    public static final String FQ_COLUMN_ID = TABLE_NAME + "." + COLUMN_ID;

    /**
     * Only some columns have a prefixed form. A query that needs another column qualified has to
     * build the name from TABLE_NAME in the same way.
     */
    public static final String FQ_COLUMN_GET_TIME = TABLE_NAME + "." + COLUMN_GET_TIME;
    public static final String FQ_COLUMN_CREATE_DATE = TABLE_NAME + "." + COLUMN_CREATE_DATE;;
    public static final String FQ_COLUMN_MODIFIED_DATE = TABLE_NAME + "." + COLUMN_MODIFIED_DATE;;
    public static final String FQ_COLUMN_EXPECTED_DATE = TABLE_NAME + "." + COLUMN_EXPECTED_DATE;;
    public static final String FQ_COLUMN_LAST_MODIFIED_BY = TABLE_NAME + "." + COLUMN_LAST_MODIFIED_BY;;
    public static final String FQ_COLUMN_REQUEST_ID = TABLE_NAME + "." + COLUMN_REQUEST_ID;;
    public static final String FQ_COLUMN_REQUESTED_BY_LOGIN_ID = TABLE_NAME + "." + COLUMN_REQUESTED_BY_LOGIN_ID;;
    public static final String FQ_COLUMN_SRD_ID = TABLE_NAME + "." + COLUMN_SRD_ID;;
    public static final String FQ_COLUMN_SUMMARY = TABLE_NAME + "." + COLUMN_SUMMARY;
    public static final String FQ_COLUMN_CANCEL = TABLE_NAME + "." + COLUMN_CANCEL;
    public static final String FQ_COLUMN_HAS_READ = TABLE_NAME + "." + COLUMN_HAS_READ;
    public static final String FQ_COLUMN_STATUS = TABLE_NAME + "." + COLUMN_STATUS;
    public static final String FQ_COLUMN_REQUIRED_DATE = TABLE_NAME + "." + COLUMN_REQUIRED_DATE;
    public static final String FQ_COLUMN_REQUESTED_FOR_LOGIN_ID = TABLE_NAME + "." + COLUMN_REQUESTED_FOR_LOGIN_ID;
    public static final String FQ_COLUMN_COMPANY = TABLE_NAME + "." + COLUMN_COMPANY;
    public static final String FQ_COLUMN_PHONE = TABLE_NAME + "." + COLUMN_PHONE;
    public static final String FQ_COLUMN_EMAIL = TABLE_NAME + "." + COLUMN_EMAIL;
    public static final String FQ_COLUMN_SYNC_STATE = TABLE_NAME + "." + COLUMN_SYNC_STATE;
    public static final String FQ_COLUMN_TEMP_CREATE_ID = TABLE_NAME + "." + COLUMN_TEMP_CREATE_ID;
    public static final String FQ_COLUMN_TURNAROUND_TIME = TABLE_NAME + "." + COLUMN_TURNAROUND_TIME;
    public static final String FQ_COLUMN_TURNAROUND_TIME_UNITS = TABLE_NAME + "." + COLUMN_TURNAROUND_TIME_UNITS;



}
