/*
 * Reads a service request from the "ServiceRequest" key and exposes only its id.
 */
package com.zaldetra.myit.data.model.response;

import com.google.gson.annotations.SerializedName;

public class QuickRequestResponse {

    /**
     * Starts non-null, so unless it is replaced getServiceRequestId returns null rather than
     * throwing.
     */
    @SerializedName("ServiceRequest")
    private ServiceRequest serviceRequest = new ServiceRequest();

    public String getServiceRequestId() {
        return serviceRequest.id;
    }

    private static class ServiceRequest {
        private String tempCreateId;
        private String id;
    }

}
