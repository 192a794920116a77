/*
 * Applies a list of criteria in sequence, feeding each one's output to the next, so only items
 * that pass every step remain.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;

import java.util.List;

public class AndCriteria<T> implements Criteria<T> {

    private final List<Criteria<T>> mCriteria;

    public AndCriteria(List<Criteria<T>> criteria) {
        mCriteria = criteria;
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        // With no criteria, the input list itself is returned.
        List<T> filteredItems = items;
        for (Criteria<T> criterion : mCriteria) {
            filteredItems = criterion.meetCriteria(filteredItems);
        }
        return filteredItems;
    }

}
