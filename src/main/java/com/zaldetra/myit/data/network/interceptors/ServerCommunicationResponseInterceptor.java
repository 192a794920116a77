/*
 * Inspects every response after the rest of the chain has produced it. For HTTP 500 responses it
 * parses a copy of the body into an ErrorBody, and when the code is the social server
 * communication error it sends a local broadcast carrying that ErrorBody. The response itself is
 * returned unchanged, so callers still receive the 500.
 */
package com.zaldetra.myit.data.network.interceptors;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorParser;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.error.ServerErrorCode;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This interceptor checks internal server error responses for the server communication error code.
 * If the response carries that error, interceptor notifies all components about this error.
 */

public class ServerCommunicationResponseInterceptor implements Interceptor {
    public static final String TAG = "ServerCommunicationResponseInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // Internal server error
        if (response != null && response.code() == 500) {
            // peekBody buffers a copy of the body, so the caller can still read the original
            // stream; Long.MAX_VALUE means the whole body is copied.
            ResponseBody peekedResponse = response.peekBody(Long.MAX_VALUE);

            ErrorBody error = new RetrofitErrorParser().parse(peekedResponse);
            if (error != null && error.getErrorCode() == ServerErrorCode.MOBILITY_ERROR_COMMUNICATION_SOCIAL_SERVER) {
                notifyAboutCommunicationError(error);
            }
        }

        return response;
    }

    private void notifyAboutCommunicationError(ErrorBody body) {
        // Receivers must register for this action string and read the ErrorBody from the
        // "communication_error_body" extra.
        Intent intent = new Intent("action_server_communication_error");
        intent.putExtra("communication_error_body", body);

        MyitApplication application = MyitApplication.getInstance();
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }
}
