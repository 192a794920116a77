/*
 * Holds a profile's list of contact entries, each tagged with a ContactType and a subtype enum:
 * PhoneType for PHONE, EmailType for EMAIL and StandardType for STANDARD. The package-private JSON
 * constructor reads the entries from the "profileData" array and maps type and subtype strings to
 * enums, ignoring case, through the parse helpers. encodeProfileDataToJson maps items back to
 * lower-case strings through the encode helpers. The item list is written once by the JSON or
 * Parcel constructor, and getItems hands it out directly. Parceling writes the base class state
 * first and then the typed item list, and reads them back in that order.
 */
package com.zaldetra.myit.vo.socialprofile;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-class parcel state comes first in both directions, so super must be called before
 * contactItems is read or written.
 */
public class ProfileDataExtraData extends ProfileExtraData implements Parcelable {
    /**
     * Subtype string shared by parsing and encoding of StandardType.JOBTITLE; it is public so
     * other code can build the same value.
     */
    public static final String STANDARD_TYPE_JOBTITLE = "jobtitle";

    /**
     * Must mirror writeToParcel: super reads first, then the list written by writeTypedList.
     */
    protected ProfileDataExtraData(Parcel in) {
        super(in);
        contactItems = in.createTypedArrayList(ContactInfoItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(contactItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileDataExtraData> CREATOR = new Creator<ProfileDataExtraData>() {
        @Override
        public ProfileDataExtraData createFromParcel(Parcel in) {
            return new ProfileDataExtraData(in);
        }

        @Override
        public ProfileDataExtraData[] newArray(int size) {
            return new ProfileDataExtraData[size];
        }
    };

    /**
     * Declaration order is not persisted here: subtypes go through the parcel as Serializable
     * enums and through JSON as strings.
     */
    public static enum PhoneType {
        WORK,
        HOME,
        MOBILE,
        PAGER,
        FAX,
        MAIN,
        OTHER
    }

    public static enum EmailType {
        WORK,
        HOME,
        OTHER
    }

    /**
     * Maps a phone subtype to a localized label; OTHER and any constant without a case keep the
     * phone_type_other default.
     */
    public static String getUIStringForPhoneType(Context context,
            PhoneType phoneType) {
        Resources resources = context.getResources();

        // Default taken when no case below matches, so only the listed constants change it.
        int id = R.string.phone_type_other;
        switch (phoneType) {
        case FAX:
            id = R.string.phone_type_fax;
            break;
        case HOME:
            id = R.string.phone_type_home;
            break;
        case MOBILE:
            id = R.string.phone_type_mobile;
            break;
        case MAIN:
            id = R.string.phone_type_main;
            break;
        case PAGER:
            id = R.string.phone_type_pager;
            break;
        case WORK:
            id = R.string.phone_type_work;
            break;
        }
        return resources.getString(id);
    }

    /**
     * Same pattern as the phone labels: only HOME and WORK get their own string, and everything
     * else falls back to mail_type_other.
     */
    public static String getUIStringForEmailType(Context context,
            EmailType emailType) {
        Resources resources = context.getResources();

        int id = R.string.mail_type_other;
        switch (emailType) {
        case HOME:
            id = R.string.mail_type_home;
            break;
        case WORK:
            id = R.string.mail_type_work;
            break;
        }
        return resources.getString(id);
    }

    private static final String EMAIL_TYPE_WORK = "work";
    private static final String EMAIL_TYPE_OTHER = "other";
    private static final String EMAIL_TYPE_HOME = "home";
    private static final String PHONE_TYPE_PAGER = "pager";
    private static final String PHONE_TYPE_FAX = "fax";
    private static final String PHONE_TYPE_WORK = "work";
    private static final String PHONE_TYPE_OTHER = "other";
    private static final String PHONE_TYPE_HOME = "home";
    private static final String PHONE_TYPE_MAIN = "main";
    private static final String PHONE_TYPE_MOBILE = "mobile";
    private static final String VALUE_KEY = "value";
    /**
     * Key of the JSON array of items; ProfileExtraData also uses it to detect and store this
     * overlay.
     */
    public static final String EXTRA_PROFILE_DATA_OVERLAY_KEY = "profileData";
    private static final String TYPE_STANDARD = "standard";
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_PHONE = "phone";
    private static final String TYPE_KEY = "type";
    private static final String SUBTYPE_KEY = "subtype";

    public static enum StandardType {
        JOBTITLE;
    }

    /**
     * Parcels as its ordinal, so reordering or inserting constants changes how previously written
     * parcels are read back.
     */
    public static enum ContactType implements Parcelable {
        STANDARD,
        PHONE,
        EMAIL;

        public static final Parcelable.Creator<ContactType> CREATOR = new Parcelable.Creator<ContactType>() {

            @Override
            public ContactType createFromParcel(Parcel in) {
                // Index into values() must come from writeToParcel's ordinal; an out-of-range int
                // throws ArrayIndexOutOfBoundsException.
                return ContactType.values()[in.readInt()];
            }

            @Override
            public ContactType[] newArray(int size) {
                return new ContactType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * Stays null if the JSON constructor fails before allocating it, for example when the
     * "profileData" array is absent.
     */
    private ArrayList<ContactInfoItem> contactItems;

    /**
     * One contact entry; equality covers value, type and subtype, while ordering compares only
     * type.
     */
    public static class ContactInfoItem implements Parcelable, Comparable<ContactInfoItem>, Cloneable {
        private String value;
        private final ContactType type;
        /**
         * Its runtime enum class is expected to match type, since encodeContactInfoItemToJson
         * casts it by type; it is null when parsing found no known subtype.
         */
        private Enum<?> subtype;

        /**
         * Copies field by field; value and subtype are shared references, which is harmless since
         * String and enums are immutable.
         */
        public ContactInfoItem(
                ContactInfoItem original) {
            this(original.getValue(), original.getType(), original.getSubtype());
        }

        public ContactInfoItem(String value, ContactType type,
                Enum<?> subtype) {
            this.value = value;
            this.type = type;
            this.subtype = subtype;
        }

        /**
         * Reads in the order writeToParcel writes: value, type, then subtype as a Serializable
         * enum.
         */
        protected ContactInfoItem(Parcel in) {
            this.value = in.readString();
            this.type = in.readParcelable(ContactType.class.getClassLoader());
            this.subtype = (Enum<?>) in.readSerializable();
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public ContactType getType() {
            return type;
        }

        public Enum<?> getSubtype() {
            return subtype;
        }

        /**
         * Null-tolerant field comparison: two items with the same value and type and both subtypes
         * null are equal.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ContactInfoItem)) {
                return false;
            }
            ContactInfoItem other = (ContactInfoItem) o;
            return (this.value == null ? other.value == null : this.value
                    .equals(other.value))
                    && (this.type == null ? other.type == null : this.type
                            .equals(other.type))
                    && (this.subtype == null ? other.subtype == null
                            : this.subtype.equals(other.subtype));
        }

        /**
         * Uses the same three fields as equals, so equal items hash alike, for example in a
         * HashSet.
         */
        public int hashCode() {
            int result = 17;
            result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
            result = 31 * result + (this.type == null ? 0 : this.type.hashCode());
            result = 31 * result + (this.subtype == null ? 0 : this.subtype.hashCode());
            return result;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here defines the parcel layout that the Parcel constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeParcelable(type, flags);
            dest.writeSerializable(subtype);
        }

        public static final Parcelable.Creator<ContactInfoItem> CREATOR = new Parcelable.Creator<ContactInfoItem>() {

            @Override
            public ContactInfoItem createFromParcel(Parcel in) {
                return new ContactInfoItem(in);
            }

            @Override
            public ContactInfoItem[] newArray(int size) {
                return new ContactInfoItem[size];
            }
        };

        public void setSubtype(Enum<?> subtype) {
            this.subtype = subtype;
        }

        /**
         * Orders only by type declaration order (STANDARD, PHONE, EMAIL); two items of the same
         * type compare as 0 even when their values differ, so sorting groups items without telling
         * them apart.
         */
        @Override
        public int compareTo(ContactInfoItem another) {
            return this.type.ordinal() - another.getType().ordinal();
        }
    }

    public ArrayList<ContactInfoItem> getItems() {
        return contactItems;
    }

    /**
     * Receives the whole top-level object because the items sit directly under "profileData". Any
     * JSONException or NullPointerException ends parsing silently and keeps the items added so
     * far. For example, a missing "subtype" on the third entry leaves two items.
     */
    ProfileDataExtraData(JSONObject topLevelJsonObject) {
        try {
            // Throws JSONException if the key is missing or is not an array, leaving contactItems
            // null.
            JSONArray jsonItems = topLevelJsonObject.getJSONArray(EXTRA_PROFILE_DATA_OVERLAY_KEY);
            int itemsNum = jsonItems.length();
            contactItems = new ArrayList<ProfileDataExtraData.ContactInfoItem>(itemsNum);
            for (int i = 0; i < itemsNum; i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                // getString throws when a key is absent, so every entry needs value, type and
                // subtype.
                String itemValue = jsonItem.getString(VALUE_KEY);
                String itemType = jsonItem.getString(TYPE_KEY);
                String subtypeString = jsonItem.getString(SUBTYPE_KEY);
                ContactInfoItem contactItem = null;
                // Example: {"type":"Phone","subtype":"MOBILE","value":"555"} gives PHONE with
                // MOBILE, because matching ignores case.
                ContactType contactType = parseType(itemType);
                // Entries with an unrecognized type are skipped. A recognized type with an unknown
                // subtype is still kept, with a null subtype.
                if (null != contactType) {
                    switch (contactType) {
                    case EMAIL:
                        contactItem = new ContactInfoItem(itemValue,
                                contactType, parseEmailSubtype(subtypeString));
                        break;
                    case PHONE:
                        contactItem = new ContactInfoItem(itemValue,
                                contactType, parsePhoneSubtype(subtypeString));
                        break;
                    case STANDARD:
                        contactItem = new ContactInfoItem(itemValue, contactType,
                                parseStandardSubtype(subtypeString));
                        break;
                    }
                    contactItems.add(contactItem);
                }
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns null for any string other than phone, email or standard, ignoring case; the caller
     * uses that null to drop the entry.
     */
    private ContactType parseType(String type) {
        if (TYPE_PHONE.equalsIgnoreCase(type)) {
            return ContactType.PHONE;
        } else if (TYPE_EMAIL.equalsIgnoreCase(type)) {
            return ContactType.EMAIL;
        } else if (TYPE_STANDARD.equalsIgnoreCase(type)) {
            return ContactType.STANDARD;
        } else {
            return null;
        }
    }

    /**
     * JOBTITLE is the only StandardType, so any other string yields null.
     */
    private StandardType parseStandardSubtype(String subtypeString) {
        if (STANDARD_TYPE_JOBTITLE.equalsIgnoreCase(subtypeString)) {
            return StandardType.JOBTITLE;
        } else {
            return null;
        }
    }

    /**
     * Public so callers can map a subtype string without building an item; unknown strings give
     * null.
     */
    public static EmailType parseEmailSubtype(String subtypeString) {
        if (EMAIL_TYPE_WORK.equalsIgnoreCase(subtypeString)) {
            return EmailType.WORK;
        } else if (EMAIL_TYPE_HOME.equalsIgnoreCase(subtypeString)) {
            return EmailType.HOME;
        } else if (EMAIL_TYPE_OTHER.equalsIgnoreCase(subtypeString)) {
            return EmailType.OTHER;
        } else {
            return null;
        }
    }

    /**
     * Case-insensitive lookup over the seven phone strings; for example "Fax" gives FAX and "cell"
     * gives null.
     */
    public static PhoneType parsePhoneSubtype(String subtypeString) {
        if (PHONE_TYPE_WORK.equalsIgnoreCase(subtypeString)) {
            return PhoneType.WORK;
        } else if (PHONE_TYPE_HOME.equalsIgnoreCase(subtypeString)) {
            return PhoneType.HOME;
        } else if (PHONE_TYPE_MOBILE.equalsIgnoreCase(subtypeString)) {
            return PhoneType.MOBILE;
        } else if (PHONE_TYPE_PAGER.equalsIgnoreCase(subtypeString)) {
            return PhoneType.PAGER;
        } else if (PHONE_TYPE_FAX.equalsIgnoreCase(subtypeString)) {
            return PhoneType.FAX;
        } else if (PHONE_TYPE_MAIN.equalsIgnoreCase(subtypeString)) {
            return PhoneType.MAIN;
        } else if (PHONE_TYPE_OTHER.equalsIgnoreCase(subtypeString)) {
            return PhoneType.OTHER;
        } else {
            return null;
        }
    }

    /**
     * Produces {"profileData":[...]}, the shape the JSON constructor reads. On a JSONException the
     * items put so far are dropped, leaving "{}" or a top level without the array.
     */
    public static String encodeProfileDataToJson(List<ContactInfoItem> items) {
        JSONObject topLevelJson = new JSONObject();
        JSONArray jsonItems = new JSONArray();
        try {
            for (ContactInfoItem item : items) {
                jsonItems.put(encodeContactInfoItemToJson(item));
            }
            topLevelJson.put(EXTRA_PROFILE_DATA_OVERLAY_KEY, jsonItems);
        } catch (JSONException e) {
        }
        return topLevelJson.toString();
    }

    /**
     * Writes type, then subtype, then value. Encoding always emits lower-case strings, so
     * "Phone"/"MOBILE" read in comes back out as "phone"/"mobile".
     */
    private static JSONObject encodeContactInfoItemToJson(ContactInfoItem item)
            throws JSONException {
        JSONObject itemJson = new JSONObject();
        itemJson.put(TYPE_KEY, encodeType(item.type));
        // Subtype is cast according to type, so the subtype enum must belong to that type or a
        // ClassCastException follows.
        switch (item.type) {
        case EMAIL:
            itemJson.put(SUBTYPE_KEY,
                    encodeEmailSubtype((EmailType) item.getSubtype()));
            break;
        case PHONE:
            itemJson.put(SUBTYPE_KEY,
                    encodePhoneSubtype((PhoneType) item.getSubtype()));
            break;
        case STANDARD:
            itemJson.put(SUBTYPE_KEY,
                    encodeStandardSubtype((StandardType) item.getSubtype()));
            break;
        }
        itemJson.put(VALUE_KEY, item.getValue());
        return itemJson;
    }

    /**
     * A null StandardType encodes as an empty string, which parseStandardSubtype reads back as
     * null.
     */
    private static String encodeStandardSubtype(StandardType standardType) {
        if (null == standardType) {
            return "";
        }
        switch (standardType) {
        case JOBTITLE:
            return STANDARD_TYPE_JOBTITLE;
        default:
            return null;
        }
    }

    /**
     * The default branch returns null, which is only reachable for a ContactType constant added
     * without a case here.
     */
    private static String encodeType(ContactType contactType) {
        switch (contactType) {
        case EMAIL:
            return TYPE_EMAIL;
        case PHONE:
            return TYPE_PHONE;
        case STANDARD:
            return TYPE_STANDARD;
        default:
            return null;
        }
    }

    private static String encodeEmailSubtype(EmailType type) {
        switch (type) {
        case WORK:
            return EMAIL_TYPE_WORK;
        case HOME:
            return EMAIL_TYPE_HOME;
        case OTHER:
            return EMAIL_TYPE_OTHER;
        default:
            return null;
        }
    }

    /**
     * Public counterpart of parsePhoneSubtype; encoding MOBILE and then parsing it returns MOBILE.
     */
    public static String encodePhoneSubtype(PhoneType type) {
        switch (type) {
        case WORK:
            return PHONE_TYPE_WORK;
        case HOME:
            return PHONE_TYPE_HOME;
        case MOBILE:
            return PHONE_TYPE_MOBILE;
        case MAIN:
            return PHONE_TYPE_MAIN;
        case FAX:
            return PHONE_TYPE_FAX;
        case PAGER:
            return PHONE_TYPE_PAGER;
        case OTHER:
            return PHONE_TYPE_OTHER;
        default:
            return null;
        }
    }
}
