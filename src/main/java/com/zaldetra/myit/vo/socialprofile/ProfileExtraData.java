/*
 * Turns a JSON string of named overlays into a map from overlay key to a ProfileExtraData
 * subclass, and wraps raw data under an "extraData" key. parseExtraData checks each known key in
 * turn and builds one entry per key present. Most overlays receive the nested object found under
 * their key. The profile data overlay receives the top-level object, since its own constructor
 * reads the array under "profileData". This base class carries no parcel state, so subclasses
 * write their own fields after calling super.
 */
package com.zaldetra.myit.vo.socialprofile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfileExtraData implements Parcelable {

    private static final String EXTRA_DATA_KEY = "extraData";

    /**
     * Reads nothing, matching writeToParcel, so subclasses can call super(in) and then read their
     * own fields.
     */
    protected ProfileExtraData(Parcel in) {
    }

    public ProfileExtraData() {

    }

    public static final Creator<ProfileExtraData> CREATOR = new Creator<ProfileExtraData>() {
        @Override
        public ProfileExtraData createFromParcel(Parcel in) {
            return new ProfileExtraData(in);
        }

        @Override
        public ProfileExtraData[] newArray(int size) {
            return new ProfileExtraData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Returns an empty map for null input or when the JSON fails to parse, so callers never get
     * null.
     */
    static HashMap<String, ProfileExtraData> parseExtraData(String json) {
        HashMap<String, ProfileExtraData> itemsMap = new HashMap<String, ProfileExtraData>();
        if (null != json) {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject topLevelJsonObject = null;
            try {
                topLevelJsonObject = (JSONObject) tokener.nextValue();
                parseExtraData(itemsMap, topLevelJsonObject);
            } catch (JSONException e) {
            }
        }
        return itemsMap;
    }

    /**
     * Keys are checked independently, so a document can yield several overlays. Only the "unknown"
     * overlay is skipped when its value is not a JSON object; the other overlays are constructed
     * with whatever getOverlayRoot returns.
     */
    private static void parseExtraData(HashMap<String, ProfileExtraData> itemsMap,
            JSONObject topLevelJsonObject) throws JSONException {
        if (topLevelJsonObject.has("groupOverlay")) {
            JSONObject extraDataObject = getOverlayRoot(topLevelJsonObject,
                    "groupOverlay");
            itemsMap.put("groupOverlay",
                    new GroupProfileExtraData(extraDataObject));
        }
        if (topLevelJsonObject.has("availabilityOverlay")) {
            JSONObject extraDataObject = getOverlayRoot(topLevelJsonObject,
                    "availabilityOverlay");
            itemsMap.put("availabilityOverlay",
                    new AvailabilityExtraData(extraDataObject));
        }
        if (topLevelJsonObject.has("myITOverlay")) {
            JSONObject extraDataObject = getOverlayRoot(topLevelJsonObject,
                    "myITOverlay");
            itemsMap.put("myITOverlay", new MyITOverlayExtraData(
                    extraDataObject));
        }
        if (topLevelJsonObject.has(ProfileDataExtraData.EXTRA_PROFILE_DATA_OVERLAY_KEY)) {
            itemsMap.put(ProfileDataExtraData.EXTRA_PROFILE_DATA_OVERLAY_KEY,
                    new ProfileDataExtraData(topLevelJsonObject));
        }
        if (topLevelJsonObject.has("unknown")) {
            JSONObject extraDataObject = getOverlayRoot(topLevelJsonObject,
                    "unknown");
            if (null != extraDataObject) {
                itemsMap.put("unknown",
                        new UnknownExtraData(extraDataObject));
            }
        }
    }

    /**
     * Returns null instead of throwing when the key is absent or its value is not a JSON object.
     */
    private static JSONObject getOverlayRoot(JSONObject parentJsonObject,
            String groupOverlayKey) {
        JSONObject extraDataObject = null;
        try {
            extraDataObject = parentJsonObject.getJSONObject(groupOverlayKey);
        } catch (JSONException e) {
        }
        return extraDataObject;
    }

    /**
     * Stores the input as a JSON string value, not as a nested object, so "abc" becomes
     * {"extraData":"abc"} and any quotes inside are escaped.
     */
    public static String addExtraDataLayer(String rawExtraData) {
        JSONObject topLevelJsonObject = new JSONObject();
        try {
            topLevelJsonObject.put(EXTRA_DATA_KEY, rawExtraData);
        } catch (JSONException e) {
        }
        return topLevelJsonObject.toString();
    }

}
