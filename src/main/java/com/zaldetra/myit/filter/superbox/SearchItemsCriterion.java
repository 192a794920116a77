/*
 * Builds a new list of the search results whose type is one of four listed strings, matched
 * ignoring case, in input order; all other results are dropped.
 */
package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchItemsCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            String type = result.getType();
            // A null type matches none of the literals, so such results are left out.
            if ("sbe".equalsIgnoreCase(type) || "ServiceAvailability"
                    .equalsIgnoreCase(type) || "LocationFloorMapAsset"
                    .equalsIgnoreCase(type) || "srd".equalsIgnoreCase(type)) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
