/*
 * Holds one social profile and builds it from a database cursor row, a JSON object, explicit
 * arguments or an Android Parcel. The cursor and JSON paths read the same upper-case field names
 * and then hand the id and timestamps to the base class through init. The Parcel path lets the
 * base class read its part first, then reads the profile fields and parses the extra-data string
 * at once. The raw extraData string and its parsed map are kept side by side; outside the Parcel
 * path, the map is filled lazily on first lookup. The string profileType is turned into a
 * SocialItemType value on demand.
 */
package com.zaldetra.myit.vo.socialprofile;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.vo.BaseVO;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialProfileVO extends BaseVO implements Parcelable {

    /**
     * Exact, case-sensitive profileType values recognised by getProfileTypeParsed; any other value
     * maps to null.
     */
    private static final String USER_TYPE = "user";
    private static final String GROUP_TYPE = "group";
    private static final String ASSET_TYPE = "asset";
    private static final String LOCATION_TYPE = "location";
    private static final String SERVICE_TYPE = "service";
    private static final String SERVICE_OFFERING_TYPE = "service_offering";

    /**
     * Parcelable requires this creator: Android calls it to rebuild instances through the
     * protected Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<SocialProfileVO> CREATOR = new Creator<SocialProfileVO>() {
        @Override
        public SocialProfileVO createFromParcel(Parcel src) {
            return new SocialProfileVO(src);
        }

        @Override
        public SocialProfileVO[] newArray(int size) {
            return new SocialProfileVO[size];
        }
    };

    private String elementId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String tenantId;
    private String profileType;
    private String status;
    private boolean deleted;
    private String extraData;
    private String thumbnail;
    private String locale;
    /**
     * Gson maps this field to the key desc; the JSON constructor also accepts desc, because it
     * upper-cases keys before matching them against DESC.
     */
    @SerializedName("desc")
    private String description;
    private String locationId;
    private String checkinId;
    private String checkinNote;
    private String checkinType;

    /**
     * Parsed form of extraData, keyed by name; it stays null until parseExtraData runs, except on
     * the Parcel path, which fills it in the constructor.
     */
    private HashMap<String, ProfileExtraData> extraDataMap;

    /**
     * Reads the row the caller has already positioned the cursor on. getColumnIndexOrThrow throws
     * IllegalArgumentException when any listed column is missing, so the query must select all of
     * them. The extra-data map is left unparsed here.
     */
    public SocialProfileVO(final Cursor cursor) {
        String ID = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        long getTime = cursor.getLong(cursor.getColumnIndexOrThrow("GETTIME"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDATE"));
        long modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE"));
        this.elementId = cursor.getString(cursor.getColumnIndexOrThrow(("ELEMENTID")));
        this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("FIRSTNAME"));
        this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("LASTNAME"));
        this.displayName = cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYNAME"));
        this.tenantId = cursor.getString(cursor.getColumnIndexOrThrow("TENANTID"));
        this.profileType = cursor.getString(cursor.getColumnIndexOrThrow("PROFILETYPE"));
        this.status = cursor.getString(cursor.getColumnIndexOrThrow("STATUS"));
        // Only the stored integer 1 means deleted; 0 or any other number gives false.
        this.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("DELETED")) == 1;
        this.extraData = cursor.getString(cursor.getColumnIndexOrThrow("EXTRADATA"));
        this.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("THUMBNAIL"));
        this.locale = cursor.getString(cursor.getColumnIndexOrThrow("LOCALE"));
        this.description = cursor.getString(cursor.getColumnIndexOrThrow("DESC"));
        this.locationId = cursor.getString(cursor.getColumnIndexOrThrow("LOCATION"));
        this.checkinId = cursor.getString(cursor.getColumnIndexOrThrow("CHECKINID"));
        this.checkinNote = cursor.getString(cursor.getColumnIndexOrThrow("CHECKINNOTE"));
        this.checkinType = cursor.getString(cursor.getColumnIndexOrThrow("CHECKINTYPE"));
        // The link slot is passed as null; the base class gets the id and the three timestamps
        // read above.
        init(ID, null, getTime, createDate, modifiedDate);
    }

    /**
     * Copies known keys from a JSON object, matching names case-insensitively. Each key is
     * upper-cased with Locale.US, so "firstName" and "FIRSTNAME" both land in firstName. Unknown
     * keys are ignored.
     */
    @SuppressLint("DefaultLocale")
    public SocialProfileVO(JSONObject jsonObject) {
        String ID = null;
        long getTime = 0;
        JSONArray names = jsonObject.names();
        // An empty object makes names() return null, which ends the loop at once and leaves ID
        // null and every field at its default.
        for (int i = 0; names != null && i < names.length(); i++) {
            // Errors are caught per key, so a value of the wrong type loses only that field, and
            // parsing continues with the next key.
            try {
                String key = names.getString(i);
                String keyUpper = key.toUpperCase(Locale.US);
                // Keys whose value is JSON null are skipped, so the field keeps its default
                // instead of becoming the text "null".
                if (!jsonObject.isNull(key)) {
                    if ("ID".equals(keyUpper)) {
                        ID = jsonObject.getString(key);
                    } else if ("GETTIME".equals(keyUpper)) {
                        getTime = jsonObject.getLong(key);
                    } else if ("ELEMENTID".equals(keyUpper)) {
                        this.elementId = jsonObject.getString(key);
                    } else if ("FIRSTNAME".equals(keyUpper)) {
                        this.firstName = jsonObject.getString(key);
                    } else if ("LASTNAME".equals(keyUpper)) {
                        this.lastName = jsonObject.getString(key);
                    } else if ("DISPLAYNAME".equals(keyUpper)) {
                        this.displayName = jsonObject.getString(key);
                    } else if ("TENANTID".equals(keyUpper)) {
                        this.tenantId = jsonObject.getString(key);
                    } else if ("PROFILETYPE".equals(keyUpper)) {
                        this.profileType = jsonObject.getString(key);
                    } else if ("STATUS".equals(keyUpper)) {
                        this.status = jsonObject.getString(key);
                    } else if ("DELETED".equals(keyUpper)) {
                        // getBoolean accepts a boolean or the strings "true"/"false"; a number
                        // such as 1 throws, and the catch below drops it.
                        this.deleted = jsonObject.getBoolean(key);
                    } else if ("EXTRADATA".equals(keyUpper)) {
                        this.extraData = jsonObject.getString(key);
                    } else if ("THUMBNAIL".equals(keyUpper)) {
                        this.thumbnail = jsonObject.getString(key);
                    } else if ("LOCALE".equals(keyUpper)) {
                        this.locale = jsonObject.getString(key);
                    } else if ("DESC".equals(keyUpper)) {
                        this.description = jsonObject.getString(key);
                    } else if ("LOCATION".equals(keyUpper)) {
                        this.locationId = jsonObject.getString(key);
                    } else if ("CHECKINID".equals(keyUpper)) {
                        this.checkinId = jsonObject.getString(key);
                    } else if ("CHECKINTYPE".equals(keyUpper)) {
                        this.checkinType = jsonObject.getString(key);
                    } else if ("CHECKINNOTE".equals(keyUpper)) {
                        this.checkinNote = jsonObject.getString(key);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // JSON input carries no creation or modification dates, so both are passed as 0; getTime
        // is also 0 when the GETTIME key is absent.
        init(ID, null, getTime, 0, 0);
    }

    /**
     * Sets every profile field except the three checkin fields, which stay null; the extra-data
     * map is left unparsed.
     */
    public SocialProfileVO(String ID, String link, long getTime, long createdDate, long modifiedDate, String elementId, String firstName, String lastName, String displayName, String tenantId, String profileType, String status, boolean deleted, String extraData, String thumbnail, String locale, String description, String locationId) {
        super(ID, null, getTime, createdDate, modifiedDate);
        this.elementId = elementId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.tenantId = tenantId;
        this.profileType = profileType;
        this.status = status;
        this.deleted = deleted;
        this.extraData = extraData;
        this.thumbnail = thumbnail;
        this.locale = locale;
        this.description = description;
        this.locationId = locationId;
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the base class reads its own
     * part. Adding or moving a field on only one side shifts every later read. Unlike the cursor
     * and JSON constructors, this one parses extraData at once.
     */
    protected SocialProfileVO(Parcel in) {
        super(in);
        this.elementId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.displayName = in.readString();
        this.tenantId = in.readString();
        this.profileType = in.readString();
        this.status = in.readString();
        this.deleted = in.readInt() == 1;
        this.extraData = in.readString();
        this.thumbnail = in.readString();
        this.locale = in.readString();
        this.description = in.readString();
        this.locationId = in.readString();
        this.checkinId = in.readString();
        this.checkinNote = in.readString();
        this.checkinType = in.readString();
        this.extraDataMap = parseExtraData();
    }

    public SocialProfileVO() {}

    /**
     * The field order here is the layout that the Parcel constructor reads back, so both lists
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.elementId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.displayName);
        dest.writeString(this.tenantId);
        dest.writeString(this.profileType);
        dest.writeString(this.status);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeString(this.extraData);
        dest.writeString(this.thumbnail);
        dest.writeString(this.locale);
        dest.writeString(this.description);
        dest.writeString(this.locationId);
        dest.writeString(this.checkinId);
        dest.writeString(this.checkinNote);
        dest.writeString(this.checkinType);
    }

    /**
     * Nothing is written that needs special handling such as a file descriptor, so no content
     * flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps a raw profile type to its enum by exact match, for example "service_offering" to
     * SERVICE_OFFERING. "User", null or any unlisted value returns null, so callers must handle a
     * null result.
     */
    public static SocialItemType getProfileTypeParsed(String profileType) {
        SocialItemType socialItemType = null;
        if (USER_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.PEOPLE;
        } else if (GROUP_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.GROUP;
        } else if (ASSET_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.ASSET;
        } else if (LOCATION_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.LOCATION;
        } else if (SERVICE_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.SERVICE;
        } else if (SERVICE_OFFERING_TYPE.equals(profileType)) {
            socialItemType = SocialItemType.SERVICE_OFFERING;
        }
        return socialItemType;
    }

    /**
     * Returns the cached map, parsing extraData through ProfileExtraData only when the cache is
     * null or empty. A non-empty map is never rebuilt here, while an empty one is parsed again on
     * each call.
     */
    public HashMap<String, ProfileExtraData> parseExtraData() {
        if (extraDataMap == null || extraDataMap.size() == 0) {
            extraDataMap = ProfileExtraData.parseExtraData(this.extraData);
        }
        return extraDataMap;
    }

    /**
     * Fills the map on first use and then looks up the key; a key that is not present returns
     * null.
     */
    public ProfileExtraData getExtraData(String key) {
        if (extraDataMap == null) {
            parseExtraData();
        }
        return extraDataMap.get(key);
    }

    public String getElementId() {
        return elementId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getProfileType() {
        return profileType;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocale() {
        return locale;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getCheckinId() {
        return checkinId;
    }

    public String getCheckinNote() {
        return checkinNote;
    }

    public String getCheckinType() {
        return checkinType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Applies the static mapping to this profile's own profileType.
     */
    public SocialItemType getProfileTypeParsed() {
        return getProfileTypeParsed(profileType);
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Replaces only the raw string; an extraDataMap that is already non-empty is kept as it was
     * and is not parsed again.
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
    }

    public void setCheckinNote(String checkinNote) {
        this.checkinNote = checkinNote;
    }

    public void setCheckinType(String checkinType) {
        this.checkinType = checkinType;
    }
}
