package com.zaldetra.myit.spice.model.unifiedcatalog;

/**
 * Unified catalog. Catalog View Item types.
 */
public enum CatalogDisplayType {
    BANNER_FEATURE,
    BANNER_HERO,
    /**
     * CatalogSection.getDisplayType returns this when a section has no display type set.
     */
    REGULAR,
    BANNER,
    LARGE,
    LIST
}
