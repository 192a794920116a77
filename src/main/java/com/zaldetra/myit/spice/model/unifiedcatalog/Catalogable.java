/*
 * Shared source-type and order accessors implemented by catalog sections and items.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

public interface Catalogable {
    CatalogSourceType getSourceType();
    int getOrderNumber();
}
