package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.service.UpdateService;

/**
 * Answer of a service subscription update, built by UpdateServiceDeserializer: the updated
 * settings and the server's time of the change.
 */
public class UpdateServiceResponse {

    private UpdateService updateService;
    private Long modifiedDate;

    public void setUpdateService(UpdateService updateService) {
        this.updateService = updateService;
    }

    public Long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
