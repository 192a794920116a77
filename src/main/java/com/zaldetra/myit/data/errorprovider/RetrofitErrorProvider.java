/*
 * Maps ErrorCode values to user-facing text, drawing on server error bodies that callers stored
 * earlier through setError. setError keeps one body per code in a map. getError picks a message
 * source for each code, often falling back to the generic unknown string, and then drops the
 * stored body. The expected order is therefore setError after a failure, then one getError when
 * the error is shown.
 */
package com.zaldetra.myit.data.errorprovider;

import android.content.Context;
import android.text.TextUtils;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ErrorBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link ErrorProvider}
 */
public final class RetrofitErrorProvider implements ErrorProvider {

    private Context context;

    /**
     * Holds the latest server error body per code. A later setError for the same code replaces the
     * earlier body, and getError removes the entry.
     */
    private Map<ErrorCode, ErrorBody> serverErrorsMap;

    public RetrofitErrorProvider(Context context) {
        this.context = context;
        this.serverErrorsMap = new HashMap<>();
    }

    @Override public String getError(ErrorCode errorCode) {
        String errorDescription = null;
        switch (errorCode) {

            // These codes ignore any stored body and always show the generic unknown string.
            case REQUEST_FAILED:
            case SERVICE_UNAVAILABLE:
            case FORBIDDEN:
            case EXTERNAL_FIREWALL_DETECTED:
            case PING_FAILED:
            case INVALID_CERTIFICATE:
            case ATTACHMENT_TOO_BIG:
            case ITEM_NOT_FOUND:
            case INVALID_INPUT_PARAMETERS:
            case ACTION_FAILED:
            case INVALID_RESPONSE:
                errorDescription = context.getString(R.string.unknown);
                break;

            case COMMUNICATION_SOCIAL_SERVER_FAILED:
            case AUTHENTICATION_FAILED:
            case AUTHENTICATION_PASSWORD_EXPIRED:
            case SRD_SUBMITTING_FAILED:
                // Puts both the server's default message and its error code into the local
                // pattern. With no stored body the result is null, not the unknown string.
                errorDescription = serverErrorsMap.containsKey(errorCode) ? context.getString(
                        R.string.local_error_pattern, serverErrorsMap.get(errorCode).getDefaultMessage(),
                        serverErrorsMap.get(errorCode).getErrorCode()) : null;
                break;

            case CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED:
                if (!serverErrorsMap.containsKey(errorCode)) {
                    errorDescription = context.getResources().getString(R.string.unknown);
                } else {
                    ErrorBody serverError = serverErrorsMap.get(errorCode);

                    // Tries the default message, then the plain message, then the unknown string,
                    // skipping any that are null or empty.
                    if (!TextUtils.isEmpty(serverError.getDefaultMessage())) {
                        errorDescription = serverError.getDefaultMessage();
                    } else if (!TextUtils.isEmpty(serverError.getMessage())) {
                        errorDescription = serverError.getMessage();
                    } else {
                        errorDescription = context.getResources().getString(R.string.unknown);
                    }
                }
                break;

            case SUBMIT_ORDER_FAILED:
                if (!serverErrorsMap.containsKey(errorCode)) {
                    errorDescription = context.getResources().getString(R.string.unknown);
                } else {
                    ErrorBody serverError = serverErrorsMap.get(errorCode);
                    // Uses the body's message as it is, with none of the emptiness checks of the
                    // case above.
                    errorDescription = serverError.getMessage();
                }
                break;

            case ALTER_QUANTITY_FAILED:
                if (!serverErrorsMap.containsKey(errorCode)) {
                    errorDescription = context.getResources().getString(R.string.unknown);
                } else {
                    ErrorBody serverError = serverErrorsMap.get(errorCode);
                    errorDescription = serverError.getError();
                }
                break;

            default:
                errorDescription = context.getResources().getString(R.string.unknown);
                break;
        }

        // Runs after every branch, so a second call for the same code without a new setError gets
        // the no-body result.
        serverErrorsMap.remove(errorCode);

        return errorDescription;
    }

    @Override public void setError(ErrorCode errorCode, ErrorBody body) {
        // Null bodies are skipped, so a failed parse leaves any earlier body for this code in
        // place.
        if (body != null) {
            serverErrorsMap.put(errorCode, body);
        }
    }
}
