package com.zaldetra.myit.vo;

/**
 * Signature of one approval step: its status (an ApprovalStatus name), the justification given and
 * the approvers asked to sign.
 */
public class SignatureTimelineVO {
    private String status;
    private String justification;
    private ApproverVO[] approvers;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJustification() {
        return justification;
    }

    public ApproverVO[] getApprovers() {
        return approvers;
    }
}
