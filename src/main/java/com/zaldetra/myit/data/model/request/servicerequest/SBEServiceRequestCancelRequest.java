/*
 * Cancels a request under the key "ServiceBrokerRequest" by reusing
 * ServiceRequestCancelRequest.UpdateData.
 */
package com.zaldetra.myit.data.model.request.servicerequest;

import com.google.gson.annotations.SerializedName;

public class SBEServiceRequestCancelRequest {
    @SerializedName("ServiceBrokerRequest")
    private ServiceRequestCancelRequest.UpdateData updateData;

    public SBEServiceRequestCancelRequest(String id) {
        // providerSourceName is passed as null. With Gson's default settings that field is left
        // out, giving {"id":..., "changes":{"cancel":true}}.
        this.updateData = new ServiceRequestCancelRequest.UpdateData(null, id);
    }
}
