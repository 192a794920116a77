package com.zaldetra.myit.approvalactions;

/**
 * Interface for handling approval actions performed in ui of this application
 */
public interface OnApprovalActionListener {

    /**
     * Called on click on hold icon
     *
     * @param approvalId       - ID of approval whose hold button was clicked
     * @param name             - SourceName whose hold button was clicked
     * @param passwordRequired - true if password verification required for hold action
     */
    void onHoldApproval(String approvalId, String name, boolean passwordRequired);

    /**
     * Called on click on approve icon
     *
     * @param approvalId       - ID of approval whose approve button was clicked
     * @param sourceName             - SourceName whose approve button was clicked
     * @param passwordRequired - true if password verification required for approve action
     */
    void onApproveApproval(String approvalId, String sourceName, boolean passwordRequired);

    /**
     * Called on click on reject icon
     *
     * @param approvalId            - ID of approval whose reject button was clicked
     * @param name             - SourceName whose reject button was clicked
     * @param justificationRequired - true if justification for reject action required (for example reject message)
     * @param passwordRequired      - true if password verification required for reject action
     */
    void onRejectApproval(String approvalId, String name, boolean justificationRequired, boolean passwordRequired);
}
