/*
 * Wraps an approval feed item, parsed with Gson into an ActivityFeedApproval, and exposes it
 * through FeedDataInterface; FeedDataFactory returns it for the APPROVALS object type. Parsing
 * happens once, in the constructor. Most getters then forward to the parsed object, a few under
 * other names (the title comes from the summary, the request id from the source id). getOrderDesc
 * and getExpectedDate consult the nested service request details. toJsonString serializes the
 * parsed object back with Gson.
 */
package com.zaldetra.myit.vo.feeddata;

import android.util.Log;

import com.zaldetra.myit.data.model.ActivityFeedApproval;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.json.JSONObject;

public class ApprovalFeedData implements FeedData, FeedDataInterface {

    private static final String LOG_TAG = ApprovalFeedData.class.getSimpleName();

    /**
     * Set in the constructor and never left null there, which is why most getters use it without a
     * check.
     */
    private ActivityFeedApproval mApproval = null;

    public ApprovalFeedData(final JSONObject data) {
        // Goes through the JSON text so that both constructors share the same Gson parsing.
        this(data.toString());
    }

    public ApprovalFeedData(String jsonString) {
        try {
            final Gson gson = new Gson();
            mApproval = gson.fromJson(jsonString, ActivityFeedApproval.class);
            // Gson returns null for a null or empty input string; an empty ActivityFeedApproval is
            // used instead so the getters do not hit a null.
            if (mApproval == null) {
                mApproval = new ActivityFeedApproval();
            }
        } catch (JsonSyntaxException e) {
            // Approval Json parsing failed
            mApproval = new ActivityFeedApproval();
            Log.d("error", "Approval Json parse failed");
        }
    }

    @Override
    public long getTurnAroundTime() {
        return mApproval.getTurnaroundTime();
    }

    @Override
    public int getTurnAroundTimeUnits() {
        return mApproval.getTurnaroundTimeUnits();
    }

    @Override
    public long getQuantity() {
        return mApproval.getQuantity();
    }

    @Override
    public String getBundleName() {
        return mApproval.getBundleName();
    }

    @Override
    public String getSrdId() {
        return mApproval.getSrdId();
    }

    @Override
    public int getUrgency() {
        return mApproval.getUrgency();
    }

    @Override
    public String getImageUrl() {
        return mApproval.getImageUrl();
    }

    @Override
    public long getCreateDate() {
        return mApproval.getCreateDate();
    }

    @Override
    public long getExpectedDate() {
        // the expected date is taken from the service request details only
        if (mApproval != null && mApproval.getServiceRequestDetails() != null)
            return mApproval.getServiceRequestDetails().getExpectedDate();
        else
            Log.w(LOG_TAG, "expected date can't be extracted");
        // -1 marks a missing expected date, and a caller has to tell it apart from a real value.
        return -1;
    }

    @Override
    public boolean hasApproval() {
        // True only for a non-null list with at least one entry.
        return mApproval.getApprovalDetails() != null && mApproval.getApprovalDetails().size() > 0;
    }

    @Override
    public ApprovalSourceType getApprovalType() {
        return mApproval.getApprovalSourceType();
    }

    @Override
    public List<ApprovalDetails> getApprovalDetails() {
        return mApproval.getApprovalDetails();
    }

    @Override
    public Double getCostValue() {
        return mApproval.getCostValue();
    }

    @Override
    public double getRecurringCostValue() {
        return mApproval.getRecurringCostValue();
    }

    @Override
    public String getCostSchedule() {
        return mApproval.getCostSchedule();
    }

    @Override
    public String getCostCurrencyCode() {
        return mApproval.getCostCurrencyCode();
    }

    @Override
    public String getApprovalId() {
        return mApproval.getApprovalId();
    }

    @Override
    public String getApplication() {
        return mApproval.getApplication();
    }

    @Override
    public String getRequestor() {
        return mApproval.getRequestor();
    }

    @Override
    public String getRequestorFullName() {
        return mApproval.getRequestorFullName();
    }

    @Override
    public String getApprovalStatus() {
        return mApproval.getStatus();
    }

    @Override
    public String getFeedId() {
        return mApproval.getFeedId();
    }

    @Override
    public int getStatusCode() {
        return mApproval.getStatusCode();
    }

    @Override
    public String getPriority() {
        return mApproval.getPriority();
    }

    @Override
    public String getStatusName() {
        return mApproval.geStatusName();
    }

    @Override
    public String getTitle() {
        // The title is the approval's summary field.
        return mApproval.getSummary();
    }

    @Override
    public String getMyStuffName() {
        return mApproval.getMyStuffItemName();
    }

    @Override
    public String getRequestId() {
        // The request id is the approval's source id.
        return mApproval.getSourceId();
    }

    @Override
    public String getOrderId() {
        return mApproval.getOrderId();
    }

    @Override
    public String getOrderDesc() {
        if (mApproval == null) {
            return "";
        } else if (mApproval == null) {
            return null;
        }
        // Picks the first non-empty description: the approval's own, then the service request
        // details'; if neither is non-empty, the approval's own value is returned as is, e.g. own
        // "" and details "Laptop" gives "Laptop", own null and details absent gives null.
        if (mApproval.getOrderDesc()!= null && mApproval.getOrderDesc().length() > 0 )
            return mApproval.getOrderDesc();
        else if (mApproval.getServiceRequestDetails() != null
                && mApproval.getServiceRequestDetails().getOrderDesc() != null
                && mApproval.getServiceRequestDetails().getOrderDesc().length() > 0 )
            return mApproval.getServiceRequestDetails().getOrderDesc();
        else
            return mApproval.getOrderDesc();
    }

    @Override
    public boolean getNeedsAttention() {
        return mApproval.getNeedsAttention();
    }

    public boolean getRejectRequiresJustification() {
        return mApproval.getRejectRequiresJustification();
    }

    public String getDescription(){
        return mApproval.getDescription();
    }

    /**
     * Serializes the whole approval object.
     */
    public String toJsonString() {
        final Gson gson = new Gson();
        // After a parse failure this serializes the empty ActivityFeedApproval created in the
        // constructor, not the input text.
        return gson.toJson(mApproval);
    }

    public long getDueSoonTime() {
        return mApproval.getDueSoonDate();
    }

    public long getActionTime() {
        return mApproval.getActionDate();
    }

    @Override
    public String getDisplayId() {
        return mApproval.getDisplayId();
    }

    @Override
    public String getFreeLabelText() {
        return mApproval.getFreeLabelText();
    }

    @Override
    public boolean isSbe(){
        // valueOfSafe maps the application string to an ApprovalApplication; only sbe_request
        // makes this true.
        return ApprovalApplication.valueOfSafe(mApproval.getApplication()) == ApprovalApplication.sbe_request;
    }

    @Override
    public boolean sbImported(){
        // Decided by ServiceRequestUtils from the external source string alone.
        return ServiceRequestUtils.sbImported(mApproval.getExternalSource());
    }

    @Override
    public String getActingAs() {
        return mApproval.getActingAs();
    }

    @Override
    public String getActingAsFullName() {
        return mApproval.getActingAsFullName();
    }

    public boolean isPasswordRequired() {
        return mApproval.isPasswordRequired();
    }

    public String getProviderSourceName() {
        return mApproval.getProviderSourceName();
    }

    @Override
    public int getCostFractionDigits() {
        return -1;  // no fraction digits; just use default method
    }

    @Override
    public String getStatusReason() {
        // No status reason is held for approvals, so this returns null.
        return null;
    }

}
