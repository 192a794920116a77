/*
 * Caches service request data around a network provider. Most public methods forward the call to a
 * ServiceRequestNetworkProvider with a wrapping DataListener. On success, that wrapper first
 * writes the result into DataStorage, records a sync time in PreferencesManager or marks the
 * activity feed and timeline through DataProviderState, and only then passes the result to the
 * caller. Errors from the provider reach the caller's onError unchanged. Some calls, such as
 * dynamic options, change requests and alternate approvers, are forwarded with the caller's own
 * listener and nothing is stored. Private helpers share the save steps for service requests and
 * SRD definitions, and the category and SRD saves report success to the caller only through
 * completion callbacks.
 */
package com.zaldetra.myit.data.provider.servicerequest;

import android.net.Uri;
import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.DynamicOptionsResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.response.servicerequest.BaseServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamNetworkProvider;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamProvider;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.data.storage.MultiTaskListener;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.List;

/**
 * Implements ServiceRequestProvider itself, so callers can use it in place of the network provider
 * and get the same callbacks, with local storage kept in step on each success.
 */
public class ServiceRequestManager implements ServiceRequestProvider {

    /**
     * Every remote call in this class goes through this one network provider, created with the
     * manager and not reassigned afterwards.
     */
    private ServiceRequestProvider mServiceRequestProvider = new ServiceRequestNetworkProvider();

    private ActivityStreamProvider mActivityFeedProvider;

    /**
     * Local store written by most success paths; the same instance is handed to the activity
     * stream provider in the constructor, so both work on one storage.
     */
    private DataStorage mDataStorage;

    /**
     * Holds the sync times under keys such as MYIT_MY_APPROVALS, and the stored entitlement
     * qualification that processEntitlementQual compares against.
     */
    private PreferencesManager mPreferencesManager;

    /**
     * Number of saves categoriesAndRelationships starts per response: categories, hierarchy maps
     * and category-SRD maps. The caller's onSuccess fires only when the counter reaches this
     * value, so adding or removing a save there requires changing it.
     */
    private static final int CATEGORIES_AND_SRDS_OPERATIONS_COUNT = 3;

    /**
     * The storage passed in is where every cached result lands; preferences come from the
     * application-wide getter rather than a parameter.
     */
    public ServiceRequestManager(DataStorage dataStorage) {
        mActivityFeedProvider = new ActivityStreamNetworkProvider(dataStorage);
        mDataStorage = dataStorage;
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }
    @Override
    public void sbApproval(final DataListener<List<ApprovalDetails>> listener, String region) {
        mServiceRequestProvider.sbApproval(new DataListener<List<ApprovalDetails>>() {
            @Override
            public void onSuccess(List<ApprovalDetails> response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, region);
    }

    @Override
    public void approval(final DataListener<ApprovalResponse> listener) {
        mServiceRequestProvider.approval(new DataListener<ApprovalResponse>() {

            @Override
            public void onSuccess(ApprovalResponse response) {
                mDataStorage.saveApprovals(response.getApprovals());
                mDataStorage.saveApprovalProcess(response.getApprovalProcess());
                mDataStorage.saveApprovalComments(response.getApprovalComments());
                mPreferencesManager.setSyncTime("MYIT_MY_APPROVALS", response.getSyncTime());
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }

    @Override
    public void approvers(final DataListener<List<Approver>> listener) {
        mServiceRequestProvider.approvers(new DataListener<List<Approver>>() {
            @Override
            public void onSuccess(List<Approver> response) {
                mDataStorage.saveApprovers(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }

    @Override
    public void SRDSettings(final DataListener<List<SRDSettings>> listener) {
        mServiceRequestProvider.SRDSettings(new DataListener<List<SRDSettings>>() {
            @Override
            public void onSuccess(List<SRDSettings> response) {
                // processEntitlementQual must run before saveSRDSettings because, on a changed
                // qualification, it deletes all stored SRD settings; run afterwards, it would wipe
                // the list just saved.
                processEntitlementQual(response);
                mDataStorage.saveSRDSettings(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }


    @Override
    public void categoriesAndRelationships(final DataListener<CategoriesAndRelationshipsResponse> listener) {
        mServiceRequestProvider.categoriesAndRelationships(
                new DataListener<CategoriesAndRelationshipsResponse>() {
                    @Override
                    public void onSuccess(final CategoriesAndRelationshipsResponse response) {
                        // Each response counts its own saves, so that two loads at the same time
                        // (the feed's sync and a screen's) do not reset each other. The caller
                        // hears success only after all three saves below report completion.
                        final int[] completed = new int[1];
                        DataStorage.CompleteListener completeListener = new DataStorage.CompleteListener() {
                            @Override
                            public void onOperationCompleted(Object result) {
                                // The counter is a one-element array so the anonymous listener can
                                // increment it; e.g. after the second save reports it holds 2, and
                                // the third report makes it 3 and fires onSuccess once.
                                if (++completed[0] == CATEGORIES_AND_SRDS_OPERATIONS_COUNT) {
                                    listener.onSuccess(response);
                                }
                            }
                        };
                        mDataStorage.saveCategories(completeListener, response.getCategories());
                        mDataStorage.saveCategoryHierarchyMap(completeListener, response.getCategoryHierarchyMaps());
                        mDataStorage.saveCategorySRDMap(completeListener, response.getCategorySRDMaps());
                        // The sync time is written right after the three saves are started,
                        // without waiting for their callbacks, so it does not depend on the
                        // counter.
                        mPreferencesManager.setSyncTime("MYIT_ALL_CATEGORIES_AND_RELATIONSHIPS", response.getSyncTime());
                    }

                    @Override
                    public void onError(ErrorCode errCode) {
                        listener.onError(errCode);
                    }
                }
        );
    }

    @Override
    public void SRDsAndQuestions(final DataListener<SRDsAndQuestionsResponse> listener) {
        mServiceRequestProvider.SRDsAndQuestions(new DataListener<SRDsAndQuestionsResponse>() {
            @Override
            public void onSuccess(SRDsAndQuestionsResponse response) {
                handleSRDsSuccessfulResponse(listener, response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }

    @Override
    public void SRDs(final DataListener<SRDsAndQuestionsResponse> listener) {
        mServiceRequestProvider.SRDs(new DataListener<SRDsAndQuestionsResponse>() {
            @Override
            public void onSuccess(SRDsAndQuestionsResponse response) {
                handleSRDsSuccessfulResponse(listener, response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }

    @Override
    public void SRDById(final DataListener<SRDsAndQuestionsResponse> listener, String region, String id) {
        mServiceRequestProvider.SRDById(new DataListener<SRDsAndQuestionsResponse>() {
            @Override
            public void onSuccess(SRDsAndQuestionsResponse response) {
                // A null response, an empty list or a null first SRD produces an error here. When
                // the list is not empty, just its first SRD is cached and used.
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else if (!CollectionUtils.isEmpty(response.getSrds())) {
                    SRD srd = response.getSrds().get(0);
                    if (srd != null) {
                        handleSRDSuccessfulResponse(listener, srd, response);
                    } else {
                        listener.onError(ErrorCode.ITEM_NOT_FOUND);
                    }
                } else {
                    listener.onError(ErrorCode.ITEM_NOT_FOUND);
                }
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }

        }, region, id);
    }

    @Override
    public void localSRDById(final DataListener<SRD> listener, String id) {
        if (listener == null) return;
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        mDataStorage.srd(new DataStorage.CompleteListener<SRD>() {
            @Override
            public void onOperationCompleted(SRD response) {
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(ErrorCode.ITEM_NOT_FOUND);
                }
            }
        }, id);
    }

    @Override
    public void serviceRequests(final DataListener<ServiceRequestsResponse> listener) {
        mServiceRequestProvider.serviceRequests(new DataListener<ServiceRequestsResponse>() {

            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                mDataStorage.saveServiceRequests(response.getRequests());
                mDataStorage.saveServiceRequestActivityLogs(response.getActivityLogs());
                mDataStorage.saveServiceRequestActivityLogAttachments(response.getAttachments());
                mDataStorage.deleteActivityLogs(response.getActivityLogs());
                mDataStorage.deleteAttachments(response.getAttachments());
                mDataStorage.saveServiceRequestAnswers(response.getAnswers());
                mPreferencesManager.setSyncTime("MYIT_ALL_SRS_WITH_ANSWERS_AND_ACTIVITY_LOGS", response.getSyncTime());
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        });
    }

    @Override
    public void commentApproval(final DataListener<ServiceRequestActivityLog> listener, final ServiceRequestActivityLog comment) {
        mServiceRequestProvider.commentApproval(new DataListener<ServiceRequestActivityLog>() {
            @Override
            public void onSuccess(final ServiceRequestActivityLog activityLog) {
                setFeedUpdateTime();
                setTimelineUpdateTime();
                mDataStorage.saveComment(activityLog);
                listener.onSuccess(activityLog);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, comment);

    }

    @Override
    public void commentRequest(final DataListener<CommentServerWrapper> listener, final CommentServerWrapper commentWrapper) {
        // The callback's commentWrapper parameter shadows the method argument, so what gets saved
        // is the server's returned wrapper and its activity log.
        mServiceRequestProvider.commentRequest(new DataListener<CommentServerWrapper>() {
            @Override
            public void onSuccess(final CommentServerWrapper commentWrapper) {
                setFeedUpdateTime();
                setTimelineUpdateTime();
                mDataStorage.saveComment(commentWrapper.getServiceRequestActivityLog());
                listener.onSuccess(commentWrapper);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, commentWrapper);
    }

    @Override
    public void dynamicOptions(final DataListener<DynamicOptionsResponse> listener, ServiceRequestDefinition srd, ServiceRequestDefinitionQuestion question) {
        mServiceRequestProvider.dynamicOptions(listener, srd, question);
    }

    @Override
    public void serviceRequestById(final DataListener<ServiceRequestsResponse> listener, String region, String id) {
        mServiceRequestProvider.serviceRequestById(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                saveServiceRequests(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, region, id);
    }

    @Override
    public void serviceRequestByRequestId(final DataListener<ServiceRequestsResponse> listener, String region, String id) {
        mServiceRequestProvider.serviceRequestByRequestId(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                saveServiceRequests(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, region, id);
    }

    @Override
    public void changeRequest(DataListener<ChangeRequest> listener, String id) {
        mServiceRequestProvider.changeRequest(listener, id);
    }

    @Override
    public void approval(DataListener<ApprovalData> listener, String region, String id) {
        mServiceRequestProvider.approval(listener, region, id);
    }

    @Override
    public void updateApproval(final DataListener<UpdateApproval> listener, final UpdateApprovalRequest request) {
        mServiceRequestProvider.updateApproval(new DataListener<UpdateApproval>() {
            @Override
            public void onSuccess(UpdateApproval response) {
                // A null response skips the storage update, yet the feed and timeline are still
                // marked and the caller still gets onSuccess with null.
                if (response != null) {
                    UpdateApproval model = request.getUpdateData().getUpdateApproval();
                    // isApproved is true when the requested status is approved or rejected, and
                    // false otherwise, including for a null status; e.g. rejected gives true and a
                    // null status gives false. It is taken from the request sent, not from the
                    // server's response.
                    boolean isApproved = (model.getStatus() != null && model.getStatus() == ApprovalStatus.approved) || model.getStatus() == ApprovalStatus.rejected;
                    mDataStorage.updateApproval(response, isApproved);
                }
                // Marks both views as needing an update outright, instead of pushing back their
                // update times as the comment paths do.
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
                DataProviderState.getInstance().timelineNeedUpdate(true);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, request);
    }

    @Override
    public void approvalByRequestId(DataListener<List<ApprovalDetails>> listener, String region, String id) {
        mServiceRequestProvider.approvalByRequestId(listener, region, id);
    }

    @Override
    public void serviceRequestReopen(final DataListener<SRReopenResponse> listener, final String region, final String id, String comment) {
        mServiceRequestProvider.serviceRequestReopen(new DataListener<SRReopenResponse>() {

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }

            @Override
            public void onSuccess(final SRReopenResponse reopenResponse) {
                // This is this class's own serviceRequestById, which already stores the fetched
                // request before this callback runs. The caller gets the reopen response, not the
                // fetched one, and a failed fetch is reported as an error even though the reopen
                // itself succeeded.
                serviceRequestById(new DataListener<ServiceRequestsResponse>() {
                    @Override
                    public void onSuccess(ServiceRequestsResponse response) {
                        DataProviderState.getInstance().timelineNeedUpdate(true);
                        setFeedUpdateTime();
                        saveServiceRequests(response);
                        listener.onSuccess(reopenResponse);
                    }

                    @Override
                    public void onError(ErrorCode errCode) {
                        listener.onError(errCode);
                    }
                }, region, id);
            }
        }, region, id, comment);
    }

    @Override
    public void executeSRDAction(DataListener<List<ServiceRequestDefinitionActionExecute>> listener, String region, List<ServiceRequestDefinitionAnswer> answers, String cartId, String cartItemId, String actionId) {
        mServiceRequestProvider.executeSRDAction(listener, region, answers, cartId, cartItemId, actionId);
    }

    @Override
    public void postCommentWithAttachment(final DataListener<Void> listener, String providerSourceName, String id, String body, Uri attachmentUri) {
        mServiceRequestProvider.postCommentWithAttachment(new DataListener<Void>() {

            @Override
            public void onSuccess(Void Void) {
                setFeedUpdateTime();
                setTimelineUpdateTime();
                updateServiceRequest(listener, providerSourceName, id);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, providerSourceName, id, body, attachmentUri);
    }

    @Override
    public void postAttachment(final DataListener<Void> listener, String providerSourceName, String id, Uri attachmentUri) {
        mServiceRequestProvider.postAttachment(new DataListener<Void>() {

            @Override
            public void onSuccess(Void Void) {
                setFeedUpdateTime();
                setTimelineUpdateTime();
                updateServiceRequest(listener, providerSourceName, id);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, providerSourceName, id, attachmentUri);
    }

    @Override
    public void createServiceRequest(final DataListener<ServiceRequestResponse> listener,
                                     CreateServiceRequest createServiceRequest, List<Uri> attachments) {
        mServiceRequestProvider.createServiceRequest(new DataListener<ServiceRequestResponse>() {
            @Override
            public void onSuccess(ServiceRequestResponse response) {
                setFeedUpdateTime();
                DataProviderState.getInstance().timelineNeedUpdate(true);
                saveServiceRequest(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, createServiceRequest, attachments);
    }

    @Override
    public void cancelServiceRequest(final DataListener<ServiceRequestCancelResponse> listener, Boolean cancelOffering, String comment, final String serviceRequestId) {
      mServiceRequestProvider.cancelServiceRequest(new DataListener<ServiceRequestCancelResponse>() {
            @Override
            public void onSuccess(ServiceRequestCancelResponse response) {
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
                DataProviderState.getInstance().timelineNeedUpdate(true);
                // This fresh ServiceRequest carries just the id and the cancel flag when handed to
                // the storage update; nothing from the cancel response itself is stored.
                ServiceRequest request = new ServiceRequest();
                request.setId(serviceRequestId);
                request.setCancel(true);
                mDataStorage.updateServiceRequestStatus(request);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }

        }, cancelOffering, comment, serviceRequestId);
    }

    @Override
    public void alternate(DataListener<List<ApprovalDelegationResponse>> listener) {
        mServiceRequestProvider.alternate(listener);
    }

    @Override
    public void alternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        mServiceRequestProvider.alternate(listener, request);
    }

    @Override
    public void updateAlternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        mServiceRequestProvider.updateAlternate(listener, request);
    }

    @Override
    public void cancelAlternateApprover(DataListener<Void> listener, String id) {
        mServiceRequestProvider.cancelAlternateApprover(listener, id);
    }

    /**
     * Shared by the by-id fetches and the reopen refresh: stores the request list and stamps the
     * full-sync key, then the related logs, attachments and answers.
     */
    private void saveServiceRequests(ServiceRequestsResponse response) {
        mDataStorage.saveServiceRequests(response.getRequests());
        mPreferencesManager.setSyncTime("MYIT_ALL_SRS_WITH_ANSWERS_AND_ACTIVITY_LOGS", response.getSyncTime());
        saveServiceRequestRelatedData(response);
    }

    /**
     * Single-request variant used after creation; it stamps no sync time.
     */
    private void saveServiceRequest(ServiceRequestResponse response) {
        mDataStorage.saveServiceRequest(response.getServiceRequest());
        saveServiceRequestRelatedData(response);
    }

    /**
     * Takes the base response type so list and single responses share the activity log, attachment
     * and answer saves.
     */
    private void saveServiceRequestRelatedData(BaseServiceRequestResponse response) {
        mDataStorage.saveServiceRequestActivityLogs(response.getActivityLogs());
        mDataStorage.saveServiceRequestActivityLogAttachments(response.getAttachments());
        mDataStorage.saveServiceRequestAnswers(response.getAnswers());
    }

    /**
     * Only the first element's qualification is read, as the value for the whole list. Nothing
     * happens for a null or empty list, nor when no value is stored yet, so the server value is
     * not written in that case.
     */
    private void processEntitlementQual(List<SRDSettings> listSrdSettings) {
        // Compares the entitlement qualification from the server with the stored one.
        if (listSrdSettings == null || listSrdSettings.size() == 0) return;
        String serverEntitlementQual = listSrdSettings.get(0).getEntitlementQual();
        String existingEntitlementQual = mPreferencesManager.getEntitlementQual();
        if (existingEntitlementQual == null) return;
        // A null server value also counts as changed, since equals on a non-null stored value
        // returns false; e.g. stored A with server null resets the caches and stores null.
        if (!existingEntitlementQual.equals(serverEntitlementQual)) {
            // Qualification changed: drop cached categories and SRD settings,
            // reset their sync times to -1L and store the new value.
            mDataStorage.deleteCategory();
            mDataStorage.deleteSRDSettings();
            mPreferencesManager.setSyncTime("MYIT_ALL_CATEGORIES_AND_RELATIONSHIPS", -1L);
            mPreferencesManager.setSyncTime("MYIT_ALL_SRDS_AND_QUESTIONS", -1L);
            mPreferencesManager. setEntitlementQual(serverEntitlementQual);
        }
    }

    /**
     * Public but not part of the provider interface. Refetches one request by region and id and
     * merges it with updateServiceRequests instead of a save. It stores logs and attachments but
     * neither answers nor a sync time, and its success carries null.
     */
    public void updateServiceRequest(final DataListener<Void> listener, String region, String id) {
        mServiceRequestProvider.serviceRequestById(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                mDataStorage.updateServiceRequests(response.getRequests());
                mDataStorage.saveServiceRequestActivityLogs(response.getActivityLogs());
                mDataStorage.saveServiceRequestActivityLogAttachments(response.getAttachments());
                listener.onSuccess(null);
            }

            @Override
            public void onError(ErrorCode errCode) {
                listener.onError(errCode);
            }
        }, region, id);
    }

    /**
     * Stores the current time minus 30000 ms as the activity feed update time; e.g. at 1,700,000
     * ms it stores 1,670,000.
     */
    private void setFeedUpdateTime() {
        DataProviderState.getInstance().activityFeedUpdateTime(System.currentTimeMillis() - 30000L);
    }

    /**
     * Same 30-second offset for the timeline, called alongside setFeedUpdateTime after comments
     * and attachments.
     */
    private void setTimelineUpdateTime() {
        DataProviderState.getInstance().timelineUpdateTime(System.currentTimeMillis() - 30000L);
    }

    /**
     * The 9 equals the saves started here: saveSRDs plus the eight in saveSRDRelatedData. The
     * caller's onSuccess is wrapped in the MultiTaskListener handed to each save, so adding or
     * removing a save means changing this count. The sync time is written without waiting for the
     * saves.
     */
    private void handleSRDsSuccessfulResponse(final DataListener<SRDsAndQuestionsResponse> listener, final SRDsAndQuestionsResponse response) {
        MultiTaskListener multiTaskListener = new MultiTaskListener(9, new DataStorage.CompleteListener() {
            @Override
            public void onOperationCompleted(Object result) {
                listener.onSuccess(response);
            }
        });
        mDataStorage.saveSRDs(multiTaskListener, response.getSrds());
        saveSRDRelatedData(multiTaskListener, response);
        mPreferencesManager.setSyncTime("MYIT_ALL_SRDS_AND_QUESTIONS", response.getSyncTime());
    }

    /**
     * Same count of 9 as handleSRDsSuccessfulResponse, with saveSRD for the one SRD replacing
     * saveSRDs; the question data saved is the whole response's, not filtered to that SRD.
     */
    private void handleSRDSuccessfulResponse(final DataListener<SRDsAndQuestionsResponse> listener, SRD srd, final SRDsAndQuestionsResponse response) {
        MultiTaskListener multiTaskListener = new MultiTaskListener(9, new DataStorage.CompleteListener() {
            @Override
            public void onOperationCompleted(Object result) {
                listener.onSuccess(response);
            }
        });
        mDataStorage.saveSRD(multiTaskListener, srd);
        saveSRDRelatedData(multiTaskListener, response);
        mPreferencesManager.setSyncTime("MYIT_ALL_SRDS_AND_QUESTIONS", response.getSyncTime());
    }

    /**
     * Starts eight saves sharing one listener: question texts, numbers, choices, choice options,
     * maps, condition maps, dates and actions. Both callers count on exactly eight.
     */
    private void saveSRDRelatedData(MultiTaskListener multiTaskListener, SRDsAndQuestionsResponse response) {
        mDataStorage.saveSRDQuestionTexts(multiTaskListener, response.getQuestionTexts());
        mDataStorage.saveSRDQuestionNumbers(multiTaskListener, response.getQuestionNumbers());
        mDataStorage.saveSRDQuestionChoices(multiTaskListener, response.getQuestionChoices());
        mDataStorage.saveSRDQuestionChoiceOptions(multiTaskListener, response.getQuestionChoiceOptions());
        mDataStorage.saveSRDQuestionMaps(multiTaskListener, response.getQuestionMaps());
        mDataStorage.saveSRDQuestionConditionMaps(multiTaskListener, response.getQuestionConditionMaps());
        mDataStorage.saveSRDQuestionDates(multiTaskListener, response.getQuestionDates());
        mDataStorage.saveSRDActions(multiTaskListener, response.getActions());
    }

}
