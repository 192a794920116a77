/*
 * Fills one ServiceRequestsResponse from four named JSON sources: requests, activity logs, answers
 * and log attachments. parse routes each source by name to one setter, and getResponse returns the
 * object those calls built.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;
import com.google.gson.JsonObject;

/**
 * Extends the base type raw, so getResponse returns Object and the caller casts it to
 * ServiceRequestsResponse.
 */
public class ServiceRequestStrategy extends DataSourceStrategy {
    private static final String SOURCE_SERVICE_REQUEST = "ServiceRequest";
    private static final String SOURCE_SERVICE_REQUEST_ACTIVITY_LOG = "ServiceRequestActivityLog";
    private static final String SOURCE_SERVICE_REQUEST_ACTIVITY_LOG_ATTACHMENT = "ServiceRequestActivityLogAttachment";
    private static final String SOURCE_SERVICE_REQUEST_ANSWER = "ServiceRequestAnswer";

    /**
     * Created with the strategy and reused by every parse call.
     */
    private ServiceRequestsResponse mResponse = new ServiceRequestsResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        // Comparison is exact and case-sensitive. Unmatched names reach no branch and leave the
        // response as it was.
        if (responseName.equals(SOURCE_SERVICE_REQUEST)) {
            mResponse.setRequests(parseItems(json, ServiceRequest[].class));
            // Only the ServiceRequest source updates syncTime, and only when the key exists.
            if (json.has("syncTime")) {
                mResponse.setSyncTime(json.get("syncTime").getAsLong());
            }
        } else if (responseName.equals(SOURCE_SERVICE_REQUEST_ACTIVITY_LOG)) {
            mResponse.setActivityLogs(parseItems(json, ServiceRequestActivityLog[].class));
        } else if (responseName.equals(SOURCE_SERVICE_REQUEST_ANSWER)) {
            mResponse.setAnswers(parseItems(json, ServiceRequestAnswer[].class));
        } else if (responseName.equals(SOURCE_SERVICE_REQUEST_ACTIVITY_LOG_ATTACHMENT)) {
            mResponse.setAttachments(parseItems(json, ServiceRequestActivityLogAttachment[].class));
        }
    }

    @Override
    public Object getResponse() {
        return mResponse;
    }

}
