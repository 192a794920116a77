/*
 * Gson target for the approvals feature metadata, holding its supported operations.
 */
package com.zaldetra.myit.featuresetting.approval;

import java.util.EnumSet;

@SuppressWarnings({"unused", "InnerClassMayBeStatic"})
public class ApprovalFeatureMetadata {
    public EnumSet<ApprovalFeature> supportedOperations;
}
