/*
 * Builds a new list of the catalog items whose source type is one of four resource types, keeping
 * input order and dropping everything else, including SRM and SBE items.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

import java.util.ArrayList;
import java.util.List;

public class SearchResourcesCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            // The source type is read once per item, so all four comparisons test the same value;
            // a null source type matches none of them.
            CatalogSourceType sourceType = result.getSourceType();
            // HOW_TO, QUICK_LINK, RKM and HRCM_KA count as resources.
            if (sourceType == CatalogSourceType.HOW_TO 
                    || sourceType == CatalogSourceType.QUICK_LINK 
                    || sourceType == CatalogSourceType.RKM
                    || sourceType == CatalogSourceType.HRCM_KA) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
