/*
 * Base for per-data-source parsers: a driver calls parse once for each named data source, then
 * reads the built result from getResponse.
 */
package com.zaldetra.myit.data.model.deserializer.datasource;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public abstract class DataSourceStrategy<T> {

    private final static String MEMBER_ITEMS = "items";
    protected final static String MEMBER_SYNC_TIME = "syncTime";

    public abstract void parse(String dataSourceName, JsonObject dataSourceObject);
    public abstract T getResponse();

    public <N> List<N> parseItems(JsonObject dataSourceObject, Class<N[]> clazz) {
        // The returned list is fixed-size and backed by the parsed array.
        return Arrays.asList(new Gson().fromJson(dataSourceObject.get(MEMBER_ITEMS), clazz));
    }

}
