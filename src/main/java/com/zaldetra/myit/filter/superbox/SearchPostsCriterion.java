/*
 * Builds a new list of the search results whose type is one of five listed strings, compared
 * ignoring case, and keeps their input order.
 */
package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchPostsCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            String type = result.getType();
            // Each test starts from the literal, so a null type fails every test and the result is
            // dropped; "SERVICE" would match "Service".
            if ("microblog".equalsIgnoreCase(type) || 
                    "checkin".equalsIgnoreCase(type) || 
                    "checkout".equalsIgnoreCase(type) || 
                    "reservation".equalsIgnoreCase(type) || 
                    "Service".equalsIgnoreCase(type)) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
