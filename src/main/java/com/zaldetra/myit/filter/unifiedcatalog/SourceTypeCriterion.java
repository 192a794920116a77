/*
 * Keeps only the catalog entries whose source type is in a fixed set of eight supported types, in
 * input order, in a new list.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.Catalogable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SourceTypeCriterion<T extends Catalogable> implements Criteria<T> {

    /**
     * An EnumSet gives fast membership tests; adding a type here makes its items pass this filter.
     */
    private static final Set<CatalogSourceType> SUPPORTED_TYPES = EnumSet.of(CatalogSourceType.SRM,
            CatalogSourceType.QUICK_LINK,
            CatalogSourceType.HOW_TO,
            CatalogSourceType.RKM,
            CatalogSourceType.SBE,
            CatalogSourceType.COMBO,
            CatalogSourceType.HRCM_SRD,
            CatalogSourceType.HRCM_KA);

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        for (T result : items) {
            // SBE_SRM is not in the set, so such entries are removed here even though the actions
            // filter accepts them.
            if (SUPPORTED_TYPES.contains(result.getSourceType())) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
