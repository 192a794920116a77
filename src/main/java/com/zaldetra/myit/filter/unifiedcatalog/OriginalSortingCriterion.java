/*
 * Returns a copy of the list sorted by ascending order number, leaving the input list in its
 * original order.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.Catalogable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OriginalSortingCriterion<T extends Catalogable> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        filteredItems.addAll(items);
        Collections.sort(filteredItems, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // A negative result puts o1 first: order numbers 2 and 5 give -3, so 2 comes
                // before 5, and equal numbers keep their input order.
                return o1.getOrderNumber() - o2.getOrderNumber();
            }
        });
        return filteredItems;
    }

}
