/*
 * Describes the MYIT_ALL_CATEGORIES_AND_RELATIONSHIPS query. The query has no parameters and asks
 * for four related entity types at once: service request definitions, the maps from categories to
 * definitions, the category hierarchy map and the categories themselves.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused", "unchecked"})
public class CategoriesAndRelationshipsRequest {
    public static final String QUERY_NAME = "MYIT_ALL_CATEGORIES_AND_RELATIONSHIPS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    // Each array's field name is the entity key, and its entries are the attribute names requested
    // for that entity.
    public final static class Attributes {
        private String[] ServiceRequestDefinition = new String[]{
                "id", "category1Id", "category2Id", "category3Id", "icon",
                "providerSourceName"};

        private String[] CategoryServiceRequestDefinitionMap = new String[]{
                "title", "containsSupportedProblemSRDs", "categoryId",
                "id", "order", "containsProblemSRDs",
                "serviceRequestDefinitionId", "calculatedIcon", "containsSupportedOtherSRDs"};
        private String[] CategoryHierarchyMap = new String[]{
                "containsSupportedProblemSRDs", "containsOtherSRDs", "id",
                "name", "categoryId", "containsProblemSRDs", "order",
                "parentCategoryId", "containsSupportedOtherSRDs", "calculatedIcon"};

        private String[] Category = new String[]{
                "name", "id", "desc", "getTime", "icon", "parentCategoryId",
                "order", "imageUrl"};
    }
}
