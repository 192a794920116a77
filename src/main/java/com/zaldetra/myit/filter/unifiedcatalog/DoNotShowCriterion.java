/*
 * Drops catalog entries whose order number equals the DO_NOT_SHOW marker and keeps the rest, in
 * input order, in a new list.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.Catalogable;

import java.util.ArrayList;
import java.util.List;

public class DoNotShowCriterion<T extends Catalogable> implements Criteria<T> {

    /**
     * Order-number value that marks an entry as hidden.
     */
    public static final int DO_NOT_SHOW = -1;

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            if (result.getOrderNumber() != DO_NOT_SHOW) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
