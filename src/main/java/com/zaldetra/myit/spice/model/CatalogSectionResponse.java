/*
 * Holds one catalog section: identifiers, timestamps, title, ordering and display settings, an
 * image URL, localized values and its items. It has no methods, so values are set and read through
 * the fields themselves.
 */
package com.zaldetra.myit.spice.model;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

public class CatalogSectionResponse {
    String id;
    String tenantId;
    long createDate;
    long modifiedDate;
    String externalId;
    String title;
    String orderType;
    CatalogSourceType sourceType;
    String collectingType;
    int bucketSize;
    int orderNumber;
    String imageUrl;
    String[] localizedValues;
    CatalogDisplayType displayType;
    /**
     * Only items and totalItemCount are public; code outside this package can reach only these two
     * fields.
     */
    public CatalogSectionItem[] items;
    public int totalItemCount;
}
