/*
 * Turns JSON array text into lists of catalog sections or lists of catalog items, using one shared
 * Gson instance and two precomputed generic list types.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CatalogJsonParser {
    private final Gson mGson = new Gson();

    /**
     * The anonymous TypeToken subclass keeps the List element type at runtime, which a plain
     * List.class would lose.
     */
    private final Type mTypeToken = new TypeToken<List<CatalogSection>>(){}.getType();

    private final Type mTypeTokenSectionItem = new TypeToken<List<CatalogSectionItem>>() {
    }.getType();


    public List<CatalogSection> parseJson(String json) throws JsonParseException {
        return mGson.fromJson(json, mTypeToken);
    }

    public List<CatalogSectionItem> parseJsonForCatalogItems(String json) throws JsonParseException {
        return mGson.fromJson(json, mTypeTokenSectionItem);
    }
}
