/*
 * Chooses the concrete ExtData subclass for a catalog section item's JSON from the item's
 * already-parsed source type, then lets Gson build that subclass from the element. Because it
 * reads getSourceType first, the item's source type has to be filled in before its extra data is
 * parsed.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicDataMapping;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CatalogSectionItemExtDataMapping implements PolymorphicDataMapping<CatalogSectionItem, ExtData> {

    @Override
    public ExtData parse(CatalogSectionItem catalogSectionItem, JsonElement jsonElement, Gson gson) {
        CatalogSourceType sourceType = catalogSectionItem.getSourceType();

        // A missing source type cannot pick a subclass, so parsing stops with an exception rather
        // than guessing.
        if (sourceType == null)
            throw new IllegalArgumentException("Seems like the server sent null CatalogSourceType!");

        switch (sourceType) {
            case QUICK_LINK:
                return gson.fromJson(jsonElement, QuickLinkExtData.class);
            // Fall-through cases share one target: SRM and HRCM_SRD both yield SrmExtData, and RKM
            // and HRCM_KA both yield RkmExtData.
            case SRM:
            case HRCM_SRD:
                return gson.fromJson(jsonElement, SrmExtData.class);
            case SBE:
                return gson.fromJson(jsonElement, SbeExtData.class);
            case HOW_TO:
                return gson.fromJson(jsonElement, HowToExtData.class);
            case RKM:
            case HRCM_KA:
                return gson.fromJson(jsonElement, RkmExtData.class);
            case SA:
                return gson.fromJson(jsonElement, SaExtData.class);
            case CLM:
                return gson.fromJson(jsonElement, ClmExtData.class);
        }

        // Reached by any source type without a case above, since the switch has no default.
        throw new IllegalArgumentException("Unsupported type of extData: " + sourceType);
    }
}
