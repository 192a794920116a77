/*
 * Turns an OkHttp error response body into an ErrorBody by reading the body's character stream as
 * JSON with Gson.
 */
package com.zaldetra.myit.data.errorprovider;

import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.util.LogUtils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

/**
 * Implementation to transfer Retrofit error body to {@link ErrorBody}
 */
public class RetrofitErrorParser implements ErrorParser<ResponseBody> {

    private static final String TAG = "RetrofitErrorParser";

    @Override public ErrorBody parse(ResponseBody serverErrorObject) {

        // Stays null if Gson throws, so a malformed or unreadable body reaches the caller as null
        // rather than as an exception.
        ErrorBody errorBody = null;

        try {
            errorBody = new Gson().fromJson(serverErrorObject.charStream(), ErrorBody.class);

        } catch (Exception exp) {
            LogUtils.e(TAG, "ResponseBody parsing error: " + exp.getMessage());
        }
        return errorBody;
    }
}
