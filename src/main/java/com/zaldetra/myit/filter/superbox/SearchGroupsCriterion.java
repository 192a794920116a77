/*
 * Builds a new list of the search results whose type equals "group", ignoring case, and keeps
 * their input order.
 */
package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupsCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            // The literal comes first, so a null type fails the match instead of throwing.
            if ("group".equalsIgnoreCase(result.getType())) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
