/*
 * Loads one approval and the request behind it into the shared mRequestInfo for display.
 * loadModelByDetailId records the ids, fetches the approval asynchronously, and handleApproval
 * picks a handler from the approval's application type. Each handler copies feed fields into
 * mRequestInfo and notifies mDataLoadedListener in stages. For service and change approvals,
 * fetchRequestInfo then makes a second fetch by source id to add request details, activity logs
 * and more-details pairs. Every step writes into the same mRequestInfo, so later callbacks see
 * fields set by earlier ones; fetch errors and missing detail blocks end in onLoadFailed.
 */
package com.zaldetra.myit.datamodels;

import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ActivityFeedApproval;
import com.zaldetra.myit.data.model.ActivityLog;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.ApproverListUtil;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ChangeDetailsVO;
import com.zaldetra.myit.vo.ServiceRequestDetailsVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Results reach the UI only through mDataLoadedListener callbacks, which can fire several times
 * for one load as more fields of mRequestInfo are filled in.
 */
public class ApprovalDataLoader extends BaseDataLoader {

    /**
     * Every fetch in this class, for the approval, the service request or the change, goes through
     * the provider created here.
     */
    public ApprovalDataLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
        mDataProvider = DataProviderFactory.create();
    }

    /**
     * Calling this always throws UnsupportedOperationException, so callers have to start a load
     * with loadModelByDetailId.
     */
    @Override
    public void loadModelByRequestId(String providerSourceName, String requestId) {
        //not implemented yet
        throw new UnsupportedOperationException();
    }

    /**
     * Entry point for a load: the detail type, id and provider source are set before the fetch
     * starts, so they are already on mRequestInfo when the async callbacks run.
     */
    @Override
    public void loadModelByDetailId(String providerSourceName, String detailId) {
        mRequestInfo.setDetailsType(ServiceRequestInfo.DetailsType.APPROVAL);
        mRequestInfo.setDetailsId(detailId);
        mRequestInfo.setProviderSourceName(providerSourceName);
        fetchApprovalDetailsByDetailId(providerSourceName, detailId);
    }

    private void parseComments(CommentVO[] comments) {
    }

    /**
     * Runs on the approval fetch's success. It copies the fields common to all application types,
     * dispatches to the type's handler, and then starts the second fetch for the underlying
     * request.
     */
    private void handleApproval(String providerSourceName, ApprovalData approval) {
        ActivityFeedApproval apvl = approval.getFeedData();
        mRequestInfo.setApplication(apvl.getApplication());
        mRequestInfo.setRejectRequiresJustification(apvl.getRejectRequiresJustification());
        mRequestInfo.setPasswordRequired(apvl.isPasswordRequired());
        mRequestInfo.setExternalSource(apvl.getExternalSource());

        // Starts as unknown so that a failed parse below leaves a value that the switch sends to
        // the default branch.
        ApprovalApplication application = ApprovalApplication.unknown;
        // valueOf throws NullPointerException for a null name and IllegalArgumentException for a
        // name that matches no constant; both are caught, so a bad application value ends in
        // onLoadFailed rather than a crash.
        try {
            application = ApprovalApplication.valueOf(mRequestInfo.getApplication());
        } catch (IllegalArgumentException | NullPointerException e) {
            // corresponding JSON field has unexpected value
            Log.e("ApprovalDataLoader", "Illegal Value in JSON for ApprovalTable.COLUMN_APPLICATION", e);
            // Writes the normalised name back so that later readers of getApplication see the same
            // value the switch used.
            mRequestInfo.setApplication(ApprovalApplication.unknown.toString());
        }

        switch (application) {

            case service_request:
            case sbe_request:
                handleServiceRequest(approval);
                // The handler has already reported onLoadFailed when the details block is null;
                // returning here keeps fetchRequestInfo from starting a second fetch for a request
                // that has no details.
                if (apvl.getServiceRequestDetails() == null) {
                    return;
                }
                break;
            case change:
                handleChangeRequest(approval);
                if (apvl.getChangeDetails() == null) {
                    return;
                }
                break;
            // After this case the code still reaches fetchRequestInfo, but that method has no
            // ssm_case branch, so no second fetch is made for these approvals.
            case ssm_case: {
                handleSSMCase(approval);
                break;
            }
            default:
                mDataLoadedListener.onLoadFailed();
                return;

        }

        // The approval's source id is the request id for the second fetch. handleChangeRequest
        // also stores it as the request id on mRequestInfo.
        fetchRequestInfo(providerSourceName, apvl.getSourceId(), application);
    }

    /**
     * Same mapping as handleServiceRequest, with these differences: the title comes from the
     * approval summary, and submission time goes to the approval-specific setter. It sets no
     * last-updated time or image, and onServiceRequestLoaded is not called.
     */
    private void handleSSMCase(ApprovalData request) {
        ActivityFeedApproval approval = request.getFeedData();
        List<ApprovalDetails> details = approval.getApprovalDetails();
        ServiceRequestDetailsVO srDetails = approval.getServiceRequestDetails();
        // Without the service request details block nothing can be shown, so the load is reported
        // as failed and no listener gets partial data.
        if (srDetails == null) {
            mDataLoadedListener.onLoadFailed();
            return;
        }
        mRequestInfo.setProviderSourceName(srDetails.getProviderSourceName());
        mRequestInfo.setRecurringCostValue(approval.getRecurringCostValue());
        mRequestInfo.setCostSchedule(approval.getCostSchedule());

        mRequestInfo.setApprovalId(approval.getApprovalId());
        mRequestInfo.setActingAs(approval.getActingAs());
        mRequestInfo.setActingAsFullName(approval.getActingAsFullName());

        mRequestInfo.setOrderId(approval.getOrderId());
        // The order description from the service request details wins; the approval's own
        // description is used only when that one is null, so an empty string from the details is
        // still kept.
        if (approval.getServiceRequestDetails() != null && approval.getServiceRequestDetails().getOrderDesc() != null) {
            mRequestInfo.setOrderDescription(approval.getServiceRequestDetails().getOrderDesc());
        } else {
            mRequestInfo.setOrderDescription(approval.getOrderDesc());
        }

        mRequestInfo.setSrdID(srDetails.getSrdId());
        mRequestInfo.setId(srDetails.getFeedId());
        mRequestInfo.setRequestID(srDetails.getRequestId());
        mRequestInfo.setRequestTitle(approval.getSummary());
        mRequestInfo.setDisplayId(srDetails.getDisplayId());
        mRequestInfo.setDetailStatusName(srDetails.getStatusName());

        String requestedFor = approval.getRequestor();
        mRequestInfo.setRequestedForLogin(requestedFor);

        mRequestInfo.setQuantity(srDetails.getQuantity());
        mRequestInfo.setUrgency(ApprovalUtils.getApprovalUrgency(details));

        mRequestInfo.setCostValue(srDetails.getCostValue());
        mRequestInfo.setCostCurrencyCode(srDetails.getCostCurrencyCode());
        mRequestInfo.setCostFractionDigits(srDetails.getCostFractionDigits());

        mRequestInfo.setRequestDescription(srDetails.getDescription());

        // The feed times are in seconds and the model expects milliseconds. The long literal keeps
        // the product in long arithmetic: 1700000000 s becomes 1700000000000 ms, and no int
        // overflow occurs.
        mRequestInfo.setmSubmittedTimeApproval(approval.getCreateDate() * 1000L); // convert s to ms
        mRequestInfo.setExpectedCompletionTime(approval.getDueSoonDate() * 1000L); // convert s to ms
        mRequestInfo.setStatusCode(srDetails.getStatus());
        long turnAroundTime = srDetails.getTurnaroundTime();
        int turnAroundTimeUnits = srDetails.getTurnaroundTimeUnits();
        mRequestInfo.setTurnAroundTime(turnAroundTime);
        mRequestInfo.setTurnAroundTimeUnits(turnAroundTimeUnits);
        // The raw turnaround value and units are stored for later use, and a display string is
        // built from them and the app resources.
        mRequestInfo.setTurnAroundTimeToDisplay(
                ApprovalUtils.prepareTurnaroundTimeToDisplay(turnAroundTime, turnAroundTimeUnits, mContext.getResources())
        );

        mRequestInfo.setCommentsCount(request.getCommentCount());
        mRequestInfo.setAttachmentsCount(request.getAttachmentCount());
        mRequestInfo.setComments(request.getComments());
        parseComments(request.getComments());
        mRequestInfo.setFreeLabelText(approval.getFreeLabelText());
        mRequestInfo.setExternalSource(approval.getExternalSource());

        // Statuses are compared in upper case. When the approval has no status, the first approval
        // detail's status is used instead: an empty status with a first detail of "pending" gives
        // "PENDING".
        String approvalStatus = approval.getStatus().toUpperCase();

        if (TextUtils.isEmpty(approvalStatus) && details.size() > 0) {
            approvalStatus = details.get(0).getStatus().toUpperCase();
        }
        mRequestInfo.setApprovalStatus(approvalStatus);
        // The approvers are built from the same approval detail list used for urgency above, and
        // the approver count is derived from that list.
        List<Approver> approvers = ApproverListUtil.getApprovers(details);
        mRequestInfo.setApprovers(approvers);

        // Builds the more-details pairs from the fields set so far, so it must come after the cost
        // and status setters above.
        prepareMoreDetailsPairsForServiceRequest();

        mRequestInfo.setApproversCount(calculateApproversCount(approvers));

        // Approvers are announced before the final approval callback, so a listener that redraws
        // on onApprovalLoaded already has the approver list.
        mDataLoadedListener.onApproversLoaded(mRequestInfo);
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);
    }

    /**
     * Shared by the service-request and SSM paths: it builds the pairs, including cost when
     * present, from mRequestInfo and notifies the listener straight away.
     */
    private void prepareMoreDetailsPairsForServiceRequest() {
        mRequestInfo.setMoreDetailPairs(BaseDataLoader.getMoreDetailPairsWithCostIfExists(mContext, mRequestInfo));
        mDataLoadedListener.onMoreDetailsDataLoaded(mRequestInfo);
    }

    /**
     * Copies a service or SBE request approval into mRequestInfo. fetchRequestInfo later refines
     * it with the full service request fetched by id.
     */
    private void handleServiceRequest(ApprovalData request) {
        ActivityFeedApproval approval = request.getFeedData();
        List<ApprovalDetails> details = approval.getApprovalDetails();
        ServiceRequestDetailsVO srDetails = approval.getServiceRequestDetails();
        if (srDetails == null) {
            mDataLoadedListener.onLoadFailed();
            return;
        }
        mRequestInfo.setProviderSourceName(srDetails.getProviderSourceName());
        mRequestInfo.setRecurringCostValue(approval.getRecurringCostValue());
        mRequestInfo.setCostSchedule(approval.getCostSchedule());

        mRequestInfo.setApprovalId(approval.getApprovalId());
        mRequestInfo.setActingAs(approval.getActingAs());
        mRequestInfo.setActingAsFullName(approval.getActingAsFullName());

        mRequestInfo.setOrderId(approval.getOrderId());
        if (approval.getServiceRequestDetails() != null && approval.getServiceRequestDetails().getOrderDesc() != null) {
            mRequestInfo.setOrderDescription(approval.getServiceRequestDetails().getOrderDesc());
        } else {
            mRequestInfo.setOrderDescription(approval.getOrderDesc());
        }

        mRequestInfo.setSrdID(srDetails.getSrdId());
        mRequestInfo.setId(srDetails.getFeedId());
        mRequestInfo.setRequestID(srDetails.getRequestId());
        // Unlike the SSM path, the title here comes from the service request details, not from the
        // approval summary.
        mRequestInfo.setRequestTitle(srDetails.getTitle());
        mRequestInfo.setDisplayId(srDetails.getDisplayId());
        mRequestInfo.setDetailStatusName(srDetails.getStatusName());

        String requestedFor = approval.getRequestor();
        mRequestInfo.setRequestedForLogin(requestedFor);

        mRequestInfo.setQuantity(srDetails.getQuantity());
        mRequestInfo.setUrgency(ApprovalUtils.getApprovalUrgency(details));

        mRequestInfo.setCostValue(srDetails.getCostValue());
        mRequestInfo.setCostCurrencyCode(srDetails.getCostCurrencyCode());
        mRequestInfo.setCostFractionDigits(srDetails.getCostFractionDigits());

        mRequestInfo.setRequestDescription(srDetails.getDescription());

        // All three timestamps come in seconds and are scaled to milliseconds in long arithmetic.
        mRequestInfo.setSubmittedTime(approval.getCreateDate() * 1000L); // convert s to ms
        mRequestInfo.setLastUpdatedTime(approval.getModifiedDate() * 1000L); // convert s to ms
        mRequestInfo.setExpectedCompletionTime(approval.getDueSoonDate() * 1000L); // convert s to ms
        mRequestInfo.setStatusCode(srDetails.getStatus());
        mRequestInfo.setImageUrl(approval.getImageUrl());
        long turnAroundTime = srDetails.getTurnaroundTime();
        int turnAroundTimeUnits = srDetails.getTurnaroundTimeUnits();
        mRequestInfo.setTurnAroundTime(turnAroundTime);
        mRequestInfo.setTurnAroundTimeUnits(turnAroundTimeUnits);
        mRequestInfo.setTurnAroundTimeToDisplay(
                ApprovalUtils.prepareTurnaroundTimeToDisplay(turnAroundTime, turnAroundTimeUnits, mContext.getResources())
        );

        mRequestInfo.setCommentsCount(request.getCommentCount());
        mRequestInfo.setAttachmentsCount(request.getAttachmentCount());
        mRequestInfo.setComments(request.getComments());
        parseComments(request.getComments());
        // The listener first gets the approval with its basic fields and comment counts. It is
        // notified again below once the status, approvers and more-details pairs are set.
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);
        mDataLoadedListener.onServiceRequestLoaded(mRequestInfo);

        mRequestInfo.setFreeLabelText(approval.getFreeLabelText());
        mRequestInfo.setExternalSource(approval.getExternalSource());

        // Same status fallback as the SSM path: an empty approval status takes the first detail's
        // status, in upper case.
        String approvalStatus = approval.getStatus().toUpperCase();

        if (TextUtils.isEmpty(approvalStatus) && details.size() > 0) {
            approvalStatus = details.get(0).getStatus().toUpperCase();
        }
        mRequestInfo.setApprovalStatus(approvalStatus);
        List<Approver> approvers = ApproverListUtil.getApprovers(details);
        mRequestInfo.setApprovers(approvers);

        prepareMoreDetailsPairsForServiceRequest();

        mRequestInfo.setApproversCount(calculateApproversCount(approvers));

        mDataLoadedListener.onApproversLoaded(mRequestInfo);
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);
    }

    /**
     * Maps a change approval into mRequestInfo. The fuller ChangeRequest fetched later adds the
     * customer, schedule and activity logs.
     */
    private void handleChangeRequest(ApprovalData request) {
        ActivityFeedApproval approval = request.getFeedData();
        List<ApprovalDetails> details = approval.getApprovalDetails();
        ChangeDetailsVO changeDetails = approval.getChangeDetails();
        if (changeDetails == null) {
            mDataLoadedListener.onLoadFailed();
            return;
        }

        mRequestInfo.setOrderId(approval.getOrderId());

        // The source id doubles as the request id; handleApproval passes the same value to
        // fetchRequestInfo.
        mRequestInfo.setRequestID(approval.getSourceId());
        mRequestInfo.setRequestTitle(approval.getSummary());
        mRequestInfo.setUrgency(ApprovalUtils.getApprovalUrgency(details));

        mRequestInfo.setRequestDescription(changeDetails.getDescription());

        mRequestInfo.setSubmittedTime(approval.getCreateDate() * 1000L); // convert s to ms
        mRequestInfo.setLastUpdatedTime(approval.getModifiedDate() * 1000L); // convert s to ms
        mRequestInfo.setExpectedCompletionTime(approval.getDueSoonDate() * 1000L); // convert s to ms
        mRequestInfo.setStatusCode(changeDetails.getStatusCode());

        // Change approvals carry no turnaround time, so the display string is built from a zero
        // value and zero units.
        mRequestInfo.setTurnAroundTimeToDisplay(
                ApprovalUtils.prepareTurnaroundTimeToDisplay(0, 0, mContext.getResources())
        );

        mRequestInfo.setCommentsCount(request.getCommentCount());
        mRequestInfo.setAttachmentsCount(request.getAttachmentCount());
        mRequestInfo.setComments(request.getComments());
        parseComments(request.getComments());

        // These callbacks fire before the approvers are known; the approval callback fires again
        // after them below.
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);
        mDataLoadedListener.onServiceRequestLoaded(mRequestInfo);

        // approvers
        List<Approver> approvers = ApproverListUtil.getApprovers(details);
        // The approval status is taken from the first approver, in upper case. With an empty
        // approver list no status is set here.
        if (approvers.size() > 0) {
            String status = approvers.get(0).getStatus().toString().toUpperCase();
            mRequestInfo.setApprovalStatus(status);
        }
        mRequestInfo.setApprovalId(approval.getApprovalId());
        mRequestInfo.setActingAs(approval.getActingAs());
        mRequestInfo.setActingAsFullName(approval.getActingAsFullName());
        mRequestInfo.setApprovers(approvers);
        mRequestInfo.setApproversCount(ApprovalUtils.calculateApproversCount(approvers));
        mDataLoadedListener.onApproversLoaded(mRequestInfo);
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);

        // requested for
        mDataLoadedListener.onRequestedForProfileLoaded(mRequestInfo);
    }

    /**
     * Replaces the shared state object, so the handlers and callbacks that follow write into the
     * object given here.
     */
    public void setRequestInfo(ServiceRequestInfo requestInfo) {
        mRequestInfo = requestInfo;
    }

    /**
     * Handles the full change request from the second fetch. It adds activity logs, customer
     * details and schedule dates to the mRequestInfo that the change approval has already filled
     * in.
     */
    private void handleChangeRequest(ChangeRequest request) {
        List<ActivityLog> activityLogs = request.getActivityLogs();
        // Counts are taken before sorting. The counts do not depend on order, but the logs must be
        // sorted before they are converted.
        calculateActivityLogsCount(activityLogs);

        // sort them by submitTime
        Collections.sort(activityLogs, (activityLog, activityLog1) ->
                Long.compare(activityLog.getSubmitDate(), activityLog1.getSubmitDate()));

        // The logs were sorted oldest first by submit date just above, so the converted logs and
        // attachments follow that order. Long.compare avoids the overflow that subtracting two
        // long dates could cause.
        mRequestInfo.setActivityLogs(ActivityLogConverter.toServiceRequestLogs(activityLogs));
        mRequestInfo.setActivityLogAttachments(ActivityLogConverter.toServiceRequestAttachments(activityLogs));

        //figure out requestedForLogin
        String requestedForLogin = request.getCustomerLoginId();
        // The customer login doubles as the requested-for login and also drives the profile loader
        // below.
        mRequestInfo.setRequestedForLogin(requestedForLogin);

        mRequestInfo.setRequestedForFullName(request.getCustomerFullName());
        mRequestInfo.setRequestedByFullName(request.getRequesterFullName());
        mRequestInfo.setRequestedForEMail(request.getCustomerEmail());
        mRequestInfo.setRequestedForPhone(request.getCustomerPhone());
        mRequestInfo.setScheduledStartDate(request.getScheduledStartDate());
        mRequestInfo.setScheduledEndDate(request.getScheduledEndDate());
        // The request status overwrites the code set from the change approval details. It must be
        // set before prepareMoreDetailsPairsForChangeRequest, which reads it for the status pair.
        mRequestInfo.setStatusCode(request.getRequestStatus());

        // The service request and activity log callbacks fire before the more-details pairs exist;
        // those arrive through onMoreDetailsDataLoaded at the end of this method.
        mDataLoadedListener.onServiceRequestLoaded(mRequestInfo);
        mDataLoadedListener.onActivityLogsLoaded(mRequestInfo);

        // load Requested For Data
        initRequestedForProfileLoader(requestedForLogin);

        prepareMoreDetailsPairsForChangeRequest(request, mContext.getResources());
    }

    /**
     * Calculate comments and attachments count for activity logs
     * @param activityLogs list of activity logs
     */
    private void calculateActivityLogsCount(List<ActivityLog> activityLogs) {
        int commentsCount = 0;
        int attachmentsCount = 0;
        // A log counts as a comment only when its notes are non-empty, while every attachment on
        // every log is counted. For example, logs with notes "a", "" and null, holding 2, 0 and 1
        // attachments, give 1 comment and 3 attachments.
        for (ActivityLog log : activityLogs) {
            if (!TextUtils.isEmpty(log.getNotes())) {
                commentsCount++;
            }
            if (log.getAttachments() != null) {
                attachmentsCount += log.getAttachments().size();
            }
        }
        mRequestInfo.setCommentsCount(commentsCount);
        mRequestInfo.setAttachmentsCount(attachmentsCount);
    }

    /**
     * Maps a numeric code to an entry of a string-array resource and yields an empty string for
     * codes outside it. With a three-entry array, 2 gives the third entry, while -1 or 3 give "".
     */
    private String toText(int value, int arrayId) {
        String[] strings = mContext.getResources().getStringArray(arrayId);
        return value >= 0 && value < strings.length ? strings[value] : "";
    }

    /**
     * Builds the label/value rows shown for a change. Status, urgency, class, type, impact and
     * risk level are always added. Each other row is added only when its value is non-empty or,
     * for times, neither null nor zero.
     */
    private void prepareMoreDetailsPairsForChangeRequest(ChangeRequest request, Resources resources) {
        List<MoreDetailsPair> list = new ArrayList<>();
        // The status code comes from mRequestInfo, which handleChangeRequest set from the fetched
        // request just before calling this.
        list.add(new MoreDetailsPair(resources.getString(R.string.status_colon), toText(mRequestInfo.getStatusCode(), R.array.change_status_array)));
        // The submitted time here was set from the change approval's create date in milliseconds.
        // A zero time is treated like a missing one and no row is added.
        if (mRequestInfo.getSubmittedTime() != null && mRequestInfo.getSubmittedTime() != 0)
            list.add(new MoreDetailsPair(resources.getString(R.string.submitted_colon), submittedFormatter.format(mRequestInfo.getSubmittedTime())));
        if (!TextUtils.isEmpty(mRequestInfo.getRequestedByFullName()))
            list.add(new MoreDetailsPair(resources.getString(R.string.requested_by_colon), mRequestInfo.getRequestedByFullName()));
        if (!TextUtils.isEmpty(mRequestInfo.getRequestedForFullName()))
            list.add(new MoreDetailsPair(resources.getString(R.string.requested_for_colon), mRequestInfo.getRequestedForFullName()));
        if (!TextUtils.isEmpty(mRequestInfo.getRequestedForPhone()))
            list.add(new MoreDetailsPair(resources.getString(R.string.requested_for_phone_label), mRequestInfo.getRequestedForPhone()));
        if (!TextUtils.isEmpty(mRequestInfo.getRequestedForEMail()))
            list.add(new MoreDetailsPair(resources.getString(R.string.requested_for_email_label), mRequestInfo.getRequestedForEMail()));
        // The urgency, impact and risk rows use the ApprovalUtils mapping with the resources
        // passed in, not this class's toText.
        list.add(new MoreDetailsPair(resources.getString(R.string.urgency_colon), ApprovalUtils.toText(request.getUrgency(), R.array.change_urgency_array, resources)));
        list.add(new MoreDetailsPair(resources.getString(R.string.class_colon), request.getChangeClassValue()));
        list.add(new MoreDetailsPair(resources.getString(R.string.type_colon), request.getChangeTypeValue()));
        list.add(new MoreDetailsPair(resources.getString(R.string.impact_colon), ApprovalUtils.toText(request.getImpact(), R.array.change_impact_array, resources)));
        // Scheduled dates stored as zero are skipped in the same way as null ones.
        if (mRequestInfo.getScheduledStartDate() != null && mRequestInfo.getScheduledStartDate() != 0)
            list.add(new MoreDetailsPair(resources.getString(R.string.change_scheduled_start_date_colon), submittedFormatter.format(mRequestInfo.getScheduledStartDate())));
        if (mRequestInfo.getScheduledEndDate() != null && mRequestInfo.getScheduledEndDate() != 0)
            list.add(new MoreDetailsPair(resources.getString(R.string.change_scheduled_end_date_colon), submittedFormatter.format(mRequestInfo.getScheduledEndDate())));
        if (!TextUtils.isEmpty(request.getService()))
            list.add(new MoreDetailsPair(resources.getString(R.string.change_service_colon), request.getService()));

        if(!TextUtils.isEmpty(request.getChangeCoordinator()))
            list.add(new MoreDetailsPair(resources.getString(R.string.change_manager_colon), request.getChangeCoordinator()));
        list.add(new MoreDetailsPair(resources.getString(R.string.risk_level_colon), ApprovalUtils.toText(request.getRiskLevel(), R.array.risk_level_array, resources)));
        if (!TextUtils.isEmpty(request.getCisInvolved()))
            list.add(new MoreDetailsPair(resources.getString(R.string.ci_involved_colon), request.getCisInvolved()));

        // The list replaces any pairs set earlier, and the listener is told only once the whole
        // list is built.
        mRequestInfo.setMoreDetailPairs(list);
        mDataLoadedListener.onMoreDetailsDataLoaded(mRequestInfo);
    }

    /**
     * The request parameters are final so that the anonymous listener can capture
     * providerSourceName for handleApproval.
     */
    private void fetchApprovalDetailsByDetailId(final String providerSourceName,
                                                final String detailId) {

        // The provider answers asynchronously: success goes to handleApproval, any error code to
        // onLoadFailed.
        mDataProvider.approval(new DataListener<ApprovalData>() {
            @Override
            public void onSuccess(ApprovalData model) {
                handleApproval(providerSourceName, model);
            }

            @Override
            public void onError(ErrorCode code) {
                mDataLoadedListener.onLoadFailed();
            }
        }, providerSourceName, detailId);
    }

    /**
     * Starts the second fetch for the request behind the approval, using the application type that
     * handleApproval parsed.
     */
    private void fetchRequestInfo(String providerSourceName, String requestId, ApprovalApplication application) {
        switch (application) {
            case service_request:
            case sbe_request:
                // Service and SBE requests are fetched by provider source and request id. On
                // success the response fills the request fields and then its question answers.
                mDataProvider.serviceRequestByRequestId(new DataListener<ServiceRequestsResponse>() {
                    @Override
                    public void onSuccess(ServiceRequestsResponse response) {
                        handleServiceRequest(response);
                        handleQuestionsAndAnswers(response.getAnswers());
                    }

                    @Override
                    public void onError(ErrorCode code) {
                        mDataLoadedListener.onLoadFailed();
                    }
                }, providerSourceName, requestId);
                break;
            // A change request is fetched by request id alone, and the provider source name is not
            // passed on.
            case change:
                mDataProvider.changeRequest(new DataListener<ChangeRequest>() {
                    @Override
                    public void onSuccess(ChangeRequest model) {
                        handleChangeRequest(model);
                    }

                    @Override
                    public void onError(ErrorCode code) {
                        mDataLoadedListener.onLoadFailed();
                    }
                }, requestId);
                break;
            // Any other application type, ssm_case included, makes no second fetch and sends no
            // listener callback from here.
            default:
                //unknown
        }
    }
}
