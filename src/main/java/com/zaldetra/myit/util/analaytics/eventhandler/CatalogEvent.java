/*
 * Builds catalog-screen analytics events. Each populate method writes a fixed set of keys into the
 * property map inherited from BaseEvent, and getEventName turns the EventTypeEnum constant given
 * to the constructor into its display string. Callers construct the event with a type, call the
 * populate method matching that type, and then read getEventName and getProperties. Calling
 * several populate methods on one event merges their keys, and a later call overwrites any key
 * with the same name.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.util.analaytics.AnalyticsNameHelper;

import java.util.List;
import java.util.Map;

public class CatalogEvent extends BaseEvent {


    public CatalogEvent(Enum eventTypeEnum) {
        super(eventTypeEnum);
    }

    /**
     * Writes the keys shared by item clicks; the banner and catalog variants call this first and
     * then add their own keys.
     */
    public void populateCommonItemClickProperties(CatalogSectionItem item, CatalogSection section, int itemOrder) {
        getProperties().put("Parent bucket", section.getTitle());
        getProperties().put("Name", item.getLabel());
        getProperties().put("Order", itemOrder);
    }

    public void populateBannerItemClickProperties(CatalogSectionItem item, CatalogSection section, int itemOrder) {
        populateCommonItemClickProperties(item, section, itemOrder);
        getProperties().put("Action type", AnalyticsNameHelper.getSettingsAnalyticsString(item));
        // The banner variant stores this value under "Size", while the catalog variant uses
        // "Tombstone size", although both come from the same helper.
        getProperties().put("Size", AnalyticsNameHelper.getTombstoneSizeAnalyticsString(item));
        getProperties().put("Link type", AnalyticsNameHelper.getBannerLinkType(item));
        getProperties().put("Domain match", AnalyticsNameHelper.isBannerDomainMatch(item));

    }

    public void populateCatalogItemClickProperties(CatalogSectionItem item, CatalogSection section, int itemOrder) {

        populateCommonItemClickProperties(item, section, itemOrder);
        getProperties().put("Tombstone type", AnalyticsNameHelper.getTombstoneTypeAnalyticsString(item));
        getProperties().put("Tombstone size", AnalyticsNameHelper.getTombstoneSizeAnalyticsString(item));
        // Pricing, rating and entitlement data exist only when the item's extension data is an
        // SbeExtData; otherwise extData is null and most of the following keys are stored as null.
        SbeExtData extData = (item.getExtData() instanceof SbeExtData) ? (SbeExtData) item.getExtData() : null;
        getProperties().put("Service Categories", AnalyticsNameHelper.getCategoriesAnalyticsString(item));
        // This is null without extension data; otherwise it is true only when the bundled services
        // list exists and has at least one entry.
        getProperties().put("Is Bundle", extData == null ? null :(extData != null) && (extData.getBundledServices() != null && extData.getBundledServices().size() > 0));
        getProperties().put("Is entitled", extData == null ? null :extData.isEntitled());
        // Stored as getRating() multiplied by five, so a rating of 1 becomes 5; the map holds null
        // without extension data.
        getProperties().put("Rating", extData == null ? null :extData.getRating()*5);
        getProperties().put("Rating Count", extData == null ? null :extData.getRatingCount());
        // Unlike the neighbouring keys, cost never stores null: a missing extData or a missing
        // price falls back to the string "0".
        getProperties().put("Cost", extData == null||extData.getPrice() == null ? "0" : extData.getPrice());
        getProperties().put("Currency code", extData == null ? null :extData.getCurrency());
        getProperties().put("Payment Schedule", extData == null ? null :extData.getPaymentSchedule());
        getProperties().put("Payment Type", extData == null ? null :extData.getPaymentTypeString());
        // getSourceType() must be non-null here, since toString() is called on it directly.
        getProperties().put("Data Source", item.getSourceType().toString());

    }


    public void populateBrowseCategoriesProperties(String selectedCategory, int depthOfSelection) {
        getProperties().put("Selected category", selectedCategory);
        getProperties().put("Depth of selection", depthOfSelection);
    }

    public void populateShowAllProperties(CatalogSection catalogSection, int orderNumber) {
        getProperties().put("Bucket", catalogSection.getTitle());
        // "Items displayed" is the size of the section's loaded item list, and "Total number" is
        // the section's reported total; a section showing 10 of 42 records 10 and 42.
        getProperties().put("Items displayed", catalogSection.getItems().size());
        getProperties().put("Total number", catalogSection.getTotalItemCount());
        getProperties().put("Order number", orderNumber);
    }

    public void populateCatalogLoadedProperties(int totalBuckets, List<String> bucketNames, boolean isFullCatalog) {

        // Joins the names with commas and no spaces, so Home, Apps, Help becomes "Home,Apps,Help";
        // an empty list leaves the empty string.
        String bucketNamesString = "";
        for (String name : bucketNames) {
            bucketNamesString = bucketNamesString.length() > 0 ? (bucketNamesString + ("," + name)) : name;
        }

        getProperties().put("Total buckets", totalBuckets);
        getProperties().put("Bucket names", bucketNamesString);
        getProperties().put("Full catalog", isFullCatalog);

    }


    public void populateSearchProperties(String searchTerm) {
        getProperties().put("Search term", searchTerm);
    }

    @Override
    public String getEventName() {
        // Requires the constructor argument to be CatalogEvent.EventTypeEnum; any other enum
        // throws ClassCastException.
        return ((EventTypeEnum) mEventTypeEnum).getEventName();
    }


    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }


    public enum EventTypeEnum {

        SHOW_ALL_ITEMS("Show all items"),
        CATALOG_LOADED("Catalog loaded"),
        BROWSE_CATEGORIES_CLICK("Browse Categories - Clicked"),
        BROWSE_CATEGORIES_OPENED("Browse Categories - Opened"),
        SEARCH_BAR_SEARCH("Search Bar - Search"),
        CATALOG_ITEM_CLICK("Catalog Item - Click"),
        BANNER_ITEM_CLICK("Banner Item - Click"),
        SEARCH_BAR_FOCUS("Search Bar - Focus");


        private String eventName;

        EventTypeEnum(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

    }
}
