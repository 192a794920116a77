/*
 * Parses an approval notification payload with Gson into an ApprovalNotificationFeedDataVO and
 * exposes its values through plain getters, most of which forward unchanged. It implements only
 * the FeedData marker, not FeedDataInterface, so FeedDataFactory cannot return it. Several names
 * differ from ApprovalFeedData's, such as getFreeTextLabel and getTurnaroundTimeUnits. Service
 * request, change and sb values sit side by side, each read through its own getter.
 */
package com.zaldetra.myit.vo.feeddata;

import android.util.Log;

import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalNotificationFeedDataVO;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ApprovalNotificationFeedData implements FeedData {

    private static final String TAG = ApprovalNotificationFeedData.class.getSimpleName();
    /**
     * Package-private, so other classes in this package can read or replace it directly;
     * everything else goes through the getters.
     */
    ApprovalNotificationFeedDataVO dataHolder;

    public ApprovalNotificationFeedData(String json){
        // Logs the full payload at debug level before parsing.
        Log.d(TAG, json);
        Gson gson = new Gson();
        // No exception handling or null check here: malformed JSON makes the constructor throw
        // JsonSyntaxException, and a null or empty string leaves dataHolder null, so every getter
        // then throws NullPointerException.
        dataHolder = gson.fromJson(json, ApprovalNotificationFeedDataVO.class);
    }

    public ApprovalNotificationFeedData(JSONObject json){
        // Re-serializes the JSONObject so that both constructors parse the same way.
        this(json.toString());
    }

    public String getProviderSourceName() {
        return dataHolder.getProviderSourceName();
    }

    public String getApplication() {
        return dataHolder.getApplication();
    }

    public String getMyStuffItemName() {
        return dataHolder.getMyStuffItemName();
    }

    public String getApprovalStatus() {
        return dataHolder.getApprovalStatus();
    }

    public long getExpectedDate() {
        return dataHolder.getExpectedDate();
    }

    /**
     * Returns an int, whereas FeedDataInterface declares getQuantity as long.
     */
    public int getQuantity() {
        return dataHolder.getQuantity();
    }

    public long getTurnaroundTime() {
        return dataHolder.getTurnaroundTime();
    }

    public int getTurnaroundTimeUnits() {
        return dataHolder.getTurnaroundTimeUnits();
    }

    public String getSrdDescription() {
        return dataHolder.getSrdDescription();
    }

    public String getSrdTitle() {
        return dataHolder.getSrdTitle();
    }

    public String getRequestorLoginId() {
        return dataHolder.getRequestorLoginId();
    }

    public String getRequestorFullName() {
        return dataHolder.getRequestorFullName();
    }

    public String getSrRequestId() {
        return dataHolder.getSrRequestId();
    }

    public String getSrId() {
        return dataHolder.getSrId();
    }

    public String getApprovalId() {
        return dataHolder.getApprovalId();
    }

    public String getApprovalPriority() {
        return dataHolder.getApprovalPriority();
    }

    public String getFeedId() {
        return dataHolder.getFeedId();
    }

    public ApprovalNotificationFeedDataVO.SRCost getSrCost() {
        return dataHolder.getSrCost();
    }

    public String getSrdId() {
        return dataHolder.getSrdId();
    }

    public String getJustification() {
        return dataHolder.getJustification();
    }

    public boolean getRejectRequiresJustification() {
        return dataHolder.getRejectRequiresJustification();
    }

    public long getChangeCreateDate() {
        return dataHolder.getChangeCreateDate();
    }

    public String getChangeDescription() {
        return dataHolder.getChangeDescription();
    }

    public String getChangeId() {
        return dataHolder.getChangeId();
    }

    /**
     * The sb getters map to sbRequest fields in the holder: the title to getSbRequestTitle, the id
     * to getSbRequestId.
     */
    public String getSbTitle() {
        return dataHolder.getSbRequestTitle();
    }

    public String getSbId() {
        return dataHolder.getSbRequestId();
    }

    /**
     * Boxed Double, so it may be null, and a caller that unboxes it to a double would then throw
     * NullPointerException.
     */
    public Double getSbCostValues() {
        return dataHolder.getSbCostValue();
    }

    public String getSbCostSchedule() {
        return dataHolder.getSbCostSchedule();
    }

    public String getSbCostCurrencyCode() {
        return dataHolder.getSbCostCurrencyCode();
    }

    public String getSbRequestDescription() {
        return dataHolder.getSbRequestDescription();
    }

    public Double getSbRecurringCostValue() {
        return dataHolder.getSbRecurringCostValue();
    }

    public String getOrderId() {
        return dataHolder.getOrderId();
    }

    public String getOrderDesc() {
        return dataHolder.getOrderDesc();
    }

    public boolean isPasswordRequired() {
        return dataHolder.isPasswordRequired();
    }

    public String getDisplayId() {
        return dataHolder.getDisplayId();
    }

    /**
     * Named getFreeTextLabel here, but getFreeLabelText in FeedDataInterface and ApprovalFeedData.
     */
    public String getFreeTextLabel() {
        return dataHolder.getFreeTextLabel();
    }

    public boolean sbImported(){
        return ServiceRequestUtils.sbImported(dataHolder.getExternalSource());
    }

    public boolean isSbe(){
        // Uses the same test as ApprovalFeedData.isSbe: true only when the application parses to
        // sbe_request.
        return ApprovalApplication.valueOfSafe(getApplication()) == ApprovalApplication.sbe_request;
    }

    public String getActingAsFullName() {
        return dataHolder.getActingAsFullName();
    }
}
