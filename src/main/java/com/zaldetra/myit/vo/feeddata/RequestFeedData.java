/*
 * Adapts a request feed entry to FeedData and FeedDataInterface by deserializing the raw JSON into
 * a TimelineRequestVO with Gson and answering most getters from it. Some answers don't come from
 * the VO: the requestor is the logged-in user's login, the acting-as and application getters
 * return null, and the approval ID and approval type getters throw. The nested editor works on the
 * same VO, so status changes made through it show up here and in the JSON it produces.
 */
package com.zaldetra.myit.vo.feeddata;

import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.vo.TimelineRequestVO;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFeedData implements FeedData, FeedDataInterface {

    /**
     * Assigned only by the constructor. After a Gson syntax error it holds a default
     * TimelineRequestVO, whose getters then supply every value.
     */
    private TimelineRequestVO mRequestVO;

    public boolean canRequestAgain() {
        return this.mRequestVO.isCanRequestAgain();
    }

    public String getExternalId() {
        return this.mRequestVO.getExternalId();
    }

    public String getSource() {
        return mRequestVO.getExternalSource();
    }
    public String getProviderSourceName() {
        return mRequestVO.getProviderSourceName();
    }

    @Override
    public long getTurnAroundTime() {
        return mRequestVO.getTurnaroundTime();
    }

    @Override
    public int getTurnAroundTimeUnits() {
        return mRequestVO.getTurnAroundTimeUnits();
    }


    @Override
    public long getQuantity(){
        return mRequestVO.getQuantity();
    }
    @Override
    public String getBundleName() {
        return mRequestVO.getBundleName();
    }

    @Override
    public String getSrdId(){
        return mRequestVO.getSrdId();
    }

    @Override
    public String getOrderId() {
        return mRequestVO.getOrderId();
    }

    @Override
    public String getOrderDesc() {
        return mRequestVO.getOrderDesc();
    }

    @Override
    public int getUrgency() {
        return mRequestVO.getUrgency();
    }

    @Override
    public List<ApprovalDetails> getApprovalDetails() {
        return mRequestVO.getApprovalDetails();
    }

    @Override
    public Double getCostValue() {
        return mRequestVO.getCostValue();
    }

    @Override
    public double getRecurringCostValue() {
        return mRequestVO.getRecurringCostValue();
    }

    @Override
    public String getCostSchedule() {
        return mRequestVO.getCostSchedule();
    }

    /**
     * Request feeds have no approval ID here, so callers must check the feed type first or handle
     * UnsupportedOperationException.
     */
    @Override
    public String getApprovalId() {
        throw new UnsupportedOperationException("Not implemented for requests");
    }

    @Override
    public String getCostCurrencyCode() {
        return mRequestVO.getCostCurrencyCode();
    }

    @Override
    public int getCostFractionDigits() {
        // A missing fraction-digit count falls back to 2; a stored value, including 0, is returned
        // unboxed.
        return mRequestVO.getCostFractionDigits()==null ? 2 : mRequestVO.getCostFractionDigits();
    }

    @Override
    public String getImageUrl() {
        return mRequestVO.getImageUrl();
    }

    @Override
    public long getCreateDate() {
        return mRequestVO.getCreateDate();
    }

    @Override
    public long getExpectedDate() {
        return mRequestVO.getExpectedDate();
    }

    /**
     * True only when the approval list exists and has at least one entry; getApprovalStatus relies
     * on this before reading index 0.
     */
    @Override
    public boolean hasApproval() {
        return !(mRequestVO.getApprovalDetails() == null)
                && mRequestVO.getApprovalDetails().size() > 0;
    }

    @Override
    public ApprovalSourceType getApprovalType() {
        throw new UnsupportedOperationException("don't use this method for request feed datas");
    }

    /**
     * Taken from the stored user login in preferences rather than the request JSON, so each
     * RequestFeedData reports the current login; getRequestor returns the same value.
     */
    @Override
    public String getRequestorFullName() {
        return MyitApplication.getPreferencesManager().getUserLogin();
    }

    @Override
    public boolean getNeedsAttention() {
        return mRequestVO.getNeedsAttention();
    }

    @Override
    public boolean isSbe() {
        return  mRequestVO.isSbe();
    }

    /**
     * Can be created only through getEditor, because its constructor is private. It holds the
     * RequestFeedData itself, so edits change that instance and not a copy.
     */
    public static class RequestFeedDataEditor {
        private RequestFeedData data;

        private RequestFeedDataEditor(RequestFeedData data) {
            this.data = data;
        }

        /**
         * Serializes the VO with Gson and re-parses the text into a JSONObject, so the result
         * includes any earlier setStatus calls. On JSONException it logs and returns null.
         */
        public JSONObject toJsonObject(){
            JSONObject obj = null;
            try {
                obj = new JSONObject(new Gson().toJson(data.mRequestVO));
            } catch (JSONException e) {
                Log.d(this.getClass().getSimpleName(),"Request Data wrapping to json failed");
            }
            return obj;
        }

        public void setStatus(int status){
            data.mRequestVO.setStatus(status);
        }
    }
    /**
     * Only JsonSyntaxException is caught. In that case a default VO is used and a debug line is
     * logged, so malformed request JSON leaves a default VO instead of an exception.
     */
    public RequestFeedData(String jsonString) {
        try {
            Gson gson = new Gson();
            mRequestVO = gson.fromJson(jsonString, TimelineRequestVO.class);
        } catch (JsonSyntaxException e) {
            mRequestVO = new TimelineRequestVO();
            Log.d("error", "Request Json parse failed");
        }
    }

    @Override
    public String getFeedId() {
        return mRequestVO.getFeedId();
    }

    @Override
    public int getStatusCode() {
        return mRequestVO.getStatusCode();
    }

    @Override
    public String getPriority() {
        return mRequestVO.getPriority();
    }

    @Override
    public String getStatusName() {
        return mRequestVO.getStatusName();
    }

    @Override
    public String getStatusReason() {
        return mRequestVO.getStatusReason();
    }

    /**
     * Reports only the status of the first approval in the list, and null when there are no
     * approvals.
     */
    @Override
    public String getApprovalStatus() {
        if (hasApproval()) {
            ApprovalDetails appDet = mRequestVO.getApprovalDetails().get(0);
            return appDet.getStatus();
        }
        return null;
    }

    @Override
    public String getRequestor() {
        return getRequestorFullName();
    }

    @Override
    public String getTitle() {
        return mRequestVO.getTitle();
    }

    @Override
    public String getMyStuffName() {
        return mRequestVO.getMyStuffItemName();
    }

    @Override
    public String getRequestId() {
        return mRequestVO.getRequestId();
    }

    public RequestFeedDataEditor getEditor(){
        return new RequestFeedDataEditor(this);
    }

    @Override
    public String getDisplayId() {
        return mRequestVO.getDisplayId();
    }


    public String getFreeLabelText() {
        return mRequestVO.getFreeLabelText();
    }

    /**
     * Decided by ServiceRequestUtils from the request's external source alone.
     */
    @Override
    public boolean sbImported() {
        return ServiceRequestUtils.sbImported(mRequestVO.getExternalSource());
    }

    @Override
    public String getActingAs() {
        return null;
    }

    @Override
    public String getActingAsFullName() {
        return null;
    }

    @Override
    public String getApplication() {
        return null;
    }

}
