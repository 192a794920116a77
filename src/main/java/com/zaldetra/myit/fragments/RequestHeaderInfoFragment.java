/*
 * Fills the header of a service request or approval details screen from a ServiceRequestInfo and
 * from extras on the host activity's intent. The data arrives either as the "request_info"
 * argument read in onCreate or later through onRequestInfoUpdated. Views are bound in
 * onCreateView, and each time data and views are both present, validateAll repaints them in a
 * fixed order: title, icon and description, then the cost and id summary, bundle, status line, and
 * finally the status marker and date row. The shopping cart description is read only during that
 * repaint, so it must be set beforehand.
 */
package com.zaldetra.myit.fragments;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.datamodels.ServiceRequestInfo.DetailsType;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.util.RequestUtils;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.UrgencyPriorityUtils;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalStatus;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment representing service request details header info.
 */

public class RequestHeaderInfoFragment extends Fragment {

    /**
     * Used as the log tag in validateAll and as the name to look this fragment up by.
     */
    public static final String TAG = "RequestHeaderInfoFragment";

    private TextView mRequestTitleView;
    private ImageView mRequestIconView;
    private TextView mBaseDetailsView;
    private TextView mRequestStatusView;
    private TextView mRequestStatusReasonView;
    private TextView mStatusMarkerView;
    private TextView mRequestCreateDateView;
    private TextView mDescriptiontTitleView;
    private TextView mBundleView;
    private TextView mActingAsFullNameTextView;

    private TextView mMyStuffNameTextView;

    /**
     * Stays null until arguments or onRequestInfoUpdated supply a value; every validate method
     * except validateAll assumes it is non-null.
     */
    private ServiceRequestInfo mRequestInfo;

    private View mRequestUrgencyContainer;

    /**
     * Passed only to BaseDetailsBuilder in validateShortDetails. A value set after the last
     * repaint does not show until validateAll runs again.
     */
    private String mShoppingCartDescription;
    
    //==============================================================================================
    // Fragment's Lifecycle
    //==============================================================================================
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so mRequestInfo and the cart
        // description persist; onCreateView and onViewCreated still run again and rebind and
        // repaint the new views.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or null parcel keeps whatever mRequestInfo already holds rather than
            // clearing it.
            ServiceRequestInfo requestInfo = args.getParcelable("request_info");
            if (requestInfo != null) {
                mRequestInfo = requestInfo;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_request_details_header, container, false);

        mRequestTitleView = (TextView) rootView.findViewById(R.id.details_title_view);
        mMyStuffNameTextView = (TextView) rootView.findViewById(R.id.my_stuff_name);
        mDescriptiontTitleView = (TextView) rootView.findViewById(R.id.description);
        mStatusMarkerView = (TextView) rootView.findViewById(R.id.status_marker);
        mRequestIconView = (ImageView) rootView.findViewById(R.id.details_icon);
        mRequestStatusView = (TextView) rootView.findViewById(R.id.status_view);
        mRequestStatusReasonView = (TextView) rootView.findViewById(R.id.status_reason_view);
        mRequestUrgencyContainer = rootView.findViewById(R.id.urgency_container);
        mRequestCreateDateView = (TextView) rootView.findViewById(R.id.create_date_view);
        mBaseDetailsView = (TextView) rootView.findViewById(R.id.base_details_view);
        mBundleView = (TextView) rootView.findViewById(R.id.bundle_view);
        mActingAsFullNameTextView = (TextView) rootView.findViewById(R.id.acting_as_full_name_text_view);

        // Shows the generic form icon until updateRequestIcon replaces it with a downloaded image.
        mRequestIconView.setVisibility(View.VISIBLE);
        mRequestIconView.setImageResource(R.drawable.assistant_categorysrd_form);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Data can arrive before the view exists; this paints whatever onCreate or
        // onRequestInfoUpdated stored earlier.
        if (mRequestInfo!=null){
            validateAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //==============================================================================================
    // Public Methods
    //==============================================================================================

    public void onRequestInfoUpdated(ServiceRequestInfo requestInfo) {
        mRequestInfo = requestInfo;
        // When the fragment is not yet added, the new data is only stored, and onViewCreated
        // paints it later.
        if (isAdded()) {
            validateAll();
        }
    }

    private void validateAll(){

        if (mRequestInfo == null){
            return;
        }

        Log.d(TAG, "mRequestInfo = " + mRequestInfo);

        // validateStatus and validateUrgencyContainer both write to mStatusMarkerView. Because
        // validateUrgencyContainer runs last, its urgency text replaces the APPROVAL_DETAILS
        // priority text whenever its marker setup returns false.
        validateRequestInfo();
        validateShortDetails();
        validateBundle();
        validateStatus();
        validateUrgencyContainer();
    }

    private void validateBundle() {
        // A null bundle name leaves the view at the visibility the layout gives it.
        if (mRequestInfo.getBundleName() == null ) {
            return;
        }
        mBundleView.setVisibility(View.VISIBLE);
        Resources res = getResources();
        mBundleView.setText(String.format("%s: %s", res.getString(R.string.unified_catalog_in_bundle), mRequestInfo.getBundleName()));
    }

    private void validateStatus() {
        Spanned statusLine = null;
        // REQUEST and SB_REQUEST build the line from the status code; every other type, approvals
        // included, builds it from the approvers list and the acting-as user.
        if ((mRequestInfo.getDetailsType() == DetailsType.REQUEST) || (mRequestInfo.getDetailsType() == DetailsType.SB_REQUEST)) {
            Integer statusCode = mRequestInfo.getStatusCode();
            if (statusCode != null) {
                // An explicit approval status string takes precedence over the numeric code, and
                // its display text becomes the whole line.
                if (mRequestInfo.getApprovalStatus() != null) {
                    ApprovalStatus status = ApprovalStatus.getStatusByString(mRequestInfo.getApprovalStatus());
                    statusLine =  DetailsUtils.getRequestStatusLineByString(getActivity(), status.getDisplayValue(getActivity()));
                } else {
                    // Tablets get the longer variant that also lists the approvers.
                    if (ResourceHelper.isTablet(getActivity())) {
                        statusLine = DetailsUtils.getRequestStatusLineWithApprovers(statusCode, mRequestInfo.getApprovers(), getActivity());
                    } else {
                        statusLine = DetailsUtils.getRequestStatusLine(statusCode, getActivity());
                    }
                }
                mRequestStatusView.setVisibility(View.VISIBLE);

            } else {
                mRequestStatusView.setVisibility(View.GONE);
            }
        } else {
            if (ResourceHelper.isTablet(getActivity())) {
                statusLine = DetailsUtils.getApprovalStatusLineWithApprovers(mRequestInfo.getApprovers(), getActivity(), mRequestInfo.getActingAs());
            } else {
                statusLine = DetailsUtils.getApprovalStatusLine(mRequestInfo.getApprovers(), getActivity(), mRequestInfo.getActingAs());
            }
        }

        // A null or empty line hides the view even when it was made visible just above, so
        // visibility ends up depending only on the text.
        if (!TextUtils.isEmpty(statusLine)) {
            mRequestStatusView.setText(statusLine);
            mRequestStatusView.setVisibility(View.VISIBLE);
        } else {
            mRequestStatusView.setVisibility(View.GONE);
        }

        // The reason view is only ever made visible here, when the reason is non-empty.
        if (!TextUtils.isEmpty(mRequestInfo.getStatusReason())) {
            mRequestStatusReasonView.setText(mRequestInfo.getStatusReason());
            mRequestStatusReasonView.setVisibility(View.VISIBLE);
        }
        
        if (mStatusMarkerView != null) {
            // APPROVAL_DETAILS is expected to be a JSON array string; only the "priority" field of
            // its first object is used.
            String approvalDetails = getActivity().getIntent().getExtras().getString("APPROVAL_DETAILS");
            if (approvalDetails != null && approvalDetails.length()>0) {
                mStatusMarkerView.setVisibility(View.VISIBLE);
                
                try {
                    JSONArray detailsJsonArray = new JSONArray(approvalDetails);
                    RequestUtils.initUrgencyTextView(detailsJsonArray.getJSONObject(0).getString("priority"), mStatusMarkerView, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                mStatusMarkerView.setVisibility(View.GONE);
            }
        }
        
    }
    
    private void validateRequestInfo() {
        String requestTitle = mRequestInfo.getRequestTitle();
        // Only titles longer than 100 characters shrink to size 10. For example, a 101-character
        // title shrinks, while a 100-character one keeps the layout size.
        if (requestTitle != null && requestTitle.length() > 100) {
            mRequestTitleView.setTextSize(10.0f);
        }

        String myStuffName = getActivity().getIntent().getExtras().getString("MY_STUFF_NAME");
        if (myStuffName != null) {
            mMyStuffNameTextView.setText(myStuffName);
            mMyStuffNameTextView.setVisibility(View.VISIBLE);
        } else {
            mMyStuffNameTextView.setVisibility(View.GONE);
        }

        // The literal text "null" (in any case) is treated like a missing title and hides the
        // view.
        if (!TextUtils.isEmpty(requestTitle) && !requestTitle.equalsIgnoreCase("null")) {
            mRequestTitleView.setText(requestTitle);
            mRequestTitleView.setVisibility(View.VISIBLE);
        } else {
            mRequestTitleView.setVisibility(View.GONE);
        }

        updateRequestIcon(mRequestInfo, mRequestIconView);
        
        String description = mRequestInfo.getOrderDescription();
        
        // The intent extra is consulted only when the order description is null; an empty string
        // does not fall back and simply hides the view.
        if(description==null && ((getActivity().getIntent()!=null))){
        	description  = (String) getActivity().getIntent().getExtras().get("CART_DESCRIPTION");
        }

        if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
            mDescriptiontTitleView.setText(description);
            mDescriptiontTitleView.setVisibility(View.VISIBLE);
        } else {
            mDescriptiontTitleView.setVisibility(View.GONE);
        }
        ApprovalUtils.setActingAsLabelIfNeeded(mActingAsFullNameTextView, mRequestInfo.getActingAsFullName());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void validateUrgencyContainer() {
        boolean useUrgencyContainer = false;
   
        // Only REQUEST uses the status-code marker here; SB_REQUEST, unlike in validateStatus,
        // goes through the approval branch.
        if (mRequestInfo.getDetailsType() == DetailsType.REQUEST) {
            useUrgencyContainer = RequestUtils.setupRequestStatusMarker(mRequestInfo.getStatusCode(),
                    mStatusMarkerView);
        } else {
            useUrgencyContainer = ApprovalUtils.setupApprovalStatusMarker(
                    ApprovalUtils.getMyApproveStatus(mRequestInfo.getApprovers(), mRequestInfo.getActingAs()), mStatusMarkerView);
        }

        // When neither marker setup claims the marker view, it shows urgency instead, preferring
        // the approval urgency over the request urgency when both exist.
        if (!useUrgencyContainer) {
            mStatusMarkerView.setVisibility(View.VISIBLE);
            UrgencyPriorityUtils.setUrgencyTextView(
                    mRequestInfo.getApprovalUrgency() != null ?
                            mRequestInfo.getApprovalUrgency() : mRequestInfo.getUrgency(), mStatusMarkerView);
        }

        Long createDate = mRequestInfo.getSubmittedTime();
        // Zero counts as no submitted time. For example, submittedTime 0 with an approval time of
        // 1500 shows the approval date and sets useCreateDate true, so the container stays visible
        // even without a status marker.
        boolean useCreateDate = createDate != null && createDate != 0;
        if (useCreateDate) {
            mRequestCreateDateView.setText(DateUtil.getDateString(createDate));
            mRequestCreateDateView.setVisibility(View.VISIBLE);
        } else {
            if(mRequestInfo.getSubmittedAppovalTime() > 0){
                mRequestCreateDateView.setText(DateUtil.getDateString(mRequestInfo.getSubmittedAppovalTime()));
                mRequestCreateDateView.setVisibility(View.VISIBLE);
                useCreateDate = true;
            }
        }

        // Visibility depends on useCreateDate, which covers both the submitted time and the
        // approval-time fallback.
        mRequestUrgencyContainer.setVisibility(useUrgencyContainer || useCreateDate ? View.VISIBLE : View.GONE);
    }
    
    private void validateShortDetails() {
        // The request id shown is the display id when it is non-empty, otherwise the raw request
        // id. The item counts as SB when either the Sbe flag or the imported flag is set.
        String detailsText = new BaseDetailsBuilder(getActivity())
                .setCostValue(mRequestInfo.getCostValue())
                .setRecurringCost(mRequestInfo.getRecurringCostValue())
                .setCostSchedule(mRequestInfo.getCostSchedule())
                .setCostCurrencyCode(mRequestInfo.getCostCurrencyCode())
                .setCostFractionDigits(mRequestInfo.getCostFractionDigits())
                .setQuantity(mRequestInfo.getQuantity())
                .setTurnAroundTime(mRequestInfo.getTurnAroundTime())
                .setTurnAroundTimeUnits(mRequestInfo.getTurnAroundTimeUnits())
                .setRequestId(!TextUtils.isEmpty(mRequestInfo.getDisplayId())?mRequestInfo.getDisplayId():mRequestInfo.getRequestID())
                .setOrderId(mRequestInfo.getOrderId())
                .setStartDate(mRequestInfo.getSubmittedTime())
                .setExpectedDate(mRequestInfo.getExpectedCompletionTime())
                .setShoppingCartDescription(mShoppingCartDescription)
                .setFreeLabelText(mRequestInfo.getFreeLabelText())
                .setIsSB(mRequestInfo.isSbe() || mRequestInfo.sbImported())
                .build();
        // Empty summary text leaves the view at the visibility the layout gives it.
        if (!TextUtils.isEmpty(detailsText)) {
            mBaseDetailsView.setText(detailsText);
            mBaseDetailsView.setVisibility(View.VISIBLE);
        }
    }

    
    //==============================================================================================
    // Private Methods
    //==============================================================================================
    
    private void updateRequestIcon(ServiceRequestInfo requestInfo, ImageView requestIconView) {
        // An explicit image URL wins. Otherwise the icon depends on the details type, and a null
        // type or any type other than REQUEST or APPROVAL keeps the default form icon.
        String imageUrl = requestInfo.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            iconByURL(imageUrl, requestIconView);
        } else {
            DetailsType detailsType = requestInfo.getDetailsType();
            if(detailsType==null){
                return;
            }

            switch (detailsType) {
            case REQUEST:
                srdIconById(requestInfo, requestIconView);
                break;
            case APPROVAL:
                approvalIcon(requestInfo, requestIconView);
                break;
        }
        }
    }

    private void approvalIcon(ServiceRequestInfo requestInfo, ImageView detailsIcon) {
        String applicationStr = requestInfo.getApplication();
        ApprovalApplication application = ApprovalApplication.valueOfSafe(applicationStr);
        // Approvals for service requests or ssm cases show the request's own SRD image. Any other
        // application value gets the change-details icon, including whatever valueOfSafe returns
        // for an unrecognised string.
        if(application == ApprovalApplication.service_request || application == ApprovalApplication.ssm_case){
            srdIconById(requestInfo, detailsIcon);
        } else {
            ApprovalUtils.initIconView(ApprovalApplication.change_details, detailsIcon);
        }
    }
    
    private void srdIconById(ServiceRequestInfo requestInfo, ImageView detailsIcon) {
        String srdId = requestInfo.getSrdID();
        // An empty SRD id leaves the current icon in place, because no URL can be built.
        if (!TextUtils.isEmpty(srdId)) {
            String url = DetailsUtils.buildRequestImageUrl(requestInfo);
            iconByURL(url, detailsIcon);
        }        
    }

    private void iconByURL(String url, ImageView detailsIcon) {
        // The same form drawable serves both as the placeholder while loading and as the image
        // shown when the load fails, so a failed download looks identical to the default icon.
        MyitApplication.getInstance().getImageDownloader()
                .load(url, detailsIcon, R.drawable.assistant_categorysrd_form, R.drawable.assistant_categorysrd_form);    
    }

    /**
     * Must be called before the next validateAll to take effect; it does not trigger a repaint
     * itself.
     */
    public void setShoppingCartDescription(String shoppingCartDescription) {
        mShoppingCartDescription = shoppingCartDescription;
    }
}
