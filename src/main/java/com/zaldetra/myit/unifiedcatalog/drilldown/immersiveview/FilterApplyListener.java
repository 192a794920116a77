/*
 * Callback fired by the search and sort controllers whenever their input changes.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

public interface FilterApplyListener {
    void onApply();
}
