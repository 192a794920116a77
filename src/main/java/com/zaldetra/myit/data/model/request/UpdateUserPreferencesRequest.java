/*
 * Wraps a UserPreferences object for Gson as {"UserPreferences":{"id":..., "changes":{...}}}. The
 * preferences' own id is repeated at the top level.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.google.gson.annotations.SerializedName;

public class UpdateUserPreferencesRequest {
    @SerializedName("UserPreferences")
    private UpdateData updateData;

    public UpdateUserPreferencesRequest(UserPreferences userPreferences) {
        updateData = new UpdateData(userPreferences);
    }

    private static class UpdateData {
        private String id;
        @SerializedName("changes")
        private UserPreferences userPreferences;

        public UpdateData(UserPreferences userPreferences) {
            // The id is copied from the preferences when the object is built. A null argument
            // throws NullPointerException here.
            this.id = userPreferences.getId();
            this.userPreferences = userPreferences;
        }
    }
}
