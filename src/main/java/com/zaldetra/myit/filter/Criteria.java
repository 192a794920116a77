/*
 * Turns a list of items into a filtered or reordered list.
 */
package com.zaldetra.myit.filter;

import java.util.List;

public interface Criteria<T> {

    public List<T> meetCriteria(List<T> items);

}
