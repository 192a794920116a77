/*
 * Shared compile-time values used across the app: activity request codes, item-type strings, REST
 * path pieces, a timeout span, preference and intent-extra keys, default ports and default image
 * metadata.
 */
package com.zaldetra.myit;

public class Constants {
    public static final int API_VERSION = 18080000;
    public static final int REQUEST_REOPEN = 0x500;
    public static final int REQUEST_VIEW_DETAILS = 0x501;
    public static final int REQUEST_CODE_SUPER_BOX = 0x502;
    public static final int REQUEST_ALL = -1;

    public static final String TYPE_REQUEST = "request";
    public static final String TYPE_INCIDENT = "incident";
    public static final String TYPE_APPOINTMENT = "appointment";
    public static final String TYPE_APPROVAL_DELEGATION_NOTIFICATION = "approval_delegation";

    public static final String TITLE = "title";

    public static final String REST_POSTFIX = "/dwp";
    /**
     * Concatenated at compile time, so REST_PATH is "/dwp/rest".
     */
    public static final String REST_PATH = REST_POSTFIX + "/rest";

    /**
     * 30 * 1000 = 30000, which is thirty seconds when read as milliseconds.
     */
    public static final int THIRTY_SECONDS = 30 * 1000;

    public static final String APP_PREFS_KEY = "DigitalWorkplace";
    public static final String DEFAULT_HTTP_PORT = "80";
    public static final String DEFAULT_HTTPS_PORT = "443";
    public static final int VALUE_UNKNOWN = -1;

    public static final String EXTRA_APPROVAL_ID = "extra_approval_id";
    public static final String EXTRA_APPROVAL_FEATURE = "extra_approval_feature";
    public static final String EXTRA_PROVIDER_SOURCE_NAME = "extra_provider_source_name";
    public static final int APPROVAL_STATUS_CHANGED = 0x1004423;
    /**
     * The %s placeholder is meant to be filled by String.format with the name of the class allowed
     * to make the call.
     */
    public static final String NOT_IMPLEMENTED_DESCRIPTION = "Should not be called. Method works with Database and should be called from %s only.";
    public static final String DEFAULT_IMAGE_NAME = "image.jpg";
    public static final String DEFAULT_IMAGE_CONTENT_TYPE = "image/jpeg";
}
