/*
 * Approval operations that the approvals feature metadata can list as supported.
 */
package com.zaldetra.myit.featuresetting.approval;

public enum ApprovalFeature {
    APPROVE,
    REJECT,
    HOLD
}
