/*
 * Adds a favorite's catalog fields to BaseItem; only the section id is exposed, and it is read
 * from the nested catalog section.
 */
package com.zaldetra.myit.data.model.response.unifiedcatalog;

import com.zaldetra.myit.data.model.BaseItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

public class FavoriteResponse extends BaseItem {

    private String externalId;
    private CatalogSourceType sourceType;
    private String providerSourceName;
    private CatalogSection catalogSection;

    /**
     * Returns null instead of throwing when the response carries no catalog section.
     */
    public String getSectionId() {
        return catalogSection == null ? null : catalogSection.getId();
    }
}
