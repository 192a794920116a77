/*
 * Gson fills the three lists of this response from the JSON keys named in their @SerializedName
 * annotations, not from the field names, so changing an annotation string breaks parsing while
 * renaming a field does not. A list whose key is missing from the JSON stays null. Each setter
 * replaces the list reference without merging.
 */
package com.zaldetra.myit.data.model.response.servicerequest;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Base ServiceRequestInfo Response.
 */
public class BaseServiceRequestResponse {
    @SerializedName("ServiceRequestActivityLog")
    private List<ServiceRequestActivityLog> activityLogs;

    @SerializedName("ServiceRequestActivityLogAttachment")
    private List<ServiceRequestActivityLogAttachment> attachments;

    /**
     * The element type here is ServiceRequestAnswer, while ServiceBrokerRequestResponse maps the
     * same key to ServiceBrokerRequestAnswer.
     */
    @SerializedName("ServiceRequestAnswer")
    private List<ServiceRequestAnswer> answers;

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

    public List<ServiceRequestAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ServiceRequestAnswer> answers) {
        this.answers = answers;
    }
}
