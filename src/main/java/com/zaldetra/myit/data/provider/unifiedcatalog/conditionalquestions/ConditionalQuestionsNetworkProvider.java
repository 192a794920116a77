/*
 * Implements the conditional-questions data calls in three steps: check the arguments, send the
 * request through the RestApiServiceManager singleton with Retrofit's enqueue, then turn the
 * outcome into one onSuccess or onError on the caller's DataListener. Rejected arguments are
 * reported as INVALID_INPUT_PARAMETERS before any request is built, and every onFailure reports
 * REQUEST_FAILED. For answer submission and order creation, a non-2xx error body is parsed by
 * mErrorParser and stored in mErrorProvider under the same ErrorCode that the listener then
 * receives. Both createOrder overloads converge on doCreateOrder, and the two-argument
 * questionnaire delegates to the three-argument one.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog.conditionalquestions;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorParser;
import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorParser;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.data.model.request.unifiedcatalog.CreateOrderRequest;
import com.zaldetra.myit.data.model.request.unifiedcatalog.LookUpRequest;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.model.servicerequest.RequestNowRequest;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.LookupResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartComment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConditionalQuestionsNetworkProvider implements ConditionalQuestionsProvider {

    /**
     * Converts a Retrofit error body into an ErrorBody. Only submitAnswer and doCreateOrder use
     * it.
     */
    private ErrorParser mErrorParser;
    /**
     * Receives the parsed ErrorBody keyed by an ErrorCode, so details of a failed answer or order
     * are stored separately from the bare code the listener gets.
     */
    private ErrorProvider mErrorProvider;

    /**
     * Creates both error helpers once per instance, before any callback can run, so the anonymous
     * callbacks can use them without checking for null.
     */
    public ConditionalQuestionsNetworkProvider() {
        mErrorParser = new RetrofitErrorParser();
        mErrorProvider = ErrorProviderFactory.create();
    }

    @Override
    public void lookUp(final DataListener<LookupResponse> listener, String requestId, String spiResource, String queryString) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        if (TextUtils.isEmpty(spiResource)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        if (TextUtils.isEmpty(queryString)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().lookUp(requestId, spiResource, new LookUpRequest(queryString)).enqueue(new Callback<LookupResponse>() {
            @Override
            public void onResponse(Call<LookupResponse> call, Response<LookupResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                // Any non-2xx status, including 409, is reported as REQUEST_FAILED here, unlike
                // getRequestIds and questionnaire, which single out 409.
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                if (response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<LookupResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void submitAnswer(final DataListener<SubmitAnswerResponse> listener, String requestId, QuestionAnswer answer) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        if (answer == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().submitAnswer(requestId, answer).enqueue(new Callback<SubmitAnswerResponse>() {
            @Override
            public void onResponse(Call<SubmitAnswerResponse> call, Response<SubmitAnswerResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    if (response.errorBody() != null) {
                        // The parsed body is stored before onError is called, so it is already in
                        // mErrorProvider when the listener reacts to
                        // CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED. A non-2xx without an
                        // error body gets INVALID_RESPONSE instead.
                        ErrorBody errorBody = mErrorParser.parse(response.errorBody());
                        mErrorProvider.setError(ErrorCode.CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED, errorBody);
                        listener.onError(ErrorCode.CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED);
                    } else {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitAnswerResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void getRequestIds(final DataListener<RequestResponse> listener, RequestNowRequest request) {
        if (listener == null) {
            return;
        }

        Call<RequestResponse> getRequestIdsCall = null;
        // With impersonation on, the request's requested-for login id goes as the first argument.
        // Otherwise null is passed, so the same endpoint method serves both cases.
        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            getRequestIdsCall = RestApiServiceManager.getInstance().getRequestIds(
                    request.getRequestedForLoginId(), request);
        } else {
            getRequestIdsCall = RestApiServiceManager.getInstance().getRequestIds(null, request);
        }
        getRequestIdsCall.enqueue(new Callback<RequestResponse>() {
            @Override
            public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                if (!response.isSuccessful()) {
                    // 409 Conflict
                    if (response.code() == 409) {
                        listener.onError(ErrorCode.SERVICE_UNAVAILABLE);
                    } else {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                    return;
                }

                if (response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<RequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void createOrder(final DataListener<CreateOrderResponse> listener, List<ShoppingCartItem> cartItemList, String sbeRequestId) {
        if (listener == null) {
            return;
        }

        // Wraps the item list and request id in a CreateOrderRequest. Neither argument is checked
        // here before doCreateOrder sends it.
        doCreateOrder(listener, new CreateOrderRequest(cartItemList, sbeRequestId));
    }

    @Override
    public void createOrder(final DataListener<CreateOrderResponse> listener, String cartItem, String sbeRequestId) {
        if (listener == null) {
            return;
        }

        // The single-string overload rejects an empty or null cartItem, but sbeRequestId is not
        // checked in either overload.
        if (TextUtils.isEmpty(cartItem)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        doCreateOrder(listener, new CreateOrderRequest(cartItem, sbeRequestId));
    }

    @Override
    public void submitShoppingCartComment(final DataListener<Void> listener, String sbeRequestId) {
        // Wraps the request id in a ShoppingCartComment as the request body. Success is reported
        // as onSuccess(null) because the call carries no body type.
        RestApiServiceManager.getInstance().submitShoppingCartDescription(new ShoppingCartComment(sbeRequestId)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void submitQuestionnaire(final DataListener<Void> listener, String requestId, String questionnaireId) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        if (TextUtils.isEmpty(questionnaireId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Sends a bare new Object() as the request body, and on a 2xx passes along
        // response.body(), which is null for a Void call.
        RestApiServiceManager.getInstance().submitQuestionnaire(requestId, questionnaireId, new Object()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void questionnaire(final DataListener<QuestionnaireRequestResponse> listener, String requestId) {
        // Passing null fields makes the three-argument overload send an empty fields string.
        this.questionnaire(listener, requestId, null);
    }

    @Override
    public void questionnaire(final DataListener<QuestionnaireRequestResponse> listener, final String requestId, List<String> fields) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Joins fields with commas and no trailing separator. For example, ["a", "b", "c"] becomes
        // "a,b,c", ["a"] becomes "a", and a null or empty list leaves "".
        StringBuilder fieldsStringBuilder = new StringBuilder();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                fieldsStringBuilder.append(fields.get(i));
                if (i != fields.size() - 1) {
                    fieldsStringBuilder.append(",");
                }
            }
        }

        RestApiServiceManager.getInstance().questionnaire(requestId, fieldsStringBuilder.toString()).enqueue(new Callback<QuestionnaireRequestResponse>() {
            @Override
            public void onResponse(Call<QuestionnaireRequestResponse> call, Response<QuestionnaireRequestResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                if (!response.isSuccessful()) {
                    // 409 Conflict
                    if (response.code() == 409) {
                        listener.onError(ErrorCode.SERVICE_UNAVAILABLE);
                    } else {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                    return;
                }

                if (response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // Copies the caller's requestId onto the response before delivery. requestId is
                // declared final so the anonymous callback can read it.
                response.body().setRequestId(requestId);

                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<QuestionnaireRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Shared by both createOrder overloads. A 2xx with a null body is reported as
     * INVALID_RESPONSE.
     */
    private void doCreateOrder(final DataListener<CreateOrderResponse> listener, CreateOrderRequest createOrderRequest) {
        RestApiServiceManager.getInstance().createOrder(createOrderRequest).enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                // This check comes before the success branch so that onSuccess is never called
                // with a null order response.
                if (response.isSuccessful() && response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    if (response.errorBody() != null) {
                        // The error body is stored under SUBMIT_ORDER_FAILED before the listener
                        // is told, matching submitAnswer's order. A non-2xx without a body falls
                        // to INVALID_RESPONSE.
                        ErrorBody errorBody = mErrorParser.parse(response.errorBody());
                        mErrorProvider.setError(ErrorCode.SUBMIT_ORDER_FAILED, errorBody);

                        listener.onError(ErrorCode.SUBMIT_ORDER_FAILED);
                    } else {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }
}
