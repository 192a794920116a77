/*
 * Plain record of a category's source type, provider source name, id and name in public fields;
 * toString serializes it to JSON with a fresh Gson instance on each call.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.google.gson.Gson;

public class CategoryInfo {
    public CatalogSourceType sourceType;
    public String providerSourceName;
    public String id;
    public String name;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
