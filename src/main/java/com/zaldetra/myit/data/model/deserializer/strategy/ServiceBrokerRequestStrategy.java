/*
 * Collects service broker request data from four named JSON sources into one
 * ServiceBrokerRequestResponse, using a switch on the source name. Each case parses the JSON into
 * a typed array and stores it on the shared response, which getResponse returns.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.servicebroker.ServiceBrokerRequestAnswer;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.spice.model.requestdetails.ServiceBrokerRequest;
import com.google.gson.JsonObject;

/**
 * The base type is used raw, so getResponse is declared to return Object and callers must cast it
 * to ServiceBrokerRequestResponse.
 */
public class ServiceBrokerRequestStrategy extends DataSourceStrategy {
    private static final String SOURCE_SERVICE_BROKER_REQUEST = "ServiceBrokerRequest";
    private static final String SOURCE_SERVICE_REQUEST_ACTIVITY_LOG = "ServiceRequestActivityLog";
    private static final String SOURCE_SERVICE_REQUEST_ACTIVITY_LOG_ATTACHMENT = "ServiceRequestActivityLogAttachment";
    private static final String SOURCE_SERVICE_REQUEST_ANSWER = "ServiceRequestAnswer";

    private ServiceBrokerRequestResponse mResponse = new ServiceBrokerRequestResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        // Switching on a null String throws NullPointerException. Names that match no case fall
        // through the switch with no effect.
        switch (responseName) {
            case SOURCE_SERVICE_BROKER_REQUEST:
                mResponse.setRequests(parseItems(json, ServiceBrokerRequest[].class));
                if (json.has("syncTime")) {
                    mResponse.setSyncTime(json.get("syncTime").getAsLong());
                }
                break;
            case SOURCE_SERVICE_REQUEST_ACTIVITY_LOG:
                mResponse.setActivityLogs(parseItems(json, ServiceRequestActivityLog[].class));
                break;
            // The ServiceRequestAnswer source is parsed into ServiceBrokerRequestAnswer, not into
            // the plain service request answer type.
            case SOURCE_SERVICE_REQUEST_ANSWER:
                mResponse.setAnswers(parseItems(json, ServiceBrokerRequestAnswer[].class));
                break;
            case SOURCE_SERVICE_REQUEST_ACTIVITY_LOG_ATTACHMENT:
                mResponse.setAttachments(parseItems(json, ServiceRequestActivityLogAttachment[].class));
                break;
        }
    }

    @Override
    public Object getResponse() {
        return mResponse;
    }
}
