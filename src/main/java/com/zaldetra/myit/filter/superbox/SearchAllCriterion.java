/*
 * Pass-through filter for search results: it returns the very list it receives, not a copy.
 */
package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.List;

public class SearchAllCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        return items;
    }

}
