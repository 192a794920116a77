package com.zaldetra.myit.filter.superbox;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationsCriterion<T extends SuperBoxSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> persons) {
        List<T> filteredPersons = new ArrayList<T>();
        for (T result : persons) {
            // The match ignores case, so "location" and "LOCATION" also pass. Null types are
            // dropped.
            if ("Location".equalsIgnoreCase(result.getType())) {
                filteredPersons.add(result);
            }
        }
        return filteredPersons;
    }

}
