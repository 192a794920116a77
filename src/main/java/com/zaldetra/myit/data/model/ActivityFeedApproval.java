/*
 * Holds one approval item from the activity feed and derives many of its values from whichever
 * nested details object is present. getApprovalSourceType decides the kind: change details win
 * over service-request details, and with neither the item is DEFAULT. Most derived getters branch
 * on that kind and read the matching details object, falling back to 0, null or an empty string
 * otherwise. Their results therefore depend on which of the two details objects is non-null. Only
 * the item name and order description have setters here.
 */
package com.zaldetra.myit.data.model;

import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.vo.ApproversDetailsVO;
import com.zaldetra.myit.vo.ChangeDetailsVO;
import com.zaldetra.myit.vo.ServiceRequestDetailsVO;
import com.zaldetra.myit.vo.feeddata.ApprovalSourceType;

import java.util.List;

public class ActivityFeedApproval {

    private String summary;

    private String application;

    private String sourceId;

    private String id;

    private String status;

    private String priority;

    private int priorityOrder;

    private String approvalRequestNumber;

    private ApproversDetailsVO[] approversDetails;

    private long modifiedDate;

    private List<ApprovalDetails> approvalDetails;

    /**
     * Service-request details. When non-null they override orderId and supply a missing
     * myStuffItemName, and they mark the item as a service request unless changeDetails is also
     * set.
     */
    private ServiceRequestDetailsVO srDetails;

    /**
     * Change details. When non-null the item is treated as a change request whether or not
     * srDetails is set.
     */
    private ChangeDetailsVO changeDetails;

    private String orderId;

    private String detailId;

    private long actionDate;

    private long dueSoonDate;

    private long createDate;

    private String requestor;

    private String externalSource;

    private String orderDesc;

    private String myStuffItemName;

    private String applicationId;

    private String feedId;

    private String imageUrl;

    private boolean needsAttention;

    private boolean rejectRequiresJustification;

    private boolean passwordRequired;

    private String providerSourceName;

    private String actingAs;

    private String actingAsFullName;

    private String processName;

    /**
     * Falls back to the service-request item name only when no name was set directly.
     */
    public String getMyStuffItemName() {
        if (myStuffItemName == null && srDetails != null) {
            return srDetails.getMyStuffItemName();
        }
        return myStuffItemName;
    }

    public void setMyStuffItemName(String myStuffItemName) {
        this.myStuffItemName = myStuffItemName;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public ServiceRequestDetailsVO getServiceRequestDetails() {
        return srDetails;
    }

    public ChangeDetailsVO getChangeDetails() {
        return changeDetails;
    }

    public String getPriority() {
        return priority;
    }

    public List<ApprovalDetails> getApprovalDetails() {
        return approvalDetails;
    }

    public String getApprovalId() {
        return id;
    }

    /**
     * Here srDetails takes priority over the item's own orderId, the reverse of the precedence in
     * getMyStuffItemName.
     */
    public String getOrderId() {
        if (srDetails != null) {
            return srDetails.getOrderId();
        }
        return orderId;
    }

    public String getApplication() {
        return application;
    }

    public String getRequestor() {
        return requestor;
    }

    /**
     * Chooses change details first, then service-request details, then the raw requestor string.
     * The result is empty only if both name parts count as null. If just one does, the parts are
     * still joined: first "Jo" with last null gives "Jo null".
     */
    public String getRequestorFullName() {
        if (changeDetails != null) {
            if (checkForStringNull(changeDetails.getRequesterFirstName()) && checkForStringNull(changeDetails.getRequesterLastName())) {
                return "";
            } else {
                return changeDetails.getRequesterFirstName() + " " + changeDetails.getRequesterLastName();
            }
        } else if (srDetails != null) {
            if (checkForStringNull(srDetails.getRequestedByPersonFirstName()) && checkForStringNull(srDetails.getRequestedByPersonLastName())) {
                return "";
            } else {
                return srDetails.getRequestedByPersonFirstName() + " " + srDetails.getRequestedByPersonLastName();
            }
        } else {
            return requestor;
        }
    }

    /**
     * Treats null, or text that trims to the word null in any letter case (such as " Null "), as
     * missing.
     */
    private boolean checkForStringNull(String parameter) {
        if (parameter == null) {
            return true;
        }
        return parameter.trim().equalsIgnoreCase("null");
    }

    public String getStatus() {
        return status;
    }

    /**
     * Like the other service-request-only getters, reads srDetails only when the kind is
     * SERVICE_REQUEST. An item that also has changeDetails therefore returns the fallback 0 even
     * if srDetails is set.
     */
    public long getExpectedDate() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getExpectedDate();
        }
        return 0;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getSummary() {
        return summary;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ApprovalSourceType getApprovalSourceType() {
        if (changeDetails != null) {
            return ApprovalSourceType.CHANGE_REQUEST;
        }
        if (srDetails != null) {
            return ApprovalSourceType.SERVICE_REQUEST;
        }

        return ApprovalSourceType.DEFAULT;
    }

    /**
     * Returns a boxed Double so that items of other kinds give null instead of 0, keeping "no
     * cost" apart from a zero cost.
     */
    public Double getCostValue() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getCostValue();
        }
        return null;
    }

    public double getRecurringCostValue() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getRecurringCostValue();
        }
        return 0;
    }

    public String getCostSchedule() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getCostSchedule();
        }
        return null;
    }

    public String getCostCurrencyCode() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getCostCurrencyCode();
        }
        return null;
    }

    public long getTurnaroundTime() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getTurnaroundTime();
        }
        return 0;
    }

    public int getTurnaroundTimeUnits() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getTurnaroundTimeUnits();
        }
        return 0;
    }

    public String getSrdId() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getSrdId();
        }
        return null;
    }

    /**
     * Reads whichever details object matches the kind, so urgency comes from change details when
     * both objects are set. DEFAULT yields 0.
     */
    public int getUrgency() {
        ApprovalSourceType sourceType = getApprovalSourceType();
        if (sourceType == ApprovalSourceType.CHANGE_REQUEST) {
            return changeDetails.getUrgency();
        } else if (sourceType == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getUrgency();
        }

        return 0;
    }

    public long getQuantity() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getQuantity();
        }
        return 0;
    }

    /**
     * Tests srDetails directly rather than the kind, so a change request that also carries
     * srDetails still returns its bundle name. With no srDetails it returns an empty string.
     */
    public String getBundleName() {
        return (srDetails == null) ? "" : srDetails.getBundleName();
    }

    public long getDueSoonDate() {
        return dueSoonDate;
    }

    public long getActionDate() {
        return actionDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Once DEFAULT and change requests are ruled out, the remaining kind is a service request, so
     * srDetails is non-null at the last return.
     */
    public int getStatusCode() {
        ApprovalSourceType sourceType = getApprovalSourceType();
        if (sourceType == ApprovalSourceType.DEFAULT) {
            return 0;

        } else if (sourceType == ApprovalSourceType.CHANGE_REQUEST) {
            return changeDetails.getStatusCode();
        }

        return srDetails.getStatus();
    }

    /**
     * Uses the same three-way dispatch as getStatusCode, returning an empty string for DEFAULT.
     */
    public String geStatusName() {
        ApprovalSourceType sourceType = getApprovalSourceType();
        if (sourceType == ApprovalSourceType.DEFAULT) {
            return "";

        } else if (sourceType == ApprovalSourceType.CHANGE_REQUEST) {
            return changeDetails.getStatusName();
        }

        return srDetails.getStatusName();
    }

    /**
     * Takes the feed id from the service-request details and gives null for other kinds.
     */
    public String getFeedId() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return getServiceRequestDetails().getFeedId();
        }
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getNeedsAttention() {
        return needsAttention;
    }

    public boolean getRejectRequiresJustification() {
        return rejectRequiresJustification;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * Prefers change details, then service-request details. DEFAULT gives an empty string rather
     * than null.
     */
    public String getDescription() {
        ApprovalSourceType sourceType = getApprovalSourceType();
        if (sourceType == ApprovalSourceType.DEFAULT) {
            return "";
        } else if (sourceType == ApprovalSourceType.CHANGE_REQUEST) {
            return changeDetails.getDescription();
        }

        return srDetails.getDescription();
    }

    /**
     * Like getBundleName, tests srDetails directly, but falls back to null instead of an empty
     * string.
     */
    public String getDisplayId() {
        return srDetails != null ? srDetails.getDisplayId() : null;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    /**
     * Only a service request yields a label, taken from srDetails. Every other path returns null.
     */
    public String getFreeLabelText() {
        ApprovalSourceType sourceType = getApprovalSourceType();
        if (sourceType == ApprovalSourceType.DEFAULT) {
            return null;
        } else if (sourceType == ApprovalSourceType.CHANGE_REQUEST) {
            // short description labels: not supported for changes approvals
            return null;
        } else if (sourceType == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getFreeLabelText();
        }
        return null;
    }

    public String getExternalSource() {
        if (getApprovalSourceType() == ApprovalSourceType.SERVICE_REQUEST) {
            return srDetails.getExternalSource();
        }
        return null;
    }

    public String getActingAs() {
        return actingAs;
    }

    public String getActingAsFullName() {
        return actingAsFullName;
    }
}
