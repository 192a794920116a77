/*
 * Builds a new list of the support search results whose type field equals TYPE_HOW_TO or TYPE_RKM,
 * keeping input order.
 */
package com.zaldetra.myit.filter.support;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.support.SupportSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResourcesCriterion<T extends SupportSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            // Either constant is enough; a result of any other type is left out.
            if (result.type == SupportSearchResult.TYPE_HOW_TO
                    || result.type == SupportSearchResult.TYPE_RKM) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
