/*
 * Turns search results into adapter rows, one row per result in the same order, choosing the row
 * class by the result's type.
 */
package com.zaldetra.myit.search.support;

import java.util.ArrayList;
import java.util.List;

public class SearchResultConverter {

    public static List<SearchResultItem> toList(List<SupportSearchResult> items) {
        List<SearchResultItem> result = new ArrayList<>();
        for (SupportSearchResult item : items) {
            result.add(createAdapterItem(item));
        }
        return result;
    }

    private static SearchResultItem createAdapterItem(SupportSearchResult item) {
        switch (item.type) {
            case SupportSearchResult.TYPE_RKM:
                return new SearchResultRkmItem(item);
            case SupportSearchResult.TYPE_HOW_TO:
                return new SearchResultHowToItem(item);
            case SupportSearchResult.TYPE_SRD:
                return new SearchResultSrdItem(item);
            default:
                // An unknown type throws rather than being skipped, so the output always has the
                // same length as the input.
                throw new IllegalArgumentException("Unsupported item type: " + item.type);
        }
    }
}
