/*
 * When enabled, keeps only the catalog items whose ext data reports them as entitled, in a new
 * list; when disabled, returns the input list itself unchanged.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.ArrayList;
import java.util.List;

public class CompanyPreferredCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    private final boolean mCompanyPreferred;

    public CompanyPreferredCriterion(boolean companyPreferred) {
        mCompanyPreferred = companyPreferred;
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        if (mCompanyPreferred) {
            List<T> filteredItems = new ArrayList<T>();
            for (T result : items) {
                // Each item's ext data is read here, so this step needs it present on every item.
                if (result.getExtData().isEntitled()) {
                    filteredItems.add(result);
                }
            }
            return filteredItems;
        } else {
            return items;
        }
    }

}
