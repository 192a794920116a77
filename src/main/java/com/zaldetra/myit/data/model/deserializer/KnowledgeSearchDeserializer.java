/*
 * Turns a search response made of per-data-source groups into one flat list of support results.
 * Each array element that carries both an "items" list and a "dataSourceName" contributes its
 * items, and every item from that group is tagged with a numeric type derived from the source
 * name. Other elements are skipped. Results keep the order of the groups and of the items within
 * each group.
 */
package com.zaldetra.myit.data.model.deserializer;

import android.text.TextUtils;

import com.zaldetra.myit.search.support.SupportSearchResult;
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
 * Deserializes success search result response.
 */
public class KnowledgeSearchDeserializer implements JsonDeserializer<List<SupportSearchResult>> {
    private final static String MEMBER_ITEMS = "items";
    private final static String DATA_SOURCE_NAME = "dataSourceName";

    @Override
    public List<SupportSearchResult> deserialize(JsonElement json,
                                                 Type typeOfT,
                                                 JsonDeserializationContext context) throws JsonParseException {
        List<SupportSearchResult> searchResultList = new ArrayList<>();
        // A non-array body gives an empty list, never null.
        if (!json.isJsonArray()) {
            return searchResultList;
        }

        JsonArray searchResultsJSONArray = json.getAsJsonArray();
        for (int i = 0; i < searchResultsJSONArray.size(); i++) {
            JsonElement item = searchResultsJSONArray.get(i);
            if (item.isJsonObject()) {
                JsonObject dataSourceData = item.getAsJsonObject();
                if (dataSourceData.has(MEMBER_ITEMS) && dataSourceData.has(DATA_SOURCE_NAME)) {
                    // Items are parsed with a fresh default Gson instead of the supplied context,
                    // so adapters registered on the caller's Gson do not apply to them.
                    Type listType = new TypeToken<List<SupportSearchResult>>() {}.getType();
                    List<SupportSearchResult> searchResults = new Gson().fromJson(dataSourceData.get(MEMBER_ITEMS), listType);
                    for (SupportSearchResult result : searchResults) {
                        // The type is recomputed for each item from its group name; for example, a
                        // group named "rkm" tags every one of its items 0.
                        result.type = getSearchResultItemType(dataSourceData.get(DATA_SOURCE_NAME).getAsString());
                    }

                    searchResultList.addAll(searchResults);
                }
            }
        }

        return searchResultList;
    }

    /**
     * Get the knowledge item type
     *
     * @param dataSourceName the data source name
     * @return type of knowledge item: 0 for RKM, 1 for HowTo,
     * 2 for a service request definition, -1 otherwise
     */
    private int getSearchResultItemType(String dataSourceName) {
        // The comparison ignores case, and a null or empty name falls through to -1, as does any
        // name not listed.
        if (!TextUtils.isEmpty(dataSourceName)) {
            if ("ServiceRequestDefinition".equalsIgnoreCase(dataSourceName)) {
                return 2;
            } else if ("RKM".equalsIgnoreCase(dataSourceName)) {
                return 0;
            } else if ("HowTo".equalsIgnoreCase(dataSourceName)) {
                return 1;
            }
        }

        return -1;
    }
}
