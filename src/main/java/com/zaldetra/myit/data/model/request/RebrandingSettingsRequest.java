/*
 * Requests the rebranding settings through the MYIT_REBRANDING_SETTINGS query. It sends no
 * parameters, only a fixed list of RebrandingSettings attributes to return.
 */
package com.zaldetra.myit.data.model.request;

public class RebrandingSettingsRequest {
    public static final String QUERY_NAME = "MYIT_REBRANDING_SETTINGS";
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    /**
     * Takes no arguments, so every instance is identical.
     */
    public RebrandingSettingsRequest() {
    }

    /**
     * Its one array lists the attribute names of the RebrandingSettings entity, and the field name
     * is that entity's name.
     */
    public static final class Attributes {
        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] RebrandingSettings = {
                "id", "appointmentsDescriptionInstructions", "unifiedCatalog", "contactIT",
                "getHelpMinPriorityIndicator", "getHelpMaxPriorityIndicator", "toBeFixed",
                "howToNeed", "serviceDeskAppointments", "myRequests", "smthNeed",
                "deviceType", "myStuff", "superboxPlaceholder", "openSuperboxPlaceholder",
                "catalogItemsFilterName", "articlesFilterName",
                "catalogItemsSuperboxFilterName", "articlesSuperboxFilterName"
        };
    }
}
