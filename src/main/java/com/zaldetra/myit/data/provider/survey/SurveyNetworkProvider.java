/*
 * Sends survey reads and submissions to the server through RestApiServiceManager and reports each
 * outcome to a DataListener. Both public methods check their input first, then enqueue the call so
 * it runs asynchronously. They share one callback builder that maps the reply to either success or
 * an ErrorCode.
 */
package com.zaldetra.myit.data.provider.survey;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.SurveyRequest;
import com.zaldetra.myit.data.model.response.SurveyResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads and completes surveys on the server.
 */
public class SurveyNetworkProvider implements SurveyProvider {

    @Override
    public void submitSurvey(DataListener<SurveyResponse> listener, String surveyName, String instanceId,
                             SurveyRequest request) {
        // With no listener there is nobody to report to, so the method returns without sending the
        // request.
        if (listener == null) {
            return;
        }
        // An empty or null name or id, or a null body, is reported as INVALID_INPUT_PARAMETERS,
        // and no request is sent.
        if (TextUtils.isEmpty(surveyName) || TextUtils.isEmpty(instanceId) || request == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().submitSurvey(surveyName, instanceId, request)
                .enqueue(callback(listener));
    }

    @Override
    public void getSurveyById(DataListener<SurveyResponse> listener, String surveyName, String instanceId) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(surveyName) || TextUtils.isEmpty(instanceId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().getSurveyById(surveyName, instanceId)
                .enqueue(callback(listener));
    }

    /**
     * A 2xx reply with a body goes to onSuccess; any other reply gives INVALID_RESPONSE, and a
     * transport failure REQUEST_FAILED.
     */
    private static Callback<SurveyResponse> callback(final DataListener<SurveyResponse> listener) {
        return new Callback<SurveyResponse>() {
            @Override
            public void onResponse(Call<SurveyResponse> call, Response<SurveyResponse> response) {
                // A 204 No Content reply counts as successful but has a null body, so it is
                // reported as INVALID_RESPONSE.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<SurveyResponse> call, Throwable t) {
                // Network errors and other failures reach here. The Throwable is dropped and only
                // the error code is passed on.
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        };
    }
}
