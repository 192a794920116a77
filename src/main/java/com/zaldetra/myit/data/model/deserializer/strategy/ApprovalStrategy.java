/*
 * Collects approval data from named JSON sources into one ApprovalResponse. Each parse call picks
 * a setter by source name, and getResponse hands back the object those calls filled, so it is read
 * only after the sources have been parsed.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.approval.Approval;
import com.zaldetra.myit.data.model.approval.ApprovalComment;
import com.zaldetra.myit.data.model.approval.ApprovalProcess;
import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.google.gson.JsonObject;

public class ApprovalStrategy extends DataSourceStrategy<ApprovalResponse> {
    private static final String SOURCE_APPROVAL = "Approval";
    private static final String SOURCE_APPROVAL_PROCESS = "ApprovalProcess";
    private static final String SOURCE_APPROVAL_COMMENTS = "ApprovalComments";


    /**
     * One response per strategy instance. It is never replaced, so every parse call adds to the
     * same object.
     */
    private ApprovalResponse mResponse = new ApprovalResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        // Only the Approval source carries syncTime here, and names that match no constant are
        // ignored.
        if (responseName.equals(SOURCE_APPROVAL)) {
            mResponse.setApprovals(parseItems(json,Approval[].class));
            if (json.has("syncTime")) {
                mResponse.setSyncTime(json.get("syncTime").getAsLong());
            }
        } else if (responseName.equals(SOURCE_APPROVAL_PROCESS)) {
            mResponse.setApprovalProcess(parseItems(json,ApprovalProcess[].class));
        } else if (responseName.equals(SOURCE_APPROVAL_COMMENTS)) {
            mResponse.setApprovalComments(parseItems(json, ApprovalComment[].class));
        }
    }

    @Override
    public ApprovalResponse getResponse() {
        return mResponse;
    }
}
