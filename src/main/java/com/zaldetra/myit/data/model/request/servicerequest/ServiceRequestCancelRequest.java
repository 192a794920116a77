/*
 * Builds a cancel body shaped as {"ServiceRequest":{"providerSourceName":..., "id":...,
 * "changes":{"cancel":true}}}.
 */
package com.zaldetra.myit.data.model.request.servicerequest;

import com.google.gson.annotations.SerializedName;

public class ServiceRequestCancelRequest {
    @SerializedName("ServiceRequest")
    private UpdateData updateData;

    public ServiceRequestCancelRequest(String providerSourceName, String id) {
        updateData = new UpdateData(providerSourceName, id);
    }

    private static class Changes {
        /**
         * Always true and never changed, so any body built from these classes can only request a
         * cancel.
         */
        private boolean cancel = true;
    }

    /**
     * Public, unlike Changes, so SBEServiceRequestCancelRequest can reuse it under a different
     * top-level key.
     */
    public static class UpdateData {
        private String providerSourceName;
        private String id;
        private Changes changes = new Changes();

        public UpdateData(String providerSourceName, String id) {
            this.providerSourceName = providerSourceName;
            this.id = id;
        }
    }
}
