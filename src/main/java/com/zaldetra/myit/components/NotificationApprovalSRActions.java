/*
 * Shows the request-again and reopen actions for a service request and forwards their taps, with
 * the stored provider and request ids, to a RequestOptionsComponent.OnRequestActionListener.
 * Because IS_REOPEN_ACTIVE is false, the reopen and cancel buttons are always hidden, so only
 * request again can appear. That button is visible only when the feature setting allows it,
 * enableRequestAgain has not turned it off, and an srd id is set. Call setSrdId before
 * enableRequestAgain, because visibility is recomputed only by init and by enableRequestAgain.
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
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;

public class NotificationApprovalSRActions extends FrameLayout implements View.OnClickListener {

    private static final boolean IS_REOPEN_ACTIVE = false;
    private RequestOptionsComponent.OnRequestActionListener mActionListener;
    private String mProviderSourceName;
    private String mSrId;
    private String mSrdId;
    private String mSrName;
    private Button mRequestAgainButton;
    private Button mReopenButton;
    private boolean isRequestAgainEnabled;

    public NotificationApprovalSRActions(Context context) {
        super(context);
        init(context);
    }

    public NotificationApprovalSRActions(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationApprovalSRActions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.timeline_component_request_options_layout, this);
        mRequestAgainButton = (Button) findViewById(R.id.request_again_button);
        mReopenButton = (Button) findViewById(R.id.reopen_request_button);
        // Request again starts enabled, but the button is still hidden after init because mSrdId
        // is null at this point.
        isRequestAgainEnabled = true;

        //noinspection PointlessBooleanExpression
        if (!IS_REOPEN_ACTIVE) {
            mReopenButton.setVisibility(View.GONE);
            View cancelButton = findViewById(R.id.cancel_request_button);
            cancelButton.setVisibility(View.GONE);
        }

        mRequestAgainButton.setOnClickListener(this);
        // The reopen button gets this listener too, though it stays hidden while reopen is
        // inactive.
        mReopenButton.setOnClickListener(this);

        setupRequestAgainButton();
    }

    public void setActionListener(RequestOptionsComponent.OnRequestActionListener actionListener) {
        mActionListener = actionListener;
    }


    public void setProviderSourceName(String providerSourceName) {
        mProviderSourceName = providerSourceName;
    }

    public void setSrId(String srId) {
        this.mSrId = srId;
    }

    public void setSrdId(String srdId) {
        this.mSrdId = srdId;
    }

    public void setSrName(String srName) {
        this.mSrName = srName;
    }

    /**
     * Recomputes visibility at once; passing true shows the button only if the feature setting
     * allows it and setSrdId was called earlier.
     */
    public void enableRequestAgain(boolean enableRequestAgainFlag) {
        isRequestAgainEnabled = enableRequestAgainFlag;
        setupRequestAgainButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_again_button:
                onRequestAgainButtonClicked();
                break;
            case R.id.reopen_request_button:
                onReopenButtonClicked();
                break;
        }
    }

    private void setupRequestAgainButton() {
        if (mRequestAgainButton != null) {
            if (isRequestAgainAllowed()) {
                mRequestAgainButton.setVisibility(View.VISIBLE);
            } else {
                mRequestAgainButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isRequestAgainAllowed() {
        boolean isEnabled = FeatureSettingsHelper.isRequestAgainFeatureAllowed() && isRequestAgainEnabled;
        return isEnabled && (mSrdId != null);
    }

    private void onRequestAgainButtonClicked() {
        // Without a listener the tap is only logged; the listener receives the ids as stored, with
        // null for any whose setter was never called.
        if (null != mActionListener) {
            mActionListener.onRequestAgainRequest(mProviderSourceName, mSrId, mSrdId, mSrName);
        } else {
            Log.d(this.getClass().getSimpleName(), "No ActionListener in RequestOptionsComponent");
        }
    }

    private void onReopenButtonClicked() {
        if (null != mActionListener) {
            mActionListener.onReopenRequest(mProviderSourceName, mSrId);
        } else {
            Log.d(this.getClass().getSimpleName(), "No ActionListener in RequestOptionsComponent");
        }
    }


}
