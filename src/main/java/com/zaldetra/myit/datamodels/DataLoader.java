/*
 * Contract for loading a service request by request or detail id and reporting progress to one
 * listener.
 */
package com.zaldetra.myit.datamodels;

public interface DataLoader {

    void loadModelByRequestId(String tenantId, String requestId);

    void loadModelByDetailId(String tenantId, String detailId);

    void setDataLoadListener(BaseDataLoader.OnDataLoadListener requestedInfoListener);

    ServiceRequestInfo getInfo();
}
