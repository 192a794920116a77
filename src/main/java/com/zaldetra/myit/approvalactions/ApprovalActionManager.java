package com.zaldetra.myit.approvalactions;

import android.app.Activity;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.activities.ApprovalHoldApproveWithPasswordActivity;
import com.zaldetra.myit.activities.ApprovalRejectWithPasswordActivity;
import com.zaldetra.myit.activities.SSOApprovalVerificationActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.util.PreferencesManager;

/**
 * This class aggregated all approval actions from UI components
 */
public class ApprovalActionManager implements OnApprovalActionListener {

    /**
     * Results are delivered through this activity. Verification and reject screens are started for
     * a result on it.
     */
    private Activity mActivity;

    private OnApprovalActionResultListener mOnApprovalActionResultListener;

    private PreferencesManager mPreferencesManager;

    /**
     * Constructor
     *
     * @param activity - activity which this object was created for
     */
    public ApprovalActionManager(Activity activity) {
        // With no result listener, hold and approve still send requests, but nobody is told the
        // outcome.
        this(activity, null);
    }

    /**
     * Constructor
     *
     * @param activity                        - activity which this object was created for
     * @param onApprovalActionResultListener- listener that will be notified about the result of approval action
     */
    public ApprovalActionManager(Activity activity, OnApprovalActionResultListener onApprovalActionResultListener) {
        mActivity = activity;
        mOnApprovalActionResultListener = onApprovalActionResultListener;
        // The manager is fetched once. The login type is read again on every action, so the screen
        // chosen follows the current login type.
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void onHoldApproval(String id, String providerSourceName, boolean passwordRequired) {
        executeHoldAction(id, providerSourceName, passwordRequired);
    }

    @Override
    public void onApproveApproval(String id, String providerSourceName, boolean passwordRequired) {
        executeApproveAction(id, providerSourceName, passwordRequired);
    }

    @Override
    public void onRejectApproval(String id, String providerSourceName, boolean justificationRequired, boolean passwordRequired) {
        executeRejectAction(id, providerSourceName, justificationRequired, passwordRequired);
    }

    /**
     * Execute action associated with hold approval button click
     *
     * @param approvalId        - Id of approval
     * @param providerSourceName - provider source name of approval
     * @param passwordRequired  - true if password required for executing this action
     */
    public void executeHoldAction(String approvalId, String providerSourceName, boolean passwordRequired) {
        // When a password is required, nothing is sent here. A verification screen opens, and
        // executeActionAfterPasswordVerification is the method that sends hold or approve.
        if (passwordRequired) {
            callHoldApproveScreen(approvalId, providerSourceName, ApprovalFeature.HOLD);
        } else {
            hold(approvalId, providerSourceName);
        }
    }

    /**
     * Execute action associated with approve button click
     *
     * @param approvalId        - Id of approval
     * @param providerSourceName - provider source name of approval
     * @param passwordRequired  - true if password required for executing this action
     */
    public void executeApproveAction(String approvalId, String providerSourceName, boolean passwordRequired) {
        if (passwordRequired) {
            callHoldApproveScreen(approvalId, providerSourceName, ApprovalFeature.APPROVE);
        } else {
            approve(approvalId, providerSourceName);
        }
    }

    /**
     * Execute action associated with reject button click
     *
     * @param approvalId            - Id of approval
     * @param providerSourceName     - provider source name of approval
     * @param justificationRequired - true if justification required for executing this action
     * @param passwordRequired      - true if password required for executing this action
     */
    public void executeRejectAction(String approvalId, String providerSourceName, boolean justificationRequired, boolean passwordRequired) {
        if (passwordRequired) {

            // Under SAML login, reject skips the password screen. It opens the reject message
            // screen with the password flag set. Other login types use the password reject screen
            // under request code 25524.
            if (mPreferencesManager.loginType() != LoginType.SAML) {
                mActivity.startActivityForResult(ApprovalRejectWithPasswordActivity.getIntent(mActivity, approvalId, providerSourceName,
                        justificationRequired), ApprovalRejectWithPasswordActivity.REQUEST_CODE);
            } else {
                ApprovalActionsUtils.reject(approvalId, providerSourceName, justificationRequired, passwordRequired, mActivity);
            }
        } else {
            // Without a password, the reject message screen opens. It only opens while online.
            ApprovalActionsUtils.reject(approvalId, providerSourceName, justificationRequired, mActivity);
        }
    }

    /**
     * Only APPROVE and HOLD are sent, and no password is attached. Any other action type is
     * ignored without a callback.
     */
    public void executeActionAfterPasswordVerification(String approvalId, String providerSourceName, ApprovalFeature actionType) {
        switch (actionType) {
            case APPROVE: {
                approve(approvalId, providerSourceName);
                break;
            }
            case HOLD: {
                hold(approvalId, providerSourceName);
                break;
            }
            default: {
                // not supported action
            }
        }
    }

    /**
     * The request codes tell the host activity which screen returned: 2552 for SSO verification
     * and 25523 for password verification. Reject screens use 25524 and 52252.
     */
    private void callHoldApproveScreen(String approvalId, String providerSourceName, ApprovalFeature actionType) {
        if (mPreferencesManager.loginType() == LoginType.SAML) {
            mActivity.startActivityForResult(SSOApprovalVerificationActivity.getIntent(mActivity, approvalId, providerSourceName, actionType), SSOApprovalVerificationActivity.REQUEST_CODE);
        } else {
            mActivity.startActivityForResult(ApprovalHoldApproveWithPasswordActivity.getIntent(mActivity, approvalId, providerSourceName, actionType), ApprovalHoldApproveWithPasswordActivity.REQUEST_CODE);
        }
    }

    /**
     * If the device is offline, the update returns before sending and neither callback runs. The
     * result listener then gets no success and no failure.
     */
    private void hold(String id, String providerSourceName) {
        ApprovalActionsUtils.hold(mActivity, id, providerSourceName, new DataListener<UpdateApproval>() {
            @Override
            public void onSuccess(UpdateApproval data) {
                if (mOnApprovalActionResultListener != null) {
                    mOnApprovalActionResultListener.onSuccessApprovalAction(ApprovalFeature.HOLD);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (mOnApprovalActionResultListener != null) {
                    mOnApprovalActionResultListener.onFailApprovalAction();
                }
            }
        });
    }

    private void approve(String id, String providerSourceName) {
        ApprovalActionsUtils.approve(mActivity, id, providerSourceName, new DataListener<UpdateApproval>() {
            @Override
            public void onSuccess(UpdateApproval approvalFeedData) {
                if (mOnApprovalActionResultListener != null) {
                    mOnApprovalActionResultListener.onSuccessApprovalAction(ApprovalFeature.APPROVE);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (mOnApprovalActionResultListener != null) {
                    mOnApprovalActionResultListener.onFailApprovalAction();
                }
            }
        });
    }
}
