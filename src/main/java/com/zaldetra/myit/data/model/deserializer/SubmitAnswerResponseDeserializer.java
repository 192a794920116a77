/*
 * Reads a submit-answer response whose top-level object maps arbitrary keys to arrays of
 * QuestionAnswerAction. Each key is added with its parsed list to a new response, in the object's
 * iteration order.
 */
package com.zaldetra.myit.data.model.deserializer;

import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.unifiedcatalog.data.QuestionAnswerAction;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deserializer for {@link SubmitAnswerResponse} object.
 *
 */

public class SubmitAnswerResponseDeserializer implements JsonDeserializer<SubmitAnswerResponse> {

    @Override
    public SubmitAnswerResponse deserialize(JsonElement json,
                                            Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
        // Unlike the sibling deserializers, which return empty collections, a non-object body
        // yields null, so callers must handle a missing response.
        if (!json.isJsonObject()) {
            return null;
        }

        SubmitAnswerResponse response = new SubmitAnswerResponse();
        JsonObject object = json.getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            // Every value must be an array of action objects; a key whose value is an object or a
            // string makes Gson throw.
            Type listType = new TypeToken<List<QuestionAnswerAction>>() {}.getType();
            List<QuestionAnswerAction> list = new Gson().fromJson(entry.getValue(), listType);
            response.addAction(entry.getKey(), list);
        }

        return response;
    }
}
