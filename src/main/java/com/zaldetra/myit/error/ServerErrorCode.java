package com.zaldetra.myit.error;

import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ErrorBody;

/**
 * Maps server error codes from ErrorBody to the app's ErrorCode values.
 */
public class ServerErrorCode {

    /**
     * Communication with Social Server failed
     */
    public static final int MOBILITY_ERROR_COMMUNICATION_SOCIAL_SERVER = 1019;

    /**
     * Login failed. Please check username and password.
     */
    private static final int MOBILITY_ERROR_LOGIN = 1006;

    /**
     * Password has expired. Please change the password through web
     * and login from the mobile application with new password.
     */
    private static final int MOBILITY_ERROR_PASSWORD_EXPIRED = 1018;

    /**
     * Submit cannot be completed, since this catalog item is
     * not online or not yet deployed to end-user landing zone
     */
    private static final int MOBILITY_ERROR_CATALOG_ITEM_OFFLINE_OR_NOT_DEPLOYED = 1020;


    /**
     * Holds only constants and a static converter, so it is never instantiated.
     */
    private ServerErrorCode() {

    }

    /**
     * errorBody must be non-null. For any unlisted server code, the passed-in errorCode is
     * returned unchanged, so callers supply the fallback.
     */
    public static ErrorCode convert(ErrorBody errorBody, ErrorCode errorCode) {
        switch (errorBody.getErrorCode()) {
            case MOBILITY_ERROR_LOGIN:
                errorCode = ErrorCode.AUTHENTICATION_FAILED;
                break;

            case MOBILITY_ERROR_PASSWORD_EXPIRED:
                errorCode = ErrorCode.AUTHENTICATION_PASSWORD_EXPIRED;
                break;

            case MOBILITY_ERROR_COMMUNICATION_SOCIAL_SERVER:
                errorCode = ErrorCode.COMMUNICATION_SOCIAL_SERVER_FAILED;
                break;

            case MOBILITY_ERROR_CATALOG_ITEM_OFFLINE_OR_NOT_DEPLOYED:
                errorCode = ErrorCode.SRD_SUBMITTING_FAILED;
                break;
            default:
        }
        return errorCode;
    }

}
