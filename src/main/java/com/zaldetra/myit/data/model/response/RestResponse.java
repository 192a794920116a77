/*
 * A generic wrapper holding a typed list of items and a sync time; only these two values have
 * getters.
 */
package com.zaldetra.myit.data.model.response;

import java.util.List;

public class RestResponse<Type> {

    private String dataSourceName;
    private String numMatch;
    private long syncTime;
    private List<Type> items;

    public List<Type> getItems() {
        return items;
    }

    public long getSyncTime() {
        return syncTime;
    }
}
