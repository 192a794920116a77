/*
 * Common fields for CategoryHierarchyMap and CategorySRDMap, which extend it; it has getters only,
 * so values arrive through reflection and otherwise stay null or 0.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class CategoryBase {
    private String id;

    private String categoryId;

    private String calculatedIcon;

    private int order;

    public String getCalculatedIcon() {
        return calculatedIcon;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getOrder() {
        return order;
    }
}
