/*
 * Wraps an UpdateApproval for Gson under the key "Approval" as an object carrying an id, the
 * approval itself under "changes", an optional password and a providerSourceName.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.google.gson.annotations.SerializedName;

public class UpdateApprovalRequest {
    @SerializedName("Approval")
    private UpdateData updateData;

    public UpdateApprovalRequest(UpdateApproval updateApproval) {
        updateData = new UpdateData(updateApproval);
    }

    public UpdateApprovalRequest(UpdateApproval updateApproval, String password) {
        updateData = new UpdateData(updateApproval, password);
    }

    public UpdateData getUpdateData() {
        return updateData;
    }

    /**
     * The id and providerSourceName are copied once, at construction. Changes made later to the
     * approval show up under "changes" but not in these two fields.
     */
    public static class UpdateData {
        private String id;
        @SerializedName("changes")
        private UpdateApproval updateApproval;
        @SerializedName("password")
        private String password;
        private String providerSourceName;

        /**
         * A null approval throws NullPointerException on getId. Without the two-argument form,
         * password stays null.
         */
        public UpdateData(UpdateApproval approval) {
            this.id = approval.getId();
            this.updateApproval = approval;
            this.providerSourceName = approval.getProviderSourceName();
        }

        public UpdateData(UpdateApproval approval, String password) {
            // Chains to the single-argument constructor first, so the id, changes and source name
            // are set the same way, and only then adds the password.
            this(approval);
            this.password = password;
        }

        public String getId() {
            return id;
        }

        public UpdateApproval getUpdateApproval() {
            return updateApproval;
        }

        public String getPassword() {
            return password;
        }

        public String getProviderSourceName() {
            return providerSourceName;
        }
    }
}
