/*
 * Generic Gson deserializer that hands each object in a top-level array to a DataSourceStrategy,
 * keyed by its "dataSourceName", and returns whatever the strategy builds.
 */
package com.zaldetra.myit.data.model.deserializer.datasource;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ResponseDeserializer<T> implements JsonDeserializer<T> {

    private final static String DATA_SOURCE_NAME = "dataSourceName";

    private DataSourceStrategy<T> mParser;

    public ResponseDeserializer(DataSourceStrategy<T> parser) {
        this.mParser = parser;
    }

    @Override
    public T deserialize(JsonElement json,
                         Type typeOfT,
                         JsonDeserializationContext context) throws JsonParseException {

        JsonArray array = json.getAsJsonArray();
        // Sources are passed in array order. Elements without a name are skipped, while any
        // element that is not an object makes getAsJsonObject throw.
        for (int i = 0; i < array.size(); i++) {
            JsonObject dataSource = array.get(i).getAsJsonObject();
            if (dataSource.has(DATA_SOURCE_NAME)) {
                String name = dataSource.get(DATA_SOURCE_NAME).getAsString();
                mParser.parse(name, dataSource);
            }
        }

        // The strategy's result is read only after every source has been parsed.
        return mParser.getResponse();
    }
}
