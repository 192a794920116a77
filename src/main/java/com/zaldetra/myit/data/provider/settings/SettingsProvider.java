package com.zaldetra.myit.data.provider.settings;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.model.settings.UserPreferences;

import java.util.List;

/**
 * This is the settings provider. All the app settings (including user settings) should be handled by this provider. 
 */
public interface SettingsProvider {

    /**
     * Gets the branding settings
     */
    void rebrandingSettings(DataListener<List<RebrandingSettings>> listener);

    /**
     * Gets the feature settings
     */
    void featureSettings(DataListener<List<FeatureSettings>> listener);

    /**
     * Gets user preferences configuration
     */
    void userPreferences(DataListener<List<UserPreferences>> listener);

    /**
     * Updates user preferences configuration
     */
    void updateUserPreferences(DataListener<Void> listener, UserPreferences userPreferences);

    /**
     * Gets the logged in user information
     */
    void person(DataListener<Person> listener);

    /**
     * Gets the user information with specific person id.
     */
    void personById(DataListener<Person> listener, String personId);

    /**
     * Verifies OBO privileges for user
     */
    void hasOBOPrivileges(DataListener<Boolean> listener);

    /**
     * Lists the supported request features
     */
    void srSupportedFeatures(DataListener<String[]> listener);

    /**
     * Lists the supported approval statuses
     */
    void approvalSupportedStatuses(DataListener<String[]> listener);

    /**
     * Lists the supported request statuses
     */
    void srSupportedStatuses(DataListener<Integer[]> listener);

}
