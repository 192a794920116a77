/*
 * Builds a new list of the catalog items whose source type is SBE or SRM, keeping input order.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

import java.util.ArrayList;
import java.util.List;

public class SearchItemsCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            CatalogSourceType sourceType = result.getSourceType();
            // SRM is also accepted by the unified-catalog actions filter, so such an item passes
            // both filters.
            if (sourceType == CatalogSourceType.SBE || sourceType == CatalogSourceType.SRM) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
