/*
 * Bundles approvals, approval processes and approval comments with a sync time in a mutable
 * holder. Each list has a plain getter and setter with no null checks. The getters hand back the
 * stored list itself, so a caller that changes it changes this response too.
 */
package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.approval.Approval;
import com.zaldetra.myit.data.model.approval.ApprovalComment;
import com.zaldetra.myit.data.model.approval.ApprovalProcess;

import java.util.List;

public class ApprovalResponse {

    private List<Approval> approvals;
    private List<ApprovalProcess> approvalProcess;
    private List<ApprovalComment> approvalComments;
    /**
     * A primitive long, so it reads 0 unless it is assigned.
     */
    private long syncTime;

    public List<Approval> getApprovals() {
        return approvals;
    }

    public void setApprovals(List<Approval> approvals) {
        this.approvals = approvals;
    }

    public List<ApprovalProcess> getApprovalProcess() {
        return approvalProcess;
    }

    public void setApprovalProcess(List<ApprovalProcess> approvalProcess) {
        this.approvalProcess = approvalProcess;
    }

    public List<ApprovalComment> getApprovalComments() {
        return approvalComments;
    }

    public void setApprovalComments(List<ApprovalComment> approvalComments) {
        this.approvalComments = approvalComments;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
