package com.zaldetra.myit.data.network.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request that was redirected to another host (such as a sign-in page once the session has
 * ended) has no answer of the server in it. Such a response is handed on as 401, so that
 * UnauthorizedForbiddenResponseInterceptor, which runs around this one, restores or restarts the
 * session.
 */
public class HostResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!request.url().host().equalsIgnoreCase(response.request().url().host())) {
            return response.newBuilder().code(401).build();
        }
        return response;
    }
}
