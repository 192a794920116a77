/*
 * Reads a person's home location, email, home asset, action ids and asset status from an overlay
 * JSON object into fields that only the constructor sets. Most text fields use optString with a
 * null fallback, so a missing key leaves null, while assetStatusLabel falls back to the empty
 * string. Action ids arrive as the text of a JSON array and are parsed into a list.
 * getFullCustomLocAddress joins the five address parts into one display string.
 */
package com.zaldetra.myit.vo.socialprofile;

import com.zaldetra.myit.vo.FloorMapAssetVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyITOverlayExtraData extends ProfileExtraData {

    private static final String HOME_LOCATION_KEY = "homeLocation";
    private static final String EMAIL_KEY = "email";
    private static final String HOME_ASSET_KEY = "homeAsset";
    private static final String ACTIONS_KEY = "actions";
    private static final String HOME_CITY_KEY = "homeCity";
    private static final String HOME_ADDRESS_KEY = "homeAddress";
    private static final String HOME_ZIP_KEY = "homeZip";
    private static final String HOME_STATE_KEY = "homeState";
    private static final String HOME_COUNTRY_KEY = "homeCountry";
    private static final String ASSET_STATUS = "assetStatus";
    private static final String ASSET_STATUS_LABEL = "assetStatusLabel";

    public static final String EXTRA_MY_IT_OVERLAY_KEY = "myITOverlay";

    private static final long serialVersionUID = 8390288921761474514L;

    private String homeLocation;
    private String email;
    private String homeAssetId;
    private ArrayList<String> actionIds;
    private String homeCity;
    private String homeAddress;
    private String homeZip;
    private String homeState;
    private String homeCountry;
    private FloorMapAssetVO.AssetStatus assetStatus;
    private String assetStatusLabel;

    MyITOverlayExtraData(JSONObject object) {
        super();

        this.homeLocation = object.optString(HOME_LOCATION_KEY, null);
        this.email = object.optString(EMAIL_KEY, null);
        this.homeAssetId = object.optString(HOME_ASSET_KEY, null);
        // optString gives the array's JSON text, or the empty string when the key is missing;
        // empty text or "[]" leaves actionIds null rather than an empty list.
        String actionIdsArray = object.optString(ACTIONS_KEY);
        if (actionIdsArray != null && actionIdsArray.length() > 0 && !actionIdsArray.equals("[]")) {
            try {
                JSONArray array = new JSONArray(actionIdsArray);
                if (array != null) {
                    int len = array.length();
                    this.actionIds = new ArrayList<String>(len);
                    for (int i = 0; i < len; i++) {
                        try {
                            this.actionIds.add(array.getString(i));
                        } catch (JSONException e) {
                            // Stops at the first element getString rejects, keeping the ids read
                            // before it.
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // Unparsable text leaves actionIds null, since the list is created only after the
                // array parses.
                e.printStackTrace();
            }
        }
        this.homeCity = object.optString(HOME_CITY_KEY, null);
        this.homeAddress = object.optString(HOME_ADDRESS_KEY, null);
        this.homeZip = object.optString(HOME_ZIP_KEY, null);
        this.homeState = object.optString(HOME_STATE_KEY, null);
        this.homeCountry = object.optString(HOME_COUNTRY_KEY, null);
        // -1 is passed to fromInt when assetStatus is missing or not an integer.
        this.assetStatus = FloorMapAssetVO.AssetStatus.fromInt(object.optInt(ASSET_STATUS, -1));
        // Without a fallback argument, a missing label becomes the empty string rather than null.
        this.assetStatusLabel = object.optString(ASSET_STATUS_LABEL);
    }

    public String getHomeLocation() {
        return homeLocation;
    }

    public String getEmail() {
        return email;
    }

    public String getHomeAssetId() {
        return homeAssetId;
    }

    public ArrayList<String> getActions() {
        return actionIds;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getHomeZip() {
        return homeZip;
    }

    public String getHomeState() {
        return homeState;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public String getFullCustomLocAddress() {
        return getFullCustomLocAddress(this.homeAddress, this.homeCity, this.homeState, this.homeZip, this.homeCountry);
    }

    public static String getFullCustomLocAddress(String homeAddress, String homeCity, String homeState, String homeZip, String homeCountry) {
        // Output order is city, address, zip, state, country, not the parameter order: address A,
        // city C, state S, zip Z, country K gives "C,  A, Z - S, K", with two spaces after the
        // first comma. A null part prints as "null".
        return String.format("%s,  %s, %s - %s, %s", homeCity, homeAddress, homeZip, homeState, homeCountry);
    }

    public FloorMapAssetVO.AssetStatus getAssetStatus() {
        return assetStatus;
    }

    public String getAssetStatusLabel() {
        return assetStatusLabel;
    }
}
