/*
 * Read-only category model: the class assigns none of its fields, so they hold whatever is set
 * through reflection and are otherwise null, or 0 for order.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class Category {
    private String id;
    private String name;
    private String imageUrl;
    private String icon;
    private String desc;

    private int order;

    private String providerSourceName;

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public int getOrder() {
        return order;
    }
}
