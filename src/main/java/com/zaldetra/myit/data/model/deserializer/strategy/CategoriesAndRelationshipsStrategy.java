/*
 * Fills one CategoriesAndRelationshipsResponse from up to three named JSON sources: categories,
 * category hierarchy maps and category-to-request-definition maps. Each parse call routes its JSON
 * to one setter by name, and getResponse returns the object built so far.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.servicerequest.Category;
import com.zaldetra.myit.data.model.servicerequest.CategoryHierarchyMap;
import com.zaldetra.myit.data.model.servicerequest.CategorySRDMap;
import com.google.gson.JsonObject;

public class CategoriesAndRelationshipsStrategy extends DataSourceStrategy<CategoriesAndRelationshipsResponse> {
    private static final String SOURCE_CATEGORY = "Category";
    private static final String SOURCE_CATEGORY_HIERARCHY_MAP = "CategoryHierarchyMap";
    private static final String SOURCE_CATEGORY_SERVICE_REQUEST_DEFINITION_MAP = "CategoryServiceRequestDefinitionMap";


    /**
     * Shared by all parse calls and never reset, so a second call with the same name reaches the
     * same setter again.
     */
    private CategoriesAndRelationshipsResponse mResponse = new CategoriesAndRelationshipsResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        // A null responseName throws NullPointerException here. syncTime is read only with the
        // Category source, and only when the key is present.
        if (responseName.equals(SOURCE_CATEGORY)) {
            mResponse.setCategories(parseItems(json,Category[].class));
            if (json.has("syncTime")) {
                mResponse.setSyncTime(json.get("syncTime").getAsLong());
            }
        } else if (responseName.equals(SOURCE_CATEGORY_HIERARCHY_MAP)) {
            mResponse.setCategoryHierarchyMaps(parseItems(json,CategoryHierarchyMap[].class));
        } else if (responseName.equals(SOURCE_CATEGORY_SERVICE_REQUEST_DEFINITION_MAP)) {
            mResponse.setCategorySRDMaps(parseItems(json, CategorySRDMap[].class));
        }
    }

    @Override
    public CategoriesAndRelationshipsResponse getResponse() {
        return mResponse;
    }
}
