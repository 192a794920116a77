/*
 * Converts feed activity logs into the service request log and attachment models. Each public
 * method walks the input list. One maps each log to a service request log. The other flattens the
 * attachments of all logs into a single list, and each converted attachment carries its owning
 * log's id. Both return new lists and only read the inputs.
 */
package com.zaldetra.myit.datamodels;

import android.support.annotation.NonNull;

import com.zaldetra.myit.data.model.ActivityLog;
import com.zaldetra.myit.data.model.Attachment;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;

import java.util.ArrayList;
import java.util.List;

class ActivityLogConverter {

    private ActivityLogConverter() {
        // Utility class
    }

    @NonNull
    public static List<ServiceRequestActivityLog> toServiceRequestLogs(List<ActivityLog> feedActivityLogs) {
        List<ServiceRequestActivityLog> serviceRequestActivityLogs = new ArrayList<>();
        for (ActivityLog log : feedActivityLogs) {
                    serviceRequestActivityLogs.add(toServiceRequestLog(log));
        }
        return serviceRequestActivityLogs;
    }

    @NonNull
    public static List<ServiceRequestActivityLogAttachment> toServiceRequestAttachments(List<ActivityLog> feedActivityLogs) {
            List<ServiceRequestActivityLogAttachment> serviceRequestActivityLogAttachments = new ArrayList<>();
            for (ActivityLog log : feedActivityLogs) {
                serviceRequestActivityLogAttachments.addAll(toServiceRequestAttachments(log));
            }
            return serviceRequestActivityLogAttachments;
    }

    @NonNull
    private static ServiceRequestActivityLog toServiceRequestLog(ActivityLog log) {
        ServiceRequestActivityLog serviceRequestActivityLog = new ServiceRequestActivityLog();
        serviceRequestActivityLog.setId(log.getId());
        // The submit date is divided by 1000 with integer truncation, so 12345678 becomes 12345,
        // while the modified date is copied unchanged.
        serviceRequestActivityLog.setCreateDate(log.getSubmitDate() / 1000);
        serviceRequestActivityLog.setModifiedDate(log.getModifiedDate());
        serviceRequestActivityLog.setNotes(log.getNotes());
        serviceRequestActivityLog.setSubmitter(log.getSubmitter());
        serviceRequestActivityLog.setSummary(log.getSummary());
        return serviceRequestActivityLog;
    }

    @NonNull
    private static List<ServiceRequestActivityLogAttachment> toServiceRequestAttachments(ActivityLog log) {
        List<ServiceRequestActivityLogAttachment> serviceRequestActivityLogAttachments = new ArrayList<>();
        // A null or empty attachment list yields an empty list, never null, which the caller's
        // addAll relies on.
        if (log.getAttachments() != null && !log.getAttachments().isEmpty()) {
            for (Attachment attachment : log.getAttachments()) {
                serviceRequestActivityLogAttachments.add(toServiceRequestAttachment(attachment, log.getId()));
            }
        }
        return serviceRequestActivityLogAttachments;
    }

    @NonNull
    private static ServiceRequestActivityLogAttachment toServiceRequestAttachment(Attachment attachment,
                                                                                  String activityLogId) {
        ServiceRequestActivityLogAttachment att = new ServiceRequestActivityLogAttachment();
        att.setId(attachment.getId());
        att.setAttachmentName(attachment.getName());
        att.setAttachmentContentType(attachment.getContentType());
        // The id of the log the attachment came from is the only link back to its log.
        att.setActivityLogId(activityLogId);
        return att;
    }
}
