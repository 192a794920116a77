package com.zaldetra.myit.approvalactions;

import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;

/**
 *  Callback for approval actions returning action result.
 */
public interface OnApprovalActionResultListener {

    /**
     * Called on successful completion of approval action
     *
     * @param actionType - type of action
     */
    void onSuccessApprovalAction(ApprovalFeature actionType);

    /**
     * Called to notify listeners of approval action failure
     */
    void onFailApprovalAction();

}
