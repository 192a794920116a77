/*
 * How a row's date header and line are drawn, chosen per row.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

public enum HeaderDateStatus {
    TODAY,
    TODAY_EMPTY,
    EMPTY,
    CURRENT_DATE
}
