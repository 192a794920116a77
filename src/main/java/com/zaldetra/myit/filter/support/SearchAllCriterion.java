/*
 * Pass-through filter for support results: the same list object comes back, so changing it changes
 * the caller's list.
 */
package com.zaldetra.myit.filter.support;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.support.SupportSearchResult;

import java.util.List;

public class SearchAllCriterion<T extends SupportSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        return items;
    }

}
