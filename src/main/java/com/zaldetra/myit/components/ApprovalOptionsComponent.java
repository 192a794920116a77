/*
 * Renders the approve, reject and hold buttons for one approval and forwards each tap to an
 * OnApprovalActionListener. Callers first store the approval id, provider source name and the
 * password and justification flags through the setters. A tap then passes the stored values to the
 * listener. updateAccordingToStatus shows or hides the buttons for a status string and afterwards
 * hides hold whenever FeatureSettingsHelper reports that the HOLD feature is unsupported.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.OnApprovalActionListener;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.vo.ApprovalStatus;

/**
 * Holds action buttons for Approvals.
 */
public class ApprovalOptionsComponent extends FrameLayout implements View.OnClickListener {

    private Button mApproveButton;
    private Button mRejectButton;
    private Button mHoldButton;
    
    /**
     * Id, source and password flag stay null/false until their setters run, and each action passes
     * whatever values are stored at tap time.
     */
    private String mApprovalId;
    private String mProviderSourceName;
    private boolean mPasswordRequired;
    
    private OnApprovalActionListener mApprovalActionListener;

    /**
     * Sent only with rejections; approve and hold calls do not carry it.
     */
    private boolean mIsJustificationRequired;


    public ApprovalOptionsComponent(Context context) {
        super(context);
        init(context);
    }

    public ApprovalOptionsComponent(Context context, AttributeSet attrset) {
        super(context, attrset);
        init(context);
    }

    public ApprovalOptionsComponent(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayout() is called from the constructor, so a subclass that overrides it must return
        // a layout that still holds the three button ids; otherwise findViewById returns null and
        // the setOnClickListener calls below throw.
        inflater.inflate(getLayout(), this);

        mApproveButton = (Button) findViewById(R.id.approve_button);
        mRejectButton = (Button) findViewById(R.id.reject_button);
        mHoldButton = (Button) findViewById(R.id.hold_button);
        mApproveButton.setOnClickListener(this);
        mRejectButton.setOnClickListener(this);
        mHoldButton.setOnClickListener(this);
    }

    /**
     * Sets actionListener to be notified when action was executed
     * @param actionListener
     */
    public void setActionListener(OnApprovalActionListener actionListener) {
        mApprovalActionListener = actionListener;
    }

    /**
     * This will require justification from user when rejecting approval
     * @param isJustificationRequired
     */
    public void setJustificationRequired(boolean isJustificationRequired) {
        mIsJustificationRequired = isJustificationRequired;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id to the matching public action method, so a tap and a direct call to
        // approveApproval/rejectApproval/holdApproval behave the same.
        switch (v.getId()) {
            case R.id.approve_button:
                approveApproval();
                break;
            case R.id.reject_button:
                rejectApproval();
                break;
            case R.id.hold_button:
                holdApproval();
                break;
        }
    }

    public void approveApproval() {
        // Without a listener the tap is only logged at debug level and nothing else happens.
        if (mApprovalActionListener != null) {
            mApprovalActionListener.onApproveApproval(mApprovalId, mProviderSourceName, mPasswordRequired);
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in ApprovalOptionsComponent");
        }
    }

    public void rejectApproval() {
        if (mApprovalActionListener != null) {
            mApprovalActionListener.onRejectApproval(mApprovalId, mProviderSourceName, mIsJustificationRequired, mPasswordRequired);
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in ApprovalOptionsComponent");
        }
    }

    public void holdApproval() {
        if (mApprovalActionListener != null) {
            mApprovalActionListener.onHoldApproval(mApprovalId, mProviderSourceName, mPasswordRequired);
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in ApprovalOptionsComponent");
        }
    }
    
    public void setApprovalId(String approvalId) {
        mApprovalId = approvalId;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.mProviderSourceName = providerSourceName;
    }
    
    /**
     * In some of scenarios, password may be required, this should be set to help take care of that
     * @param isPasswordRequired set true if password is required
     */
    public void setPasswordRequired(boolean isPasswordRequired) {
        mPasswordRequired = isPasswordRequired;
    }
    
    /**
     * Update this component's buttons according to the request status
     * @param requestStatus
     */
    public void updateAccordingToStatus(String requestStatus) {
        // Statuses are matched case-insensitively against the enum names, and the first match
        // wins. For example, "HOLD" keeps approve and reject visible and hides hold. A null or
        // unknown status matches nothing and falls to the last branch, which shows all three.
        if (ApprovalStatus.rejected.toString().equalsIgnoreCase(requestStatus) || ApprovalStatus.cancelled.toString().equalsIgnoreCase(requestStatus)
                || ApprovalStatus.preview.toString().equalsIgnoreCase(requestStatus) || ApprovalStatus.closed.toString().equalsIgnoreCase(requestStatus)) {
            mApproveButton.setVisibility(View.GONE);
            mRejectButton.setVisibility(View.GONE);
            mHoldButton.setVisibility(View.GONE);
        } else if (ApprovalStatus.hold.toString().equalsIgnoreCase(requestStatus)) {
            mApproveButton.setVisibility(View.VISIBLE);
            mRejectButton.setVisibility(View.VISIBLE);
            mHoldButton.setVisibility(View.GONE);
        } else if (ApprovalStatus.approved.toString().equalsIgnoreCase(requestStatus)) {
            mApproveButton.setVisibility(View.GONE);
            mRejectButton.setVisibility(View.GONE);
            mHoldButton.setVisibility(View.GONE);
        } else {
            mApproveButton.setVisibility(View.VISIBLE);
            mRejectButton.setVisibility(View.VISIBLE);
            mHoldButton.setVisibility(View.VISIBLE);
        }
        // Check if hold is supported, and adjust view to it
        if(!FeatureSettingsHelper.isSupportedApprovalFeature(ApprovalFeature.HOLD)){
            mHoldButton.setVisibility(View.GONE);
        }
    }

    /**
     * gets Layout for this component
     *
     * @return layout
     */
    public int getLayout() {
        return R.layout.timeline_component_approval_options_layout;
    }
}
