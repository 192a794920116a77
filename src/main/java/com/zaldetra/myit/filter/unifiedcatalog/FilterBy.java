/*
 * Names the four catalog categories that a filter choice can select.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

public enum FilterBy {

    ALL,
    ITEMS,
    ACTIONS,
    RESOURCES;

}
