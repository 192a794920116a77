package com.zaldetra.myit.featuresetting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeatureMetadata;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The object is a helper for get flags to add/hide features
 */
public class FeatureSettingsHelper {

    private static final String TAG = FeatureSettingsHelper.class.getSimpleName();

    // names of the features that can be enabled or disabled
    public static final String FEATURE_KNOWLEDGE_ARTICLES = "KnowledgeArticles";
    public static final String FEATURE_VA_CHAT = "VAChat";
    public static final String FEATURE_CONTACTIT = "ContactIT";
    public static final String FEATURE_CREATE_ASSETS = "UserCreatedAssets";
    public static final String FEATURE_GOOGLE_MAPS = "GoogleMaps";
    public static final String FEATURE_SERVICEHEALTH = "ServiceAvailability";
    public static final String FEATURE_APPOINTMENT = "Appointment";
    public static final String FEATURE_LOCATION = "Location";
    public static final String FEATURE_MY_STUFF = "MyStuff";
    public static final String FEATURE_SBE = "SBE";
    public static final String FEATURE_SURVEYS = "Surveys";
    public static final String FEATURE_UNIFIED_CATALOG = "UnifiedCatalog";
    public static final String FEATURE_ASSISTANCE = "Assistance";
    public static final String FEATURE_UPDATES = "Updates";
    public static final String FEATURE_APPSTORE = "AppStore";
    public static final String FEATURE_APPROVALS = "Approvals";
    public static final String FEATURE_APPROVAL_DELEGATION = "ApprovalDelegation";
    public static final String FEATURE_REQUEST_AGAIN = "RequestAgainIncludesRequestId";
    public static final String FEATURE_EDIT_USER_PROFILE_WORK_DATA = "EditingUserProfileWorkData";


    // key for the request metadata array for request again feature
    public static final String REQUEST_AGAIN_FEATURE_KEY = "REQUEST_AGAIN";

    // a SR status filter key value
    private final static List<Integer> ALL_REQUEST_STATUSES_LIST = new ArrayList<>();

    // a approval status filter value list
    private final static List<String> ALL_APPROVAL_STATUSES_LIST = new ArrayList<>();

    // a list of featured requestes
    private final static List<String> ALL_REQUEST_FEATURES_LIST = new ArrayList<>();

    //Map to hold the data from the table.
    private static final Map<String, FeatureSettings> FEATURE_SETTINGS_MAP = new HashMap<>();

    /**
     * Only populateFromModel and setFeaturesReady change this flag; populateFromTable leaves it as
     * it was.
     */
    private static boolean mFeaturesReady;

    /**
     * Add a list of request statuses that are needed to choose in the user status filter
     *
     * @param requestStatuses a list of request statuses needed to choose in the status filter
     */
    public static void setRequestStatuses(Collection<Integer> requestStatuses) {
        // The list is cleared and refilled in place, so a list already returned by
        // getAllRequestStatuses sees the new values.
        ALL_REQUEST_STATUSES_LIST.clear();
        ALL_REQUEST_STATUSES_LIST.addAll(requestStatuses);
    }

    /**
     * Add a list of request featur's names that could be posted to "Create Request" request
     *
     * @param requestFeatures a list of names of request features that could be posted to
     *                        "Create Request" request
     */
    public static void setRequestFeatures(Collection<String> requestFeatures) {
        ALL_REQUEST_FEATURES_LIST.clear();
        ALL_REQUEST_FEATURES_LIST.addAll(requestFeatures);
    }

    /**
     * Add global variable with apprval statuses
     *
     * @param approvalStatuses approval statuses
     */
    public static void setApprovalStatuses(Collection<String> approvalStatuses) {
        ALL_APPROVAL_STATUSES_LIST.clear();
        ALL_APPROVAL_STATUSES_LIST.addAll(approvalStatuses);
    }

    /**
     * Add a feature setting to the map of all settings
     *
     * @param name     The settings name
     * @param enabled  Enabled or disabled
     * @param metaData Any metadata
     * @param landing  Does this feature represent a landing page
     */
    public static void addFeatureSetting(String name, boolean enabled, String metaData, boolean landing) {
        // Metadata is logged unmodified at debug level.
        Log.d(TAG, name + " : " + (enabled ? "enabled" : "disabled") + " : " + metaData + (landing ? " : landingPage" : ""));

        // A later call with the same name replaces the earlier entry.
        FEATURE_SETTINGS_MAP.put(name, new FeatureSettings(name, enabled, metaData, landing));
    }

    /**
     * Feature state flag getter
     *
     * @param featureName the feature name from FEATURE_* list
     * @return <b>true</b> if the feature is enabled, <b>false</b> otherwise
     */
    public static boolean isFeatureEnabled(String featureName) {
        // A name with no entry counts as disabled, so a feature the server never sent stays off.
        return FEATURE_SETTINGS_MAP.containsKey(featureName) && FEATURE_SETTINGS_MAP.get(featureName).isEnabled();
    }

    /**
     * An object getter for if it is enabled
     *
     * @param featureName Feature name
     * @return Feature Settings if enabled, else null
     */
    public static FeatureSettings getFeatureSettingIfEnabled(String featureName) {
        // Returns null both for an unknown feature and for a disabled one; callers cannot tell
        // which.
        return isFeatureEnabled(featureName) ? FEATURE_SETTINGS_MAP.get(featureName) : null;
    }

    /**
     * Reads the data from the table, parses it, and stores it into a map.
     * @param context The application context.
     */
    public static void populateFromTable(Context context) {

        // Cleared first so that features missing from the table do not survive from an earlier
        // load.
        FEATURE_SETTINGS_MAP.clear();

        ContentResolver cr = context.getContentResolver();

        Cursor result = cr.query(MyitContentProvider.CONTENT_FEATURESETTINGS_URI, null, null, null, null);

        if (result.moveToFirst()) {
            do {
                // Throws IllegalArgumentException if the table lacks any of these columns.
                int columnIndex = result.getColumnIndexOrThrow("NAME");
                String propertyName = result.getString(columnIndex);

                columnIndex = result.getColumnIndexOrThrow("METADATA");
                String metadata = result.getString(columnIndex);

                columnIndex = result.getColumnIndexOrThrow("ENABLED");
                // ENABLED accepts any non-zero value, but LANDINGPAGE needs exactly 1. For
                // example, 2 enables a feature without making it a landing page.
                boolean enabled = (result.getInt(columnIndex) != 0);

                columnIndex = result.getColumnIndexOrThrow("LANDINGPAGE");
                boolean isLanding = (result.getInt(columnIndex) == 1);

                addFeatureSetting(propertyName, enabled, metadata, isLanding);
            } while (result.moveToNext());
        }
        result.close();
    }

    /**
     * Start the 'first' page posing by priority. In the following priority order:
     * 1.) LandingPage
     * 2.) UpdatesPage
     *
     * @return intitial feature to open, LandingPage or UpdatesPage
     */
    public static String getInitialLaunchFeature() {
        // Used when no enabled feature is a landing page, including when the map is empty.
        String featureName = FeatureSettingsHelper.FEATURE_UPDATES;

        // If several enabled features are landing pages, the first one in HashMap iteration order
        // wins, and that order does not follow insertion order.
        for (String name : FEATURE_SETTINGS_MAP.keySet()) {
            FeatureSettings featureSettings = FEATURE_SETTINGS_MAP.get(name);

            if (featureSettings.isEnabled() && featureSettings.isLandingPage()) {
                featureName = featureSettings.getName();
                break;
            }
        }

        return featureName;
    }

    public static boolean isRequestAgainFeatureAllowed() {
        // Checks the names passed to setRequestFeatures, not the feature settings map.
        return ALL_REQUEST_FEATURES_LIST.contains(REQUEST_AGAIN_FEATURE_KEY);
    }

    /**
     * get a value by key from metadata json object from feature settings that is get by call getMetadata method from FeatureSettings object
     * @param metadataKey key for which have to find a data in the metadata
     * @param metadataJsonObject a json object in String format
     * @return the value for the key, an empty Object if the metadata is not a json object,
     * or null if the metadata is null or has no such key
     */
    public static Object getValueFormMetadataObjectForKey(String metadataKey, String metadataJsonObject) {
        if (null != metadataJsonObject) {
            try {
                // nextValue returns a JSONObject for text starting with a brace. It returns a
                // String for a quoted string, which is then parsed again as a JSON object. Any
                // other value comes back as a number, boolean, array or JSONObject.NULL.
                Object json = new JSONTokener(metadataJsonObject).nextValue();
                Object value;
                if (json instanceof JSONObject) {
                    // get throws JSONException for a missing key, and the method then returns
                    // null.
                    value = ((JSONObject) json).get(metadataKey);
                } else if (json instanceof String) {
                    value = (new JSONObject(((String) json))).get(metadataKey);
                } else {
                    // A non-object value such as an array or a number yields a plain Object, not
                    // null.
                    value = new Object();
                }
                return value;
            } catch (JSONException e) {
                // do nothing
            }
        }
        return null;
    }

    public static List<Integer> getAllRequestStatuses() {
        // Returns the live backing list, not a copy.
        return ALL_REQUEST_STATUSES_LIST;
    }

    public static List<String> getAllApprovalStatuses() {
        return ALL_APPROVAL_STATUSES_LIST;
    }

    /**
     * gets set of supported approval operation from feature metadata and checks is smth by arguments
     * @param feature is approveOperationClass passed as argument
     * @return false if the approvals feature is disabled or the operation is not supported
     */
    public static boolean isSupportedApprovalFeature(ApprovalFeature feature) {
        EnumSet<ApprovalFeature> supportedFeatures = getSupportedApprovalFeatures();
        // A null set means the Approvals feature is absent or disabled, and this is treated as
        // unsupported.
        return supportedFeatures != null ? supportedFeatures.contains(feature) : false;
    }

    public static boolean isSupportedApprovalDelegationFeature() {
        // Delegation needs both flags, so with Approvals off it stays hidden even if its own flag
        // is on.
        return isFeatureEnabled(FeatureSettingsHelper.FEATURE_APPROVALS)
                && isFeatureEnabled(FeatureSettingsHelper.FEATURE_APPROVAL_DELEGATION);
    }

    private static EnumSet<ApprovalFeature> getSupportedApprovalFeatures() {
        FeatureSettings featureSetting = getFeatureSettingIfEnabled(FeatureSettingsHelper.FEATURE_APPROVALS);
        return featureSetting != null ? getSupportedApprovalFeatures(featureSetting.getMetaData()) : null;
    }

    private static EnumSet<ApprovalFeature> getSupportedApprovalFeatures(String metadata) {
        // Null or empty metadata means every approval operation is supported.
        EnumSet<ApprovalFeature> allFeatures = EnumSet.allOf(ApprovalFeature.class);

        if (!TextUtils.isEmpty(metadata)) {
            // Gson leaves supportedOperations null when the JSON lacks that key, and the caller
            // then reports every operation as unsupported. Malformed JSON makes Gson throw.
            ApprovalFeatureMetadata approvalFeatureMetadata = new Gson().fromJson(metadata, ApprovalFeatureMetadata.class);
            return approvalFeatureMetadata.supportedOperations;
        }

        return allFeatures;
    }

    /**
     * Populate map based on the given feature settings
     * @param setting featureSetting model bean
     */
    public static void populateFromModel(List<FeatureSettings> setting) {
        // Replaces all previous entries; on duplicate names the last item in the list wins.
        FEATURE_SETTINGS_MAP.clear();
        for (FeatureSettings featureSetting : setting) {
            FEATURE_SETTINGS_MAP.put(featureSetting.getName(), featureSetting);
        }

        // Unlike populateFromTable, this marks the features as ready.
        setFeaturesReady(true);
    }

    public static void setFeaturesReady(boolean ready) {
        mFeaturesReady = ready;
    }

    public static boolean areFeaturesReady() {
        return mFeaturesReady;
    }
}
