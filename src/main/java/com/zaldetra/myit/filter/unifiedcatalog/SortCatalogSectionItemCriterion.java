/*
 * Sorts a copy of the catalog items with a comparator chosen from the configured SortBy, leaving
 * the input list untouched. The choice is made on each call, so the field's current value decides
 * the order. Collections.sort is stable, so items that compare equal keep their input order.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortCatalogSectionItemCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    /**
     * The order is chosen at construction and read afresh by every meetCriteria call.
     */
    private SortBy mSortBy;

    public SortCatalogSectionItemCriterion(SortBy sortBy) {
        mSortBy = sortBy;
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        // Sorting this copy rather than items keeps the caller's list in its original order.
        filteredItems.addAll(items);
        Comparator<T> comparator;
        switch (mSortBy) {
            case ALPHABETICALLY_A_Z:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        // Labels are compared without regard to case, so "apple" sorts before
                        // "Banana".
                        return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                    }
                };
                break;
            case ALPHABETICALLY_Z_A:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        // The arguments are swapped to reverse the A–Z order, so "Banana" comes
                        // before "apple".
                        return o2.getLabel().compareToIgnoreCase(o1.getLabel());
                    }
                };
                break;
            case COMPANY_PREFERRED:
                // Company-preferred items first, then by label
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        // Preferred maps to 0, so a preferred "Zeta" against a plain "Alpha" gives
                        // 0 - 1 = -1, and "Zeta" still comes first.
                        int isPreferred1 = o1.isCompanyPreferred() ? 0 : 1;
                        int isPreferred2 = o2.isCompanyPreferred() ? 0 : 1;
                        int companyPreferredDiff = isPreferred1 - isPreferred2;
                        if (companyPreferredDiff == 0) {
                            return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                        } else {
                            return companyPreferredDiff;
                        }
                    }
                };
                break;
            case RATING:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        return 0;
                    }
                };
                break;
            case ORIGINAL:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        // Ascending order number, as in OriginalSortingCriterion: 4 and 1 give 3,
                        // so 1 comes first.
                        return o1.getOrderNumber() - o2.getOrderNumber();
                    }
                };
                break;
            default:
                // Reached only by a SortBy constant that has no case above; it also lets the
                // compiler see that comparator is assigned on every path.
                throw new IllegalArgumentException("Unknown filter: " + mSortBy);
        }
        Collections.sort(filteredItems, comparator);
        return filteredItems;
    }

}
