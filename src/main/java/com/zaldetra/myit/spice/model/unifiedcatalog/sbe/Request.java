package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import java.util.List;

/**
 * A request for a catalog service (or bundle): the service, the quantity, the person it is for,
 * the bundled services left out and, when requesting again, the earlier request.
 */
public class Request {

    private String serviceId;
    private long quantity;
    private String requestedForLoginId;
    private String previousRequestId;
    private List<String> excludedServiceIds;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public String getRequestedForLoginId() {
        return requestedForLoginId;
    }

    public void setRequestedForLoginId(String requestedForLoginId) {
        this.requestedForLoginId = requestedForLoginId;
    }

    public void setPreviousRequestId(String previousRequestId) {
        this.previousRequestId = previousRequestId;
    }

    public void setExcludedServiceIds(List<String> excludedServiceIds) {
        this.excludedServiceIds = excludedServiceIds;
    }
}
