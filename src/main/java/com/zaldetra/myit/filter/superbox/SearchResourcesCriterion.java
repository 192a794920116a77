/*
 * Builds a new list of the search results whose type is one of five listed strings, compared
 * ignoring case, in input order.
 */
package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResourcesCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            String type = result.getType();
            // Both "rkm" and "RKM" pass the third test, but a type such as "rkm-extra" passes
            // none, since whole strings are compared.
            if ("HowTo".equalsIgnoreCase(type) || 
                    "quick_link".equalsIgnoreCase(type) || 
                    "RKM".equalsIgnoreCase(type) || 
                    "rf-rkm".equalsIgnoreCase(type) || 
                    "hrcm-knowledge".equalsIgnoreCase(type)) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
