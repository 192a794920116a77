/*
 * Collects the identifiers needed to mark a catalog item as a favourite. Each field is set through
 * its own setter.
 */
package com.zaldetra.myit.data.model.request.unifiedcatalog;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

/**
 * Only setters exist, so the values are read by reflection. Any field left unset stays null.
 */
public class FavoriteRequest {
    private String externalId;
    private CatalogSourceType sourceType;
    private String providerSourceName;

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setSourceType(CatalogSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }
}
