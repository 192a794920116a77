package com.zaldetra.myit.util;

public class ImpersonationUtils {

    private static String REQUEST_PARAM_ADDITION = "&requestedfor={userId}";
    private static String REQUEST_PATH_ADDITION = "?requestedfor={userId}";

    /**
     * Add query parameter to given requestUrl for request on behalf functionality
     *
     * @param requestUrl url that already has a query string
     * @return url with the requestedfor parameter appended
     */
    public static String impersonateRequest(String requestUrl) {
        return requestUrl + ImpersonationUtils.REQUEST_PARAM_ADDITION;
    }

    /**
     * Add query path to given requestUrl for request on behalf functionality
     *
     * @param requestUrl url without a query string
     * @return url with the requestedfor query appended
     */
    public static String impersonateRequestPath(String requestUrl) {
        return requestUrl + ImpersonationUtils.REQUEST_PATH_ADDITION;
    }
}
