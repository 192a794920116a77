/*
 * Keeps the catalog items that have a subcategory whose name equals the configured text, ignoring
 * case, in a new list and in input order.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import android.text.TextUtils;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.mystuff.SubCategories;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.ArrayList;
import java.util.List;

public class ContainsSubCategoryCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    private final String mText;

    public ContainsSubCategoryCriterion(String subCategory) {
        if (subCategory != null) {
            // Input " Printers " is stored as "printers"; subcategory names are not trimmed.
            mText = subCategory.toLowerCase().trim();
        } else {
            mText = null;
        }
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        // Null text, or text that is blank after trimming, copies every item through.
        if (TextUtils.isEmpty(mText)) {
            filteredItems.addAll(items);
            return filteredItems;
        }
        for (T result : items) {
            for (SubCategories subCategories : result.getSubCategories()) {
                if (subCategories.getName().equalsIgnoreCase(mText)) {
                    filteredItems.add(result);
                    // The break stops at the first matching subcategory, so each item is added
                    // only once.
                    break;
                }
            }
        }
        return filteredItems;
    }

}
