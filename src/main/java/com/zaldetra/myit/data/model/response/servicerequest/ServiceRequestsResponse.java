package com.zaldetra.myit.data.model.response.servicerequest;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;

import java.util.List;

/**
 * Service requests with their activity logs, attachments and answers (built by
 * ServiceRequestStrategy), plus the sync time of the ServiceRequest section.
 */
public class ServiceRequestsResponse extends BaseServiceRequestResponse {

    private List<ServiceRequest> requests;
    private long syncTime;

    public List<ServiceRequest> getRequests() {
        return requests;
    }

    public void setRequests(List<ServiceRequest> requests) {
        this.requests = requests;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
