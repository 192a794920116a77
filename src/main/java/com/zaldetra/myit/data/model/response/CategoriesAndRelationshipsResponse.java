/*
 * Carries a list of categories and two flat lists of mapping records, typed CategoryHierarchyMap
 * and CategorySRDMap, plus a sync time. All four values are plain read-write properties with no
 * validation. The getters return the stored references, so every holder of this object sees
 * changes made through them. Relating the map records to the categories is left to whoever reads
 * the lists.
 */
package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.servicerequest.Category;
import com.zaldetra.myit.data.model.servicerequest.CategoryHierarchyMap;
import com.zaldetra.myit.data.model.servicerequest.CategorySRDMap;

import java.util.List;

public class CategoriesAndRelationshipsResponse {

    /**
     * Defaults to 0 until set; unlike the lists it can never be null.
     */
    private long syncTime;
    /**
     * Null until assigned; the getters do not substitute an empty list.
     */
    private List<Category> categories;
    private List<CategoryHierarchyMap> categoryHierarchyMaps;
    private List<CategorySRDMap> categorySRDMaps;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<CategoryHierarchyMap> getCategoryHierarchyMaps() {
        return categoryHierarchyMaps;
    }

    public void setCategoryHierarchyMaps(List<CategoryHierarchyMap> categoryHierarchyMaps) {
        this.categoryHierarchyMaps = categoryHierarchyMaps;
    }

    public List<CategorySRDMap> getCategorySRDMaps() {
        return categorySRDMaps;
    }

    public void setCategorySRDMaps(List<CategorySRDMap> categorySRDMaps) {
        this.categorySRDMaps = categorySRDMaps;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getSyncTime() {
        return syncTime;
    }
}
