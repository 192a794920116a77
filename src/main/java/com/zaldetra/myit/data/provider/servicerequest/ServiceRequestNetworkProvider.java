/*
 * Sends service-request, approval, alternate-approver, comment and attachment calls to a REST
 * backend, and turns each asynchronous Retrofit reply into a single DataListener callback. Each
 * public method checks its inputs, gets a Call from the RestApiServiceManager singleton and
 * enqueues it. The anonymous Callback then picks either onSuccess with the decoded body or onError
 * with an ErrorCode. Transport failures always end as REQUEST_FAILED, and missing or rejected
 * bodies usually become INVALID_RESPONSE. The stored user login fills in the requester where a
 * request needs one. createServiceRequest also writes parsed server errors into the shared
 * ErrorProvider before it notifies the listener.
 */
package com.zaldetra.myit.data.provider.servicerequest;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorConstants;
import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorParser;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.request.ApprovalRequest;
import com.zaldetra.myit.data.model.request.ApproverRequest;
import com.zaldetra.myit.data.model.request.CategoriesAndRelationshipsRequest;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.request.ExecuteSRDActionRequest;
import com.zaldetra.myit.data.model.request.SRDSettingsRequest;
import com.zaldetra.myit.data.model.request.SRDsAndQuestionsRequest;
import com.zaldetra.myit.data.model.request.SRReopenRequest;
import com.zaldetra.myit.data.model.request.SRRequest;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.model.request.servicerequest.SBEServiceRequestCancelRequest;
import com.zaldetra.myit.data.model.request.servicerequest.ServiceRequestCancelRequest;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.DynamicOptionsResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.provider.QueryParamsBuilder;
import com.zaldetra.myit.error.ServerErrorCode;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
class ServiceRequestNetworkProvider implements ServiceRequestProvider {

    /**
     * Log tag for the timing lines and the cancel-error line written through LogUtils.
     */
    private static final String TAG = "ServiceRequestNetworkProvider";
    /**
     * Supplies the current user login. It is read at each call rather than cached, so a login
     * change between calls is picked up by the next request.
     */
    private PreferencesManager mPreferencesManager;

    /**
     * Shared error sink. createServiceRequest stores the converted code together with the parsed
     * server body here.
     */
    private ErrorProvider mErrorProvider;

    /**
     * Both collaborators are fetched once per instance, so the application's preferences manager
     * must already exist when this provider is built.
     */
    public ServiceRequestNetworkProvider() {
        mPreferencesManager = MyitApplication.getPreferencesManager();
        mErrorProvider = ErrorProviderFactory.create();
    }

    /**
     * Non-2xx replies reach INVALID_RESPONSE here because Retrofit only fills body() for 2xx
     * responses. An empty list from a successful reply still counts as success.
     */
    @Override
    public void sbApproval(@NonNull final DataListener<List<ApprovalDetails>> listener, String providerSourceName) {
        if (listener == null) {
            return;
        }

        // providerSourceName is passed through unchecked, so an empty value goes straight to the
        // server.
        Call<List<ApprovalDetails>> sbApprovalRest = RestApiServiceManager.getInstance().sbApproval(providerSourceName);
        sbApprovalRest.enqueue(new Callback<List<ApprovalDetails>>() {
            @Override
            public void onResponse(Call<List<ApprovalDetails>> call, Response<List<ApprovalDetails>> response) {
                List<ApprovalDetails> answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(answer);
            }

            @Override
            public void onFailure(Call<List<ApprovalDetails>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Sends a freshly built, unparameterised ApprovalRequest. A null body, including the one
     * Retrofit gives for any non-2xx status, becomes INVALID_RESPONSE.
     */
    @Override
    public void approval(@NonNull final DataListener<ApprovalResponse> listener) {
        if (listener == null) {
            return;
        }

        ApprovalRequest request = new ApprovalRequest();
        final Call<ApprovalResponse> approvalRest = RestApiServiceManager.getInstance().approval(request);
        approvalRest.enqueue(new Callback<ApprovalResponse>() {
            @Override
            public void onResponse(Call<ApprovalResponse> call, Response<ApprovalResponse> response) {
                ApprovalResponse answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(answer);
            }

            @Override
            public void onFailure(Call<ApprovalResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Unlike most methods here, there is no INVALID_RESPONSE branch. Whatever
     * ProviderUtils.process returns for the reply is handed to onSuccess as is.
     */
    @Override
    public void approvers(@NonNull final DataListener<List<Approver>> listener) {
        if (listener == null) {
            return;
        }

        ApproverRequest request = new ApproverRequest();
        Call<List<RestResponse<Approver>>> approversRest = RestApiServiceManager.getInstance().approvers(request);
        approversRest.enqueue(new Callback<List<RestResponse<Approver>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Approver>>> call, Response<List<RestResponse<Approver>>> response) {
                // ProviderUtils.process unwraps the RestResponse list into plain Approver items,
                // keyed by the "MYIT_MY_APPROVALS" string.
                List<Approver> responseClass = ProviderUtils.process(response, "MYIT_MY_APPROVALS");
                listener.onSuccess(responseClass);
            }

            @Override
            public void onFailure(Call<List<RestResponse<Approver>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches definition settings for the stored user login. The elapsed time is logged only on
     * the reply path, after onSuccess returns, so the figure includes the listener's own work.
     */
    @Override
    public void SRDSettings(@NonNull final DataListener<List<SRDSettings>> listener) {
        if (listener == null) {
            return;
        }

        // Captured before the call is built. For example, start 1000 ms and end 1350 ms log
        // "SRDSettings time : 350".
        final long start = System.currentTimeMillis();

        String userId = mPreferencesManager.getUserLogin();
        SRDSettingsRequest request = new SRDSettingsRequest(userId);
        Call<List<RestResponse<SRDSettings>>> SRDSettingsRest = RestApiServiceManager.getInstance()
                .SRDSettings(request);
        SRDSettingsRest.enqueue(new Callback<List<RestResponse<SRDSettings>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SRDSettings>>> call, Response<List<RestResponse<SRDSettings>>> response) {
                // Unwrapped the same way as approvers, keyed by "MYIT_SRD_SETTINGS". The result is
                // passed on without a null check.
                List<SRDSettings> responseClass = ProviderUtils.process(response, "MYIT_SRD_SETTINGS");
                listener.onSuccess(responseClass);

                long end = System.currentTimeMillis();
                LogUtils.d(TAG, "SRDSettings time : " + String.valueOf(end - start));
            }

            @Override
            public void onFailure(Call<List<RestResponse<SRDSettings>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * The request object is built with no arguments. As in SRDSettings, the duration is measured
     * across the network round trip plus the listener's onSuccess handling, and is not logged when
     * the body is null.
     */
    @Override
    public void categoriesAndRelationships(@NonNull final DataListener<CategoriesAndRelationshipsResponse> listener) {
        if (listener == null) {
            return;
        }

        final long start = System.currentTimeMillis();

        CategoriesAndRelationshipsRequest request = new CategoriesAndRelationshipsRequest();
        Call<CategoriesAndRelationshipsResponse> call = RestApiServiceManager.getInstance().categoriesAndRelationships(request);
        call.enqueue(new Callback<CategoriesAndRelationshipsResponse>() {
            @Override
            public void onResponse(Call<CategoriesAndRelationshipsResponse> call, Response<CategoriesAndRelationshipsResponse> response) {
                CategoriesAndRelationshipsResponse answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(answer);

                long end = System.currentTimeMillis();
                LogUtils.d(TAG, "categoriesAndRelationships time : " + String.valueOf(end - start));
            }

            @Override
            public void onFailure(Call<CategoriesAndRelationshipsResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * These three public overloads differ only in which SRDsAndQuestionsRequest the builder makes:
     * all definitions with questions, all definitions, or one definition by provider and id. All
     * of them share the private sender below.
     */
    @Override
    public void SRDsAndQuestions(@NonNull final DataListener<SRDsAndQuestionsResponse> listener) {
        SRDsAndQuestions(listener, new SRDsAndQuestionsRequest.Builder().allSRDsWithQuestions());
    }

    @Override
    public void SRDs(@NonNull final DataListener<SRDsAndQuestionsResponse> listener) {
        SRDsAndQuestions(listener, new SRDsAndQuestionsRequest.Builder().allSRDs());
    }

    @Override
    public void SRDById(@NonNull final DataListener<SRDsAndQuestionsResponse> listener, String providerSourceName, String SRDId) {
        SRDsAndQuestions(listener, new SRDsAndQuestionsRequest.Builder().srdById(providerSourceName, SRDId));
    }

    /**
     * Always throws and never touches the listener. Per its message, this lookup must go through
     * ServiceRequestManager rather than this network provider.
     */
    @Override
    public void localSRDById(@NonNull DataListener<SRD> listener, String SRDId) {
        throw new NotImplementedException(String.format("Should not be called. Method works with Database and should be called from %s only.",
                ServiceRequestManager.class.getSimpleName()));
    }

    /**
     * Shared sender for the three SRD queries. A null request from the builder is reported as
     * INVALID_INPUT_PARAMETERS before anything is sent.
     */
    private void SRDsAndQuestions(@NonNull final DataListener<SRDsAndQuestionsResponse> listener, SRDsAndQuestionsRequest request) {
        if (listener == null) {
            return;
        }

        if (request == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Timing starts only after validation, so rejected inputs log nothing.
        final long start = System.currentTimeMillis();

        Call<SRDsAndQuestionsResponse> call = RestApiServiceManager
                .getInstance().SRDsAndQuestions(request);
        call.enqueue(new Callback<SRDsAndQuestionsResponse>() {
            @Override
            public void onResponse(Call<SRDsAndQuestionsResponse> call, Response<SRDsAndQuestionsResponse> response) {
                SRDsAndQuestionsResponse answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(answer);

                long end = System.currentTimeMillis();
                LogUtils.d(TAG, "SRDsAndQuestions time : " + String.valueOf(end - start));
            }

            @Override
            public void onFailure(Call<SRDsAndQuestionsResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Lists every request for the stored user login, then logs the duration the same way as the
     * SRD queries.
     */
    @Override
    public void serviceRequests(@NonNull final DataListener<ServiceRequestsResponse> listener) {
        if (listener == null) {
            return;
        }

        final long start = System.currentTimeMillis();

        String userId = mPreferencesManager.getUserLogin();
        SRRequest request = new SRRequest.Builder().allRequests(userId);

        Call<ServiceRequestsResponse> answerRo = RestApiServiceManager.getInstance().serviceRequests(request);
        answerRo.enqueue(new Callback<ServiceRequestsResponse>() {
            @Override
            public void onResponse(Call<ServiceRequestsResponse> call, Response<ServiceRequestsResponse> response) {
                ServiceRequestsResponse answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(answer);

                long end = System.currentTimeMillis();
                LogUtils.d(TAG, "serviceRequests time : " + String.valueOf(end - start));
            }

            @Override
            public void onFailure(Call<ServiceRequestsResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads the choice options of one question whose answers come from the server. Query
     * parameters are derived from both the definition and the question, and the path carries the
     * provider source name, the definition id and the question id.
     */
    @Override
    public void dynamicOptions(@NonNull final DataListener<DynamicOptionsResponse> listener, final ServiceRequestDefinition SRD,
                               final ServiceRequestDefinitionQuestion question) {
        if (listener == null) {
            return;
        }

        if (SRD == null || question == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Map<String, String> queryMap = QueryParamsBuilder.buildDynamicOptionsParams(SRD, question);

        Call<List<RestResponse<SRDQuestionChoiceOption>>> call = RestApiServiceManager.getInstance()
                .dynamicOptions(SRD.getProviderSourceName(), SRD.getId(), question.getId(), queryMap);
        call.enqueue(new Callback<List<RestResponse<SRDQuestionChoiceOption>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SRDQuestionChoiceOption>>> call, Response<List<RestResponse<SRDQuestionChoiceOption>>> response) {
                // The reply must hold at least one RestResponse, and the first must have a
                // non-null item list. A missing body, empty list, null first entry or null items
                // all give INVALID_RESPONSE.
                if (response == null || CollectionUtils.isEmpty(response.body()) || response.body().get(0) == null || response.body().get(0)
                        .getItems() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // Only the first RestResponse's items are used, and any later entries are ignored.
                // The question id is copied from the captured argument so the listener can tell
                // which question these options belong to.
                DynamicOptionsResponse answer = new DynamicOptionsResponse();
                answer.setOptions(response.body().get(0).getItems());
                answer.setQuestionId(question.getId());
                listener.onSuccess(answer);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SRDQuestionChoiceOption>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Looks up by id through requestById, while the next method uses requestByRequestId. Both hand
     * off to the private serviceRequest, which does the listener and null-request checks.
     */
    @Override
    public void serviceRequestById(@NonNull final DataListener<ServiceRequestsResponse> listener, String requestId, String providerSourceName) {
        SRRequest request = new SRRequest.Builder().requestById(requestId, providerSourceName);
        serviceRequest(listener, request);
    }

    @Override
    public void serviceRequestByRequestId(@NonNull final DataListener<ServiceRequestsResponse> listener, String requestId, String providerSourceName) {
        SRRequest request = new SRRequest.Builder().requestByRequestId(requestId, providerSourceName);
        serviceRequest(listener, request);
    }

    /**
     * Same endpoint as serviceRequests, but with a caller-chosen request and no timing log. A null
     * body becomes INVALID_RESPONSE.
     */
    private void serviceRequest(@NonNull final DataListener<ServiceRequestsResponse> listener, SRRequest request) {
        if (listener == null) {
            return;
        }
        if (request == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<ServiceRequestsResponse> answerRo = RestApiServiceManager.getInstance().serviceRequests(request);

        answerRo.enqueue(new Callback<ServiceRequestsResponse>() {
            @Override
            public void onResponse(Call<ServiceRequestsResponse> call, Response<ServiceRequestsResponse> response) {
                ServiceRequestsResponse answer = response.body();
                if (answer == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(answer);
            }

            @Override
            public void onFailure(Call<ServiceRequestsResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Only the provider source name is validated, and an empty one gives INVALID_INPUT_PARAMETERS.
     */
    @Override
    public void changeRequest(final @NonNull DataListener<ChangeRequest> listener, String providerSourceName) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(providerSourceName)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<ChangeRequest> changeRequestRO = RestApiServiceManager.getInstance().changeRequest(providerSourceName);
        changeRequestRO.enqueue(new Callback<ChangeRequest>() {
            @Override
            public void onResponse(Call<ChangeRequest> call, Response<ChangeRequest> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // There is no body or status check past the null-response guard, so a non-2xx
                // reply reaches onSuccess with the null body Retrofit leaves for it.
                ChangeRequest changeRequest = response.body();
                listener.onSuccess(changeRequest);
            }

            @Override
            public void onFailure(Call<ChangeRequest> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Only approval_id is required to be non-empty. provider_source_name is sent as given.
     */
    @Override
    public void approval(final @NonNull DataListener<ApprovalData> listener, String provider_source_name, String approval_id) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(approval_id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<ApprovalData> approvalRestApi = RestApiServiceManager.getInstance().approval(provider_source_name, approval_id);
        approvalRestApi.enqueue(new Callback<ApprovalData>() {
            @Override
            public void onResponse(Call<ApprovalData> call, Response<ApprovalData> response) {
                // Three outcomes: any 2xx goes to onSuccess with its body, 404 becomes
                // ITEM_NOT_FOUND, and every other status becomes INVALID_RESPONSE.
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (response.code() == 404) {
                    listener.onError(ErrorCode.ITEM_NOT_FOUND);
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<ApprovalData> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Submits an approval decision. The request must be non-null, otherwise
     * INVALID_INPUT_PARAMETERS is reported without sending.
     */
    @Override
    public void updateApproval(@NonNull final DataListener<UpdateApproval> listener, UpdateApprovalRequest request) {
        if (listener == null) {
            return;
        }

        if (request == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        final Call<UpdateApproval> call = RestApiServiceManager.getInstance().updateApproval(request);
        call.enqueue(new Callback<UpdateApproval>() {
            @Override
            public void onResponse(Call<UpdateApproval> call, Response<UpdateApproval> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // A 401 status is singled out as AUTHENTICATION_FAILED. Every other non-2xx status
                // maps to APPROVAL_WITH_PASSWORD_SUBMITTING_INTERNAL_FAILURE.
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (response.code() == 401) {
                    listener.onError(ErrorCode.AUTHENTICATION_FAILED);
                } else {
                    listener.onError(ErrorCode.APPROVAL_WITH_PASSWORD_SUBMITTING_INTERNAL_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<UpdateApproval> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * The approval request id must be non-empty. An empty list in reply is treated as a failure
     * rather than as "no approvals".
     */
    @Override
    public void approvalByRequestId(@NonNull final DataListener<List<ApprovalDetails>> listener, String provider_source_name, String approvalRequestId) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(approvalRequestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<List<ApprovalDetails>> approvalRestApi = RestApiServiceManager.getInstance().approvalByRequestId
                (provider_source_name, approvalRequestId);
        approvalRestApi.enqueue(new Callback<List<ApprovalDetails>>() {
            @Override
            public void onResponse(Call<List<ApprovalDetails>> call, Response<List<ApprovalDetails>> response) {
                // CollectionUtils.isEmpty is true for both a null and an empty list, so a non-2xx
                // reply and an empty successful reply both become INVALID_RESPONSE.
                if (response == null || CollectionUtils.isEmpty(response.body())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<ApprovalDetails>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Only requestId is checked. The reopen reason, which may be null or empty, is wrapped in the
     * request body as given.
     */
    @Override
    public void serviceRequestReopen(@NonNull final DataListener<SRReopenResponse> listener, String providerSourceName, String requestId, String reopenReason) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<SRReopenResponse> reopenRestApi = RestApiServiceManager.getInstance()
                .serviceRequestReopen(providerSourceName, requestId, new SRReopenRequest(reopenReason));
        reopenRestApi.enqueue(new Callback<SRReopenResponse>() {
            @Override
            public void onResponse(Call<SRReopenResponse> call, Response<SRReopenResponse> response) {
                // A null body, including Retrofit's null body on any non-2xx status, becomes
                // INVALID_RESPONSE.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<SRReopenResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Runs one action of a request definition against the given answers. requestId and actionId
     * must be non-empty, while SRDId and answers are passed through unchecked.
     */
    @Override
    public void executeSRDAction(final @NonNull DataListener<List<ServiceRequestDefinitionActionExecute>> listener, String requesterLogin, List<ServiceRequestDefinitionAnswer> answers,
                                 String SRDId, String requestId, String actionId) {
        if (listener == null) return;

        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(actionId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // An empty or null requesterLogin falls back to the stored user login. For example, ""
        // becomes the logged-in user, while "jdoe" is sent as "jdoe".
        String login = TextUtils.isEmpty(requesterLogin) ? mPreferencesManager.getUserLogin() : requesterLogin;
        ExecuteSRDActionRequest request = new ExecuteSRDActionRequest(answers, login);
        Call<List<RestResponse<ServiceRequestDefinitionActionExecute>>> call = RestApiServiceManager.getInstance()
                .executeSRDAction(SRDId, requestId, actionId, request);
        call.enqueue(new Callback<List<RestResponse<ServiceRequestDefinitionActionExecute>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<ServiceRequestDefinitionActionExecute>>> call, Response<List<RestResponse<ServiceRequestDefinitionActionExecute>>> response) {
                // Only a missing or empty list is rejected. The first RestResponse's items are
                // then passed on, and later entries are ignored.
                if (response == null || CollectionUtils.isEmpty(response.body())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body().get(0).getItems());
            }

            @Override
            public void onFailure(Call<List<RestResponse<ServiceRequestDefinitionActionExecute>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Uploads one file plus a comment to a service request. SRId and comment must be non-empty and
     * the Uri non-null.
     */
    @Override
    public void postCommentWithAttachment(final @NonNull DataListener<Void> listener, String requesterLogin, String SRId, String comment, Uri attachmentUri) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(SRId) || TextUtils.isEmpty(comment) || attachmentUri == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The file name and octet-stream body are both built from the Uri before the call is
        // created, so the Uri must still be readable at this moment rather than at send time.
        String attachFilename = AttachmentHelper.parseName(attachmentUri);
        RequestBody attachmentBody = AttachmentHelper.createAttachmentRequestBodyOctet(attachmentUri);
        Call<Void> uploadServiceRequestAttachmentRO = RestApiServiceManager.getInstance()
                .uploadServiceRequestAttachment(attachmentBody, SRId, attachFilename, comment, requesterLogin);
        uploadServiceRequestAttachmentRO.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // Only a 2xx reply reaches onSuccess, and its Void body carries no data. Any other
                // status is reported as INVALID_RESPONSE.
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Same upload endpoint as postCommentWithAttachment, but the comment argument is null. Only
     * SRId and the Uri are required.
     */
    @Override
    public void postAttachment(@NonNull DataListener<Void> listener, String requesterLogin, String SRId, Uri attachmentUri) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(SRId) || attachmentUri == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        String filename = AttachmentHelper.parseName(attachmentUri);
        RequestBody attachmentBody = AttachmentHelper.createAttachmentRequestBodyOctet(attachmentUri);
        Call<Void> uploadServiceRequestAttachmentRO = RestApiServiceManager.getInstance()
                .uploadServiceRequestAttachment(attachmentBody, SRId, filename, null, requesterLogin);
        uploadServiceRequestAttachmentRO.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // As in postCommentWithAttachment, only a 2xx reply reaches onSuccess.
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Creates a service request with optional file parts. A null request, or a failure to build
     * the attachment parts, is reported as INVALID_INPUT_PARAMETERS before anything is sent.
     */
    @Override
    public void createServiceRequest(@NonNull final DataListener<ServiceRequestResponse> listener, CreateServiceRequest request, List<Uri> attachedFileUris) {
        if (listener == null) {
            return;
        }

        if (request == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        List<MultipartBody.Part> attachments = AttachmentHelper.createAttachmentsBodyFromUris(attachedFileUris);
        // Null when a file's content cannot be read.
        if (attachments == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        Call<ServiceRequestResponse> answerCall = RestApiServiceManager.getInstance().createServiceRequest(request, attachments);
        answerCall.enqueue(new Callback<ServiceRequestResponse>() {
            @Override
            public void onResponse(Call<ServiceRequestResponse> call, Response<ServiceRequestResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (response.errorBody() != null) {
                    ErrorCode errorCode;
                    ErrorBody errorBody = parseResponseErrorBody(response.errorBody());
                    if (errorBody != null) {
                        errorCode = ServerErrorCode.convert(errorBody, ErrorCode.SRD_SUBMITTING_FAILED);
                        // Storing the code and body comes before onError, so the ErrorProvider
                        // already holds them when the listener runs. Only parsed bodies are
                        // stored.
                        mErrorProvider.setError(errorCode, errorBody);
                    } else {
                        errorCode = ErrorCode.SRD_SUBMITTING_FAILED;
                    }
                    listener.onError(errorCode);
                } else {
                    // Reached for a non-2xx reply that carries no error body at all.
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<ServiceRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Cancels a request through one of two endpoints. isSBE must be non-null, because the ternary
     * unboxes it. srId is required. srHrId is sent only on the non-SBE path and is not validated.
     */
    @Override
    public void cancelServiceRequest(@NonNull final DataListener<ServiceRequestCancelResponse> listener, Boolean isSBE, String srHrId, String srId) {
        if (listener == null) {
            return;
        }
        if (srId == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // The SBE variant sends only srId, while the other sends srHrId and srId together.
        Call<ServiceRequestCancelResponse> answerCall = isSBE ?
                RestApiServiceManager.getInstance().cancelSBEServiceRequest(new SBEServiceRequestCancelRequest(srId)) :
                RestApiServiceManager.getInstance().cancelServiceRequest(new ServiceRequestCancelRequest(srHrId, srId));
        answerCall.enqueue(new Callback<ServiceRequestCancelResponse>() {
            @Override
            public void onResponse(Call<ServiceRequestCancelResponse> call, Response<ServiceRequestCancelResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // Any error body is reported as ACTION_FAILED; for server error code 1013 its
                // default message is logged first. Every other response reaches onSuccess with
                // response.body().
                if (response.errorBody() != null) {
                    ErrorBody errorBody = parseResponseErrorBody(response.errorBody());
                    if (errorBody != null && errorBody.getErrorCode() == ErrorConstants.CANCEL_REQUEST_ERROR_CODE) {
                        LogUtils.e(TAG, errorBody.getDefaultMessage());
                    }
                    listener.onError(ErrorCode.ACTION_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServiceRequestCancelResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Lists alternate-approver delegations. No status check is made, so a non-2xx reply reaches
     * onSuccess with a null body.
     */
    @Override
    public void alternate(@NonNull final DataListener<List<ApprovalDelegationResponse>> listener) {
        if (listener == null) {
            return;
        }

        Call<List<ApprovalDelegationResponse>> answerCall = RestApiServiceManager.getInstance().alternate();
        answerCall.enqueue(new Callback<List<ApprovalDelegationResponse>>() {
            @Override
            public void onResponse(Call<List<ApprovalDelegationResponse>> call, Response<List<ApprovalDelegationResponse>> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<ApprovalDelegationResponse>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Creates a delegation from the request. Unlike the list call, any non-2xx status is turned
     * into INVALID_RESPONSE.
     */
    @Override
    public void alternate(@NonNull final DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        if (listener == null) {
            return;
        }

        Call<ApprovalDelegationResponse> answerCall = RestApiServiceManager.getInstance().alternate(request);
        answerCall.enqueue(new Callback<ApprovalDelegationResponse>() {
            @Override
            public void onResponse(Call<ApprovalDelegationResponse> call, Response<ApprovalDelegationResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ApprovalDelegationResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Same reply handling as alternate(listener, request), but against the update endpoint. The
     * request itself is not validated.
     */
    @Override
    public void updateAlternate(@NonNull final DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        if (listener == null) {
            return;
        }

        Call<ApprovalDelegationResponse> answerCall = RestApiServiceManager.getInstance().updateAlternate(request);
        answerCall.enqueue(new Callback<ApprovalDelegationResponse>() {
            @Override
            public void onResponse(Call<ApprovalDelegationResponse> call, Response<ApprovalDelegationResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ApprovalDelegationResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Removes one delegation by id. Success carries no data, since the body type is Void, and
     * alternateId is sent unchecked.
     */
    @Override
    public void cancelAlternateApprover(@NonNull final DataListener<Void> listener, String alternateId) {
        if (listener == null) {
            return;
        }

        Call<Void> answerCall = RestApiServiceManager.getInstance().cancelAlternateApprover(alternateId);
        answerCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Posts a comment on a service request. There is no listener or argument guard here, so log
     * and its activity log must be non-null, because srId is read from them before the call.
     */
    @Override
    public void commentRequest(@NonNull final DataListener<CommentServerWrapper> listener, CommentServerWrapper log) {
        // Captured up front so it can be written onto the comment returned by the server.
        final String srId = log.getServiceRequestActivityLog().getSrId();

        Call<CommentServerWrapper> answerCall = RestApiServiceManager.getInstance().commentRequest(log);
        answerCall.enqueue(new Callback<CommentServerWrapper>() {

            @Override
            public void onFailure(Call<CommentServerWrapper> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<CommentServerWrapper> call, Response<CommentServerWrapper> response) {
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // The reply must carry an activity log, because it is dereferenced directly. It is
                // stamped with the request's srId, and its modified date is set to its create
                // date, so a new comment looks unmodified. The whole wrapper is then delivered.
                ServiceRequestActivityLog newComment = response.body().getServiceRequestActivityLog();
                newComment.setSrId(srId);
                newComment.setModifiedDate(newComment.getCreateDate());
                listener.onSuccess(response.body());

            }
        });
    }

    /**
     * Posts a comment on an approval, using the log's provider source name and approval id for the
     * path. log must be non-null.
     */
    @Override
    public void commentApproval(@NonNull final DataListener<ServiceRequestActivityLog> listener, ServiceRequestActivityLog log) {
        // srId is saved and then cleared on the caller's own log before sending, so the outgoing
        // body carries no srId and the caller's object keeps it null afterwards.
        final String srId = log.getSrId();
        log.setSrId(null);
        Call<ServiceRequestActivityLog> answerCall = RestApiServiceManager.getInstance().commentApproval(log.getProviderSourceName()
                , log.getApprovalId(), log);
        answerCall.enqueue(new Callback<ServiceRequestActivityLog>() {
            @Override
            public void onFailure(Call<ServiceRequestActivityLog> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<ServiceRequestActivityLog> call, Response<ServiceRequestActivityLog> response) {
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // The saved srId is written onto the server's returned comment, not onto the
                // original log, and modified date is set equal to create date before delivery.
                ServiceRequestActivityLog newComment = response.body();
                newComment.setSrId(srId);
                newComment.setModifiedDate(newComment.getCreateDate());
                listener.onSuccess(newComment);

            }
        });
    }

    /**
     * Builds a new RetrofitErrorParser on each call. Callers treat a null result as an error body
     * that could not be parsed.
     */
    private ErrorBody parseResponseErrorBody(ResponseBody responseBody) {
        return new RetrofitErrorParser().parse(responseBody);
    }
}
