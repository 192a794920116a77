/*
 * Request states that MySbeRequestData parcels by ordinal, so the order of the constants matters.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

public enum MySbeRequestStatus {
    COMPLETED,
    CLOSED
}
