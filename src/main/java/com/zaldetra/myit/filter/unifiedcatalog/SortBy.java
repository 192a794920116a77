/*
 * Sort orders that a catalog list can be arranged in.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

public enum SortBy {

    ALPHABETICALLY_A_Z,
    ALPHABETICALLY_Z_A,
    COMPANY_PREFERRED,
    RATING,
    ORIGINAL;

}
