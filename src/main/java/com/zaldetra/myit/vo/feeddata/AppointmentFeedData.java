/*
 * Reads an appointment feed item from JSON into fields and writes it back out through a nested
 * editor. Both constructors end in init, which copies each key into a field. The editor's
 * toJsonObject writes the same keys back, so its output can be passed to the JSONObject
 * constructor to rebuild the same field values. The editor wraps this very instance, so its
 * setStatus changes what getStatusEnum returns.
 */
package com.zaldetra.myit.vo.feeddata;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFeedData implements FeedData {

    private String feedId;
    private String time;
    private String location;
    private String locationName;
    private String floormapName;
    private String assetId;
    private String assetName;
    private String statusEnum;
    private int timezoneOffsetMinutes;

    public AppointmentFeedData(String jsonString){
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the stack trace is printed and init is skipped, so every String
            // field stays null and timezoneOffsetMinutes stays 0.
            return;
        }
        init(json);
    }

    public AppointmentFeedData(JSONObject json){
        init(json);
    }

    public void init(JSONObject json){
        feedId = json.optString("feedId", null);
        time = json.optString("time", null);
        location = json.optString("location", null);
        locationName = json.optString("locationName", null);
        floormapName = json.optString("floormapName", null);
        assetId = json.optString("assetId", null);
        assetName = json.optString("assetName", null);
        // Unlike the keys above, no null fallback is given, so a missing status gives an empty
        // string rather than null.
        statusEnum = json.optString("status");
        // A missing offset reads as 0 minutes.
        timezoneOffsetMinutes = json.optInt("timezoneOffset", 0);
    }

    public String getStatusEnum() {
        return statusEnum;
    }

    public String getFeedId(){
        return feedId;
    }

    public String getTime() {
        return time;
    }

    public long getTimeParsed(){
        // Scales the numeric text by 1000, e.g. "1500" gives 1500000; a null or non-numeric time
        // throws NumberFormatException.
        return Long.valueOf(time) * 1000;
    }
    public String getLocation() {
        return location;
    }
    public String getLocationName() {
        return locationName;
    }
    public String getFloormapName() {
        return floormapName;
    }
    public String getAssetId() {
        return assetId;
    }
    public String getAssetName() {
        return assetName;
    }

    /**
     * Joins the non-blank parts in the order location, floor map, asset, separated by ", "; e.g.
     * locationName null, floormapName "F2", assetName "Desk 4" gives "F2, Desk 4", and all three
     * null gives an empty string.
     */
    public String getFullLocationName(){
        String fullName = locationName != null ? locationName : "";
        if(floormapName != null && floormapName.trim().length() > 0){
            // The separator is added only when something non-blank is already present, so the
            // result never starts with a comma.
            fullName = fullName.trim().length() > 0 ? fullName + ", " + floormapName : fullName + floormapName;
        }
        if(assetName != null && assetName.trim().length() > 0){
            fullName = fullName.trim().length() > 0 ? fullName + ", " + assetName : fullName + assetName;
        }
        return fullName;
    }

    public int getTimezoneOffsetMinutes() {
        return timezoneOffsetMinutes;
    }

    public AppointmentFeedDataEditor getEditor(){
        return new AppointmentFeedDataEditor(this);
    }

    public static class AppointmentFeedDataEditor {

        private AppointmentFeedData data;

        /**
         * Private, so an editor is obtained only through getEditor.
         */
        private AppointmentFeedDataEditor(AppointmentFeedData data){
            this.data = data;
        }

        public JSONObject toJsonObject(){
            JSONObject json = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key rather than storing it, so null
                // fields are absent from the output and read back as null by init.
                json.put("feedId", data.feedId);
                json.put("time", data.time);
                json.put("location", data.location);
                json.put("locationName", data.locationName);
                json.put("floormapName", data.floormapName);
                json.put("assetId", data.assetId);
                json.put("assetName", data.assetName);
                json.put("status", data.statusEnum);
                json.put("timezoneOffset", data.timezoneOffsetMinutes);
            } catch (JSONException e) {
                // Ignored; the values put so far are returned.
            }
            return json;
        }

        public void setStatus(String status) {
            data.statusEnum = status;
        }
    }
}
