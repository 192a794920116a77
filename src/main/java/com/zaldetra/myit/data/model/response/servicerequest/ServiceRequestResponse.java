package com.zaldetra.myit.data.model.response.servicerequest;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a service request creation: the created request, under the same capitalised key
 * style as the lists of BaseServiceRequestResponse.
 */
public class ServiceRequestResponse extends BaseServiceRequestResponse {

    @SerializedName("ServiceRequest")
    private ServiceRequest serviceRequest;

    public ServiceRequest getServiceRequest() {
        return serviceRequest;
    }
}
