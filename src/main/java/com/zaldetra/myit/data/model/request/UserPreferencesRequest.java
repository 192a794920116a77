/*
 * Describes a named query for user preferences. The query name is fixed as QUERY_NAME and an
 * Attributes object lists the preference fields to return.
 */
package com.zaldetra.myit.data.model.request;

public class UserPreferencesRequest {
    public static final String QUERY_NAME = "MYIT_USER_PREFERENCES";

    /**
     * The field is initialised from the constant, so every instance carries the same query name
     * and no setter exists to change it.
     */
    private String queryName = QUERY_NAME;
    private Attributes attributes = new Attributes();

    /**
     * The array has no accessors, so its values can only be read by reflection, as by a JSON
     * serializer that emits the field name "UserPreferences" as written.
     */
    public static final class Attributes {
        private String[] UserPreferences = {
                "id",
                "userLoginId",
                "serviceAvailabilityEmailNotification",
                "serviceAvailabilityPushNotification",
                "srEmailCommunication",
                "srPhoneCommunication",
                "email",
                "phone",
                "homeLocationId",
                "homeAssetId",
                "defaultLocationView",
                "defaultFloor",
                "broadcastPushNotification",
                "createDate",
                "modifiedDate",
                "address",
                "city",
                "state",
                "zip",
                "country",
                "feedNotification",
                "feedNotificationMethod"
        };
    }
}
