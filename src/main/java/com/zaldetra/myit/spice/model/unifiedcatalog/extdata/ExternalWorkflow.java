/*
 * Enum with the two constants SRM and LINK and no fields or behaviour.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

public enum ExternalWorkflow {
    SRM,
    LINK
}
