/*
 * Generic result holding an ItemType array with a source name, match count and sync time; only the
 * items and the name have getters.
 */
package com.zaldetra.myit.spice.model;

public class Response<ItemType> {
    private String dataSourceName;
    private ItemType[] items;
    private int numMatch;
    private long syncTime;

    public ItemType[] getItems() {
        return items;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
