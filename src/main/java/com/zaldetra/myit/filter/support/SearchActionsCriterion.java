/*
 * Builds a new list of the support search results whose type field equals TYPE_SRD, keeping input
 * order.
 */
package com.zaldetra.myit.filter.support;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.support.SupportSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActionsCriterion<T extends SupportSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            // The field is read directly and compared with ==, not through a getter.
            if (result.type == SupportSearchResult.TYPE_SRD) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
