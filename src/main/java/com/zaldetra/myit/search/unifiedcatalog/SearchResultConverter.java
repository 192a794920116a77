/*
 * Turns catalog items into adapter rows, one per item in input order, choosing the row class from
 * each item's source type. SBE items with at least one bundled service get the bundle row, other
 * SBE items the plain SBE row.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a list of UC entities received from backend service request **/
public class SearchResultConverter {

    static List<SearchResultItem> toList(List<CatalogSectionItem> items) {
        List<SearchResultItem> result = new ArrayList<>();
        for (CatalogSectionItem item : items) {
            result.add(createAdapterItem(item));
        }
        return result;
    }

    /**
     * A source type without its own case falls back to the regular row.
     */
    private static SearchResultItem createAdapterItem(CatalogSectionItem entity) {
        switch (entity.getSourceType()) {
            case SRM:
                return new SearchResultSrmItem(entity);
            case HOW_TO:
                return new SearchResultHowToItem(entity);
            case QUICK_LINK:
                return new SearchResultQuickLinkItem(entity);
            case SBE:
                return isSbeBundle(entity) ?
                        new SearchResultSbeBundleItem(entity) :
                        new SearchResultSbeItem(entity);
            case RKM:
                return new SearchResultRkmItem(entity);
            default:
                return new SearchResultRegularItem(entity);
        }
    }

    /**
     * Expects the entity's extra data to be SbeExtData, or the cast throws; returns false when the
     * bundled services are null or empty.
     */
    public static boolean isSbeBundle(CatalogSectionItem entity) {
        SbeExtData extData = (SbeExtData) entity.getExtData();
        return extData.getBundledServices() != null && extData.getBundledServices().size() > 0;
    }
}
