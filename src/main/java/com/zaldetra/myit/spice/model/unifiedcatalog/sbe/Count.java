/*
 * Holds one boxed count that getCount returns as is, so callers may receive null.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

public class Count {
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
