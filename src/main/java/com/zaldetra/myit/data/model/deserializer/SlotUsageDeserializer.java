/*
 * Flattens a slot usage response into one list. The body is expected to be an array of group
 * objects, and each group's "items" array is parsed into SlotUsage entries and appended in order.
 * A non-array body, non-object elements and groups without "items" add nothing, so the result is
 * empty rather than null.
 */
package com.zaldetra.myit.data.model.deserializer;

import com.zaldetra.myit.data.model.SlotUsage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializes slot usage response.
 */
public class SlotUsageDeserializer implements JsonDeserializer<List<SlotUsage>> {

    private final static String MEMBER_ITEMS = "items";

    @Override
    public List<SlotUsage> deserialize(JsonElement json,
                                       Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        List<SlotUsage> slotUsageList = new ArrayList<>();

        if (!json.isJsonArray()) {
            return slotUsageList;
        }

        JsonArray slotUsageJSONArray = json.getAsJsonArray();
        for (int i = 0; i < slotUsageJSONArray.size(); i++) {
            JsonElement item = slotUsageJSONArray.get(i);
            if (item.isJsonObject()) {
                JsonObject dataSourceData = item.getAsJsonObject();
                if (dataSourceData.has(MEMBER_ITEMS)) {
                    // Items go through a fresh default Gson rather than the context, so custom
                    // adapters on the calling Gson are not used here.
                    Type listType = new TypeToken<List<SlotUsage>>() {}.getType();
                    slotUsageList.addAll(new Gson().fromJson(dataSourceData.get(MEMBER_ITEMS), listType));
                }
            }
        }
        return slotUsageList;
    }
}
