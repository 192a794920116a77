/*
 * Builds a single global search result from one JSON object by copying each recognised member onto
 * a new Result through its setters. Every member is optional: a missing key leaves that field at
 * whatever the Result constructor set. A null or non-object input returns an empty Result rather
 * than null.
 */
package com.zaldetra.myit.data.model.deserializer;

import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GlobalSearchResultsDeserializer implements JsonDeserializer<GlobalSearchResponse.Result> {

    /**
     * These are the member names looked up in the result object; "providerSourceName" is read by
     * its literal instead of through a field.
     */
    private String ID = "id";
    private String TITLE = "title";
    private String DESCRIPTION = "description";
    private String SCORE = "score";
    private String ICON_URL = "iconUrl";
    private String ORIGIN_ID = "originId";
    private String URL = "url";
    private String SOURCE = "source";
    private String THUMBNAIL = "thumbnail";
    private String EXT_DATA = "extData";

    @Override
    public GlobalSearchResponse.Result deserialize(JsonElement json,
                                                   Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
        GlobalSearchResponse.Result result = new GlobalSearchResponse.Result();
        if (json != null && json.isJsonObject()) {
            JsonObject resultJson = json.getAsJsonObject();
            if(resultJson.has("providerSourceName")) {
                result.setProviderSourceName(resultJson.get("providerSourceName").getAsString());
            }
            if(resultJson.has(ID)) {
                result.setId(resultJson.get(ID).getAsString());
            }
            if(resultJson.has(TITLE)) {
                result.setTitle(resultJson.get(TITLE).getAsString());
            }
            if(resultJson.has(DESCRIPTION)) {
                result.setDescription(resultJson.get(DESCRIPTION).getAsString());
            }
            // Score is read with getAsDouble, so a numeric string such as "0.75" is accepted as
            // well as a JSON number, while a non-numeric value throws.
            if(resultJson.has(SCORE)) {
                result.setScore(resultJson.get(SCORE).getAsDouble());
            }
            if(resultJson.has(ICON_URL)) {
                result.setIconUrl(resultJson.get(ICON_URL).getAsString());
            }
            if(resultJson.has(ORIGIN_ID)) {
                result.setOriginId(resultJson.get(ORIGIN_ID).getAsString());
            }
            if(resultJson.has(URL)) {
                result.setUrl(resultJson.get(URL).getAsString());
            }
            if(resultJson.has(SOURCE)) {
                result.setSource(resultJson.get(SOURCE).getAsString());
            }
            if(resultJson.has(THUMBNAIL)) {
                result.setThumbnail(resultJson.get(THUMBNAIL).getAsString());
            }
            // extData is kept as raw JSON text through toString rather than as a single string
            // value, so a nested object like {"k":1} is stored as the text {"k":1}.
            if(resultJson.has(EXT_DATA)) {
                result.setExtData(resultJson.get(EXT_DATA).toString());
            }
        }
        return result;
    }

}
