/*
 * Extends CategoryBase with a parent category id, which is also read-only.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class CategoryHierarchyMap extends CategoryBase {

    private String parentCategoryId;

    public String getParentCategoryId() {
        return parentCategoryId;
    }
}
