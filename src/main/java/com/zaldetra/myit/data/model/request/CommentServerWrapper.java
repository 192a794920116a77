/*
 * Holds a single ServiceRequestActivityLog as the one field of a comment payload. The field is
 * named after its type, so any name-based serializer writes it under the key
 * ServiceRequestActivityLog.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;

@SuppressWarnings({"unused","unchecked"})
public class CommentServerWrapper {
    private ServiceRequestActivityLog ServiceRequestActivityLog;

    public CommentServerWrapper(ServiceRequestActivityLog ServiceRequestActivityLog) {
        this.ServiceRequestActivityLog = ServiceRequestActivityLog;
    }

    public ServiceRequestActivityLog getServiceRequestActivityLog() {
        return ServiceRequestActivityLog;
    }
}
