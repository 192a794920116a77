/*
 * Plain holder for one approval step, without Parcel support. approvalId and sourceId can be set
 * but not read through this class, while order and level can be read but have no setter here.
 */
package com.zaldetra.myit.data.model.approval;

import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.SignatureTimelineVO;

/**
 * One approval step of a request: its approval id, status, priority, order and level, and the
 * signature with its approvers.
 */
public class ApprovalDetails {

    private String approvalId;
    private String sourceId;
    private String status;
    private String priority;
    /**
     * order and level are primitives, so an absent value reads as 0 and cannot be told apart from
     * a real 0.
     */
    private int order;
    private int level;
    private ApprovalApplication application;
    private SignatureTimelineVO signature;

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getOrder() {
        return order;
    }

    public int getLevel() {
        return level;
    }

    public ApprovalApplication getApplication() {
        return application;
    }

    public void setApplication(ApprovalApplication application) {
        this.application = application;
    }

    public SignatureTimelineVO getSignature() {
        return signature;
    }

    public void setSignature(SignatureTimelineVO signature) {
        this.signature = signature;
    }
}
