/*
 * Keeps only the request status codes that belong to a fixed default set, preserving their input
 * order and any duplicates; StatusHelper uses the result as the default checked statuses for the
 * status filter.
 */
package com.zaldetra.myit.featuresetting.status;

import com.zaldetra.myit.filter.Criteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter status values by default statuses
 */
public class DefaultStatusCriterion implements Criteria<Integer> {

    // request status codes checked by default
    private static final Set<Integer> sDefaultStatuses = new HashSet<>();
    static {
        sDefaultStatuses.add(1000);
        sDefaultStatuses.add(2000);
        sDefaultStatuses.add(3000);
        sDefaultStatuses.add(4000);
        sDefaultStatuses.add(5000);
        sDefaultStatuses.add(10000);
        sDefaultStatuses.add(12000);
        sDefaultStatuses.add(13000);
    }

    @Override
    public List<Integer> meetCriteria(List<Integer> items) {
        // A new list is returned and the input is left unchanged; an empty input gives an empty
        // list.
        List<Integer> result = new ArrayList<>();
        for (Integer status : items) {
            if (sDefaultStatuses.contains(status)) {
                result.add(status);
            }
        }
        return result;
    }

}
