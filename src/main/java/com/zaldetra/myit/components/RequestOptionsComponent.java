/*
 * A timeline footer with three request actions: request again, cancel and reopen. Clicks are
 * routed by view id to handlers. These either pass the ids stored by the setters to an
 * OnRequestActionListener, or, for request again when the feed item has an external id, build a
 * Request and submit it through RequestActionsUtils. Callers set ids, status, feed data and
 * listener, then call updateButtons to fix visibility: cancel and request again are hidden, and
 * reopen is shown only for status 6000.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;

public class RequestOptionsComponent extends FrameLayout implements View.OnClickListener {
    /**
     * The status value for which the reopen button is shown.
     */
    public static final int REQUEST_STATUS_COMPLETE_CODE = 6000;

    private RequestFeedData mFeedData;

    private Button mRequestAgainButton;
    private ImageView mCancelButton;
    private Button mReopenButton;
    private OnRequestActionListener mRequestActionListener;

    private String mId;
    private String mOriginRequestId;
    private String mProviderSourceName;
    private String mSrdId;

    private Integer mStatus;

    public RequestOptionsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RequestOptionsComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public RequestOptionsComponent(Context context) {
        super(context);

        init(context);
    }

    /**
     * All three constructors end here; the three buttons must exist in the inflated layout, since
     * listeners are attached to them without null checks.
     */
    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.timeline_component_request_options_layout, this);

        mRequestAgainButton = (Button) findViewById(R.id.request_again_button);
        mCancelButton = (ImageView) findViewById(R.id.cancel_request_button);
        mReopenButton = (Button) findViewById(R.id.reopen_request_button);

        mRequestAgainButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mReopenButton.setOnClickListener(this);
    }

    public void setActionListener(OnRequestActionListener actionListener) {
        mRequestActionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id are ignored.
        switch (v.getId()) {
            case R.id.request_again_button:
                onRequestAgainButtonClicked();
                break;
            case R.id.cancel_request_button:
                onCancelButtonClicked();
                break;
            case R.id.reopen_request_button:
                onReopenButtonClicked();
                break;
        }
    }

    public void setStatusCode(Integer status) {
        mStatus = status;
    }


    private void setupCancelButton() {
        mCancelButton.setVisibility(GONE);
    }

    public void setupRequestAgainButton(boolean visible) {
        if (visible) {
            mRequestAgainButton.setVisibility(VISIBLE);
        } else {
            mRequestAgainButton.setVisibility(GONE);
        }

    }

    private void setupReopenButton() {
        // While no status has been set, reopen keeps the visibility it had when inflated.
        if (mReopenButton != null && mStatus != null) {

            // Comparing the boxed status with an int constant unboxes it, so values are compared,
            // not references.
            if (mStatus == REQUEST_STATUS_COMPLETE_CODE) {
                mReopenButton.setVisibility(VISIBLE);
            } else {
                mReopenButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Must run after setStatusCode, because reopen reads the status at call time; a later status
     * change shows only after another call.
     */
    public void updateButtons() {
        setupCancelButton();
        setupReopenButton();

        setupRequestAgainButton(false);
    }

    public void setFeedData(RequestFeedData feedData) {
        this.mFeedData = feedData;
    }

    private void onRequestAgainButtonClicked() {
        if (mRequestActionListener != null) {
            // Feed data must be set before this click, and a listener must be set even for this
            // branch, which does not use it.
            if(mFeedData.getExternalId()!=null) {

                // The view's context must be an AppCompatActivity for this cast.
                AppCompatActivity act = (AppCompatActivity) getContext();
                final Request request = new Request();
                request.setPreviousRequestId(mFeedData.getExternalId());
                request.setRequestedForLoginId(mFeedData.getRequestor());
                request.setQuantity((int)mFeedData.getQuantity());
                RequestActionsUtils.requestSbItem(request, act,true);

            } else {
                // Forwards the values from the setters; any that were never set are passed as
                // null.
                mRequestActionListener.onRequestAgainRequest(mProviderSourceName, mId, mSrdId, mOriginRequestId);
            }
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in RequestOptionsComponent");
        }
    }

    private void onCancelButtonClicked() {
        if (mRequestActionListener != null) {

            mRequestActionListener.onCancelRequest(mProviderSourceName, mId);
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in RequestOptionsComponent");
        }
    }

    private void onReopenButtonClicked() {
        if (mRequestActionListener != null) {
            mRequestActionListener.onReopenRequest(mProviderSourceName,mId);
        } else {
            Log.d(getClass().getSimpleName(), "No ActionListener in RequestOptionsComponent");
        }
    }

    public void setProviderSourceName(String providerSourceName) {
        mProviderSourceName = providerSourceName;
    }

    public void setFeedId(String id) {
        mId = id;
    }

    public void setRequestId(String originRequestId) {
        mOriginRequestId = originRequestId;
    }

    public void setSrdId(String srdId) {
        mSrdId = srdId;
    }

    /**
     * Implemented by the host to carry out the actions; each callback receives the provider source
     * name and the feed id.
     */
    public interface OnRequestActionListener {
        void onRequestAgainRequest(String providerSourceName, String id, String srdId, String originRequestId);

        void onCancelRequest(String providerSourceName, String id);

        void onReopenRequest(final String providerSourceName, final String id);
    }
}
