/*
 * Gson target for a service broker request payload: a list of requests, their activity logs,
 * attachments and answers, and a sync timestamp. It repeats the keys of BaseServiceRequestResponse
 * instead of extending it, so both classes can parse the same JSON but hold the answers as
 * different types.
 */
package com.zaldetra.myit.data.model.response.servicerequest;

import com.zaldetra.myit.data.model.servicebroker.ServiceBrokerRequestAnswer;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.spice.model.requestdetails.ServiceBrokerRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceBrokerRequestResponse {

    private List<ServiceBrokerRequest> requests;

    @SerializedName("ServiceRequestActivityLog")
    private List<ServiceRequestActivityLog> activityLogs;

    @SerializedName("ServiceRequestActivityLogAttachment")
    private List<ServiceRequestActivityLogAttachment> attachments;

    /**
     * Uses the same JSON key as BaseServiceRequestResponse, but each element becomes a
     * ServiceBrokerRequestAnswer, which also carries display formatting.
     */
    @SerializedName("ServiceRequestAnswer")
    private List<ServiceBrokerRequestAnswer> answers;

    /**
     * Primitive, so it reads 0 when the JSON has no syncTime key and nothing calls setSyncTime.
     */
    private long syncTime;

    public List<ServiceBrokerRequest> getRequests() {
        return requests;
    }

    public void setRequests(List<ServiceBrokerRequest> requests) {
        this.requests = requests;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public List<ServiceRequestActivityLog> getActivityLogs() {
        return activityLogs;
    }

    public void setActivityLogs(List<ServiceRequestActivityLog> activityLogs) {
        this.activityLogs = activityLogs;
    }

    public List<ServiceRequestActivityLogAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<ServiceRequestActivityLogAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<ServiceBrokerRequestAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ServiceBrokerRequestAnswer> answers) {
        this.answers = answers;
    }
}
