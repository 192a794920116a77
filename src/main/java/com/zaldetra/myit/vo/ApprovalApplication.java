package com.zaldetra.myit.vo;

/**
 * Application an approval comes from, named as the server's "application" field gives it.
 */
public enum ApprovalApplication {
    service_request,
    sbe_request,
    service_request_definition,
    change,
    change_details,
    ssm_case,
    knowledge,
    purchase,
    release,
    unknown;

    /**
     * Like valueOf, but null or unmatched text gives unknown instead of throwing.
     */
    public static ApprovalApplication valueOfSafe(String name) {
        if (name != null) {
            for (ApprovalApplication application : values()) {
                if (application.name().equals(name)) {
                    return application;
                }
            }
        }
        return unknown;
    }
}
