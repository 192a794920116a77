/*
 * Keeps the catalog items whose category list contains the configured category, in input order,
 * and always returns a new list.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import android.text.TextUtils;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.ArrayList;
import java.util.List;

public class BelongsToCategoryCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    private final String mCategory;

    public BelongsToCategoryCriterion(String category) {
        mCategory = category;
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        // A null or empty category turns the filter off, and every item is copied into the new
        // list.
        if (TextUtils.isEmpty(mCategory)) {
            filteredItems.addAll(items);
            return filteredItems;
        }
        for (T result : items) {
            // Unlike the text filters, no lowercasing or trimming is applied before this lookup,
            // so the category must match an entry exactly.
            if (CatalogSectionItem.getItemCategories(result).contains(mCategory)) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
