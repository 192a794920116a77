/*
 * Gson parses the cancel reply's ServiceRequest array into nested objects holding an id and a
 * creation time; the list starts empty, so a reply lacking that key leaves it empty, not null.
 */
package com.zaldetra.myit.data.model.response.servicerequest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * REST response for cancel request
 */

public class ServiceRequestCancelResponse {

    @SerializedName("ServiceRequest")
    private List<ServiceRequest> serviceRequests = new ArrayList<>();

    private static class ServiceRequest {
        private String id;
        private long createDate;

        public String getId() {
            return id;
        }

        public long getCreateDate() {
            return createDate;
        }
    }

}
