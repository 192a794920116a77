/*
 * Wraps a Service update for Gson as {"ServiceAvailability":{"id":..., "changes":{...}}}. The
 * changes object is built from the service.
 */
package com.zaldetra.myit.data.model.request.servicerequest;

import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.model.service.UpdateService;
import com.google.gson.annotations.SerializedName;

public class UpdateServiceRequest {
    @SerializedName("ServiceAvailability")
    private UpdateData updateData;

    public UpdateServiceRequest(Service service) {
        updateData = new UpdateData(service);
    }

    private static class UpdateData {
        private String id;
        @SerializedName("changes")
        private UpdateService updateService;

        /**
         * A null service throws NullPointerException at getId.
         */
        public UpdateData(Service service) {
            this.id = service.getId();
            // The changes are a new UpdateService made from the service, not the Service object
            // itself.
            updateService = new UpdateService(service);
        }
    }
}
