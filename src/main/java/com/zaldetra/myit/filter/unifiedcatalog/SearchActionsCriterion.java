/*
 * Builds a new list of the catalog items whose source type is SRM, SBE_SRM or HRCM_SRD, keeping
 * input order.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

import java.util.ArrayList;
import java.util.List;

public class SearchActionsCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            CatalogSourceType sourceType = result.getSourceType();
            // Enum constants are compared with ==, so a null source type matches none and the item
            // is dropped.
            if (sourceType == CatalogSourceType.SRM 
                    || sourceType == CatalogSourceType.SBE_SRM 
                    || sourceType == CatalogSourceType.HRCM_SRD) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
