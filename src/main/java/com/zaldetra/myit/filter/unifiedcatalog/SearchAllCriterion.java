/*
 * Pass-through filter for catalog items: it returns the same list object it was given, with
 * nothing removed.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.List;

public class SearchAllCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        return items;
    }

}
