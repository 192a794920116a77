/*
 * Collects comment data through setters, most of which return the builder for chaining. It then
 * turns that data into a ServiceRequestActivityLog wrapped in a CommentServerWrapper.
 * createCommentRequestRequest copies the full set of comment fields, while
 * createCommentRequestForApproval copies only the ids and notes. Fields a caller never sets stay
 * null, except workInfoType and viewAccess, which start with defaults.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;

@SuppressWarnings({"unused"})
public class CommentRequestWrapperBuilder {
    private String providerSourceName = null;
    private Long modifiedDate = null;
    private String srId = null;
    private String approvalId = null;
    // Default work-info type, passed to the log only by createCommentRequestRequest.
    private String workInfoType = "Customer Communication";
    private String notes = null;
    private String summary = null;
    // Default view access of 1, passed on only by createCommentRequestRequest.
    private Integer viewAccess = 1;
    private String attachment = null;
    private String submitter = null;
    private String attachmentName = null;
    private String attachmentContentType = null;
    private String attachmentSize = null;

    public CommentRequestWrapperBuilder setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
        return this;
    }

    public CommentRequestWrapperBuilder setSrId(String srId) {
        this.srId = srId;
        return this;
    }

    // Returns void, unlike the other setters, so it cannot sit inside a call chain and must be a
    // separate statement.
    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    // Also derives summary from the notes, so a null argument fails inside setSummary when it
    // calls length().
    public CommentRequestWrapperBuilder setNotes(String notes) {
        this.notes = notes;
        setSummary(notes);
        return this;
    }

    // Notes longer than 100 characters are cut to their first 99. A 150-character note gives a
    // 99-character summary, and a note of exactly 100 characters is kept whole.
    private CommentRequestWrapperBuilder setSummary(String notes) {
        if (notes.length() > 100) {
            this.summary = notes.substring(0, 99);
        } else {
            this.summary = notes;
        }
        return this;
    }

    public CommentRequestWrapperBuilder setAttachment(String attachment) {
        this.attachment = attachment;
        return this;
    }

    public CommentRequestWrapperBuilder setSubmitter(String submitter) {
        this.submitter = submitter;
        return this;
    }

    public CommentRequestWrapperBuilder setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
        return this;
    }

    // Besides the ids and notes, sends the submitter, the attachment and its name, plus the
    // defaults viewAccess 1 and workInfoType "Customer Communication".
    public CommentServerWrapper createCommentRequestRequest() {
        ServiceRequestActivityLog ServiceRequestActivityLog = new ServiceRequestActivityLog();
        ServiceRequestActivityLog.setProviderSourceName(providerSourceName);
        ServiceRequestActivityLog.setSrId(srId);
        ServiceRequestActivityLog.setApprovalId(approvalId);
        ServiceRequestActivityLog.setNotes(notes);
        ServiceRequestActivityLog.setSubmitter(submitter);
        ServiceRequestActivityLog.setAttachment(attachment);
        ServiceRequestActivityLog.setAttachmentName(attachmentName);
        ServiceRequestActivityLog.setViewAccess(viewAccess);
        ServiceRequestActivityLog.setWorkInfoType(workInfoType);

        return new CommentServerWrapper(ServiceRequestActivityLog);
    }

    // Sets only the provider source name, srId, approvalId and notes on the log. Submitter,
    // attachment, viewAccess and workInfoType stay unset there, whatever the builder holds.
    public CommentServerWrapper createCommentRequestForApproval() {
        ServiceRequestActivityLog activityLog = new ServiceRequestActivityLog();

        activityLog.setProviderSourceName(providerSourceName);
        activityLog.setSrId(srId);
        activityLog.setApprovalId(approvalId);
        activityLog.setNotes(notes);
        return new CommentServerWrapper(activityLog);
    }
}
