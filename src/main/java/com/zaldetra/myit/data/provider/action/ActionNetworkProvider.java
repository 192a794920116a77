/*
 * Runs asset and service actions on the server through RestApiServiceManager and reports the
 * response body text or an ErrorCode to the DataListener. The two kinds of action differ only in
 * the request name passed along.
 */
package com.zaldetra.myit.data.provider.action;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.network.RestApiServiceManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Represents binder to get actions data from network
 */
public class ActionNetworkProvider implements ActionProvider {

    /**
     * Request names handed to processActionServerSide: asset actions use the first, service
     * actions the second.
     */
    private static final String ASSET_ACTION = "Action";
    private static final String SERVICE_ACTION = "ServiceAvailabilityAction";

    public ActionNetworkProvider(){}

    @Override
    public void assetAction(final DataListener<String> dataListener, String id, String actionId) {
        processAction(dataListener, ASSET_ACTION, id, actionId);
    }

    @Override
    public void serviceAction(final DataListener<String> dataListener, String id, String actionId) {
        processAction(dataListener, SERVICE_ACTION, id, actionId);
    }

    private void processAction(final DataListener<String> dataListener, String requestName, String id, String actionId) {
        if(dataListener == null) {
            // Do not perform request without a listener to deliver results to
            return;
        }

        // Missing ids fail at once with INVALID_INPUT_PARAMETERS, so no request is sent.
        if(TextUtils.isEmpty(actionId) || TextUtils.isEmpty(id)) {
            dataListener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().processActionServerSide(requestName, id, actionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing or non-2xx response maps to ACTION_FAILED, while a transport failure
                // in onFailure maps to REQUEST_FAILED, so callers can tell the two apart.
                if (response == null || !response.isSuccessful()) {
                    dataListener.onError(ErrorCode.ACTION_FAILED);
                } else {
                    try {
                        // The raw body text is returned as the status; reading it can throw
                        // IOException, which is also reported as ACTION_FAILED.
                        String status = response.body().string();
                        dataListener.onSuccess(status);
                    } catch (IOException e) {
                        dataListener.onError(ErrorCode.ACTION_FAILED);
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dataListener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }
}
