package com.zaldetra.myit.filter.support;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.search.support.SupportSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActionsCriterion<T extends SupportSearchResult> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> persons) {
        List<T> filteredPersons = new ArrayList<T>();
        for (T result : persons) {
            // Exact integer comparison on the type field; only the value 2 passes. Input order is
            // kept.
            if (result.type == SupportSearchResult.TYPE_SRD) {
                filteredPersons.add(result);
            }
        }
        return filteredPersons;
    }

}
