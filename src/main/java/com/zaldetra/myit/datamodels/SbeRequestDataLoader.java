/*
 * Loads one service broker request through the DataProvider in two asynchronous steps: the request
 * itself, then the profile of the person it was requested for. A single ServiceRequestInfo created
 * in the constructor is filled in place and handed to the listener at each stage, so every
 * callback receives the same growing object. The approval-feed constructor fills approval fields
 * before any load starts. Listener calls are null-checked, so a listener set after a callback
 * fires misses that callback.
 */
package com.zaldetra.myit.datamodels;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.servicebroker.ServiceBrokerRequestAnswer;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.requestdetails.ServiceBrokerRequest;
import com.zaldetra.myit.vo.ApprovalFeedDataVO;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.ApproverVO;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model loader to load a SB request.
 */
public class SbeRequestDataLoader implements DataLoader {

    private Context mContext;
    /**
     * Created once per loader and reused by every load, so later loads overwrite fields of the
     * same instance.
     */
    private final ServiceRequestInfo mRequestInfo;
    private BaseDataLoader.OnDataLoadListener mListener;
    private DataProvider mDataProvider;

    public SbeRequestDataLoader(Context context) {
        mContext = context;
        mRequestInfo = new ServiceRequestInfo();
        mRequestInfo.setDetailsType(ServiceRequestInfo.DetailsType.SB_REQUEST);
        mDataProvider = DataProviderFactory.create();
    }

    /**
     * With a null feed item the loader stays a plain broker-request loader with no approval data.
     */
    public SbeRequestDataLoader(Context context, ApprovalFeedDataVO approvalFeedDataVO){
        this(context);
        if (approvalFeedDataVO == null) {
            return;
        }

        if (approvalFeedDataVO.getApprovalDetails() != null) {
            ApprovalDetails apprDetails = approvalFeedDataVO.getApprovalDetails();
            if (apprDetails.getSignature() != null && apprDetails.getSignature().getApprovers() != null){
                List<Approver> approvers = new ArrayList<>();
                for(ApproverVO approver: apprDetails.getSignature().getApprovers()){
                    // Every approver is given the same status, taken from the ordinal of the
                    // overall approval status, and the three trailing numeric arguments are fixed
                    // at zero.
                    Approver approverData = new Approver(approver.getLoginId(),
                            approver.getFullName(),
                            ApprovalStatus.getStatusByString(apprDetails.getStatus()).ordinal(),
                            0, 0, 0);
                    approvers.add(approverData);
                }
                // The count comes from the raw approver array length, matching the number of
                // Approver entries built above.
                mRequestInfo.setApproversCount(apprDetails.getSignature().getApprovers().length);
                mRequestInfo.setApprovers(approvers);
            }
            mRequestInfo.setApprovalStatus(approvalFeedDataVO.getStatus());
            mRequestInfo.setApprovalUrgency(apprDetails.getPriority());
        }
        // processing of fields required for approval
        String approvalId = approvalFeedDataVO.getApprovalId() == null
                ? approvalFeedDataVO.getId() : approvalFeedDataVO.getApprovalId();
        // When the feed item has no explicit approval id, the feed item's own id is used instead.
        mRequestInfo.setApprovalId(approvalId);
        mRequestInfo.setActingAs(approvalFeedDataVO.getActingAs());
        mRequestInfo.setActingAsFullName(approvalFeedDataVO.getActingAsFullName());
        mRequestInfo.setRejectRequiresJustification(approvalFeedDataVO.isRejectRequiresJustification());
        mRequestInfo.setPasswordRequired(approvalFeedDataVO.isPasswordRequired());
    }

    @Override
    public void setDataLoadListener(BaseDataLoader.OnDataLoadListener listener) {
        mListener = listener;
    }

    /**
     * By contract, implementation doesn't ensure for valid info object.
     *
     * @return SRD data model or null.
     */
    @Nullable
    @Override
    public ServiceRequestInfo getInfo() {
        // Always returns the same instance, whose fields are complete only after the load
        // callbacks have run.
        return mRequestInfo;
    }

    /**
     * Loads the model treating the detail id as the request id.
     */
    @Override
    public void loadModelByDetailId(String srdId, String detailId) {
        // The srd id is dropped and the detail id is treated as the broker request id.
        loadModelByRequestId(null, detailId);
    }

    @Override
    public void loadModelByRequestId(String srdId, String requestId) {
        // The id is stored before the asynchronous call so it is already present on the model
        // while the fetch is pending.
        mRequestInfo.setId(requestId);
        mDataProvider.sbRequestById(new DataListener<ServiceBrokerRequestResponse>() {
            @Override
            public void onSuccess(ServiceBrokerRequestResponse response) {
                // Only the first request in the response is used; an empty list makes get(0)
                // throw, per the List contract.
                final ServiceBrokerRequest request = response.getRequests().get(0);
                SbeDataBinder.bind(request, mRequestInfo);

                // The list starts with the cost pairs, if any, and the answers are appended after
                // them in response order.
                List<MoreDetailsPair> moreDetails = BaseDataLoader.getMoreDetailPairsWithCostIfExists(mContext, mRequestInfo);
                if (response.getAnswers().size() > 0) {
                    for (ServiceBrokerRequestAnswer answer : response.getAnswers()) {
                        // Attachment-type answers also carry both their display values and raw
                        // values, so the attachment can be opened later.
                        if (answer.getFormat() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_ATTACHMENT) {
                            // Html.fromHtml strips markup so the question label is plain text.
                            MoreDetailsPair attachmentDetail = new MoreDetailsPair(Html.fromHtml(answer.getQuestionText()).toString(), answer.getDisplayValue());
                            attachmentDetail.setAttachmentAnswer(new AttachmentAnswer(answer.getDisplayValues(), answer.getValues()));
                            moreDetails.add(attachmentDetail);
                        } else {
                            moreDetails.add(new MoreDetailsPair(Html.fromHtml(answer.getQuestionText()).toString(), answer.getDisplayValue()));
                        }
                    }
                }

                mRequestInfo.setMoreDetailPairs(moreDetails);
                mRequestInfo.setActivityLogs(response.getActivityLogs());

                // The attachment count is updated only when the response includes an attachments
                // list; otherwise the previous count stays.
                if (response.getAttachments() != null) {
                    mRequestInfo.setAttachmentsCount(response.getAttachments().size());
                }

                if (mListener != null) {
                    // The request and its activity logs are reported in this order, both with the
                    // same model object.
                    mListener.onServiceRequestLoaded(mRequestInfo);
                    mListener.onActivityLogsLoaded(mRequestInfo);
                }

                // The profile lookup starts only after a successful request load. A failure in
                // that lookup also calls onLoadFailed, so a listener can see
                // onServiceRequestLoaded followed by onLoadFailed.
                fetchRequestForProfile(request);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
            }
        }, requestId);
    }

    /**
     * Fetches  and redirect to social service to fetch profile of requested for.
     *
     * @param serviceBrokerRequest Service Broker data to fetch user name from.
     */
    private void fetchRequestForProfile(ServiceBrokerRequest serviceBrokerRequest) {
        // The profile is looked up as a people item by the requested-for login id, and the result
        // is stored as the requester profile.
        mDataProvider.profile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO response) {
                mRequestInfo.setRequesterProfile(response);
                if (mListener != null) {
                    mListener.onRequestedForProfileLoaded(mRequestInfo);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
            }
        }, serviceBrokerRequest.getRequestedForLoginId(), SocialItemType.PEOPLE);
    }
}
