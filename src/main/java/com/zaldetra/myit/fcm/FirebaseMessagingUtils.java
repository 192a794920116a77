package com.zaldetra.myit.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MyItStarterActivity;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;

import java.sql.Timestamp;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds notification launch intents, sorts payloads into NotificationType values and stores
 * registration tokens.
 */
public class FirebaseMessagingUtils {

    public static String CONTEXT_JSON_KEY = "contextJSON_key";

    public static String EXTRA_APPROVAL_NOTIFICATION_BODY = "approvalNotificationBody";

    public static String EXTRA_DATA_KEY = "extra_data_key";

    /**
     * 1000*3600*24*7 = 604,800,000 ms, which is 7 days. The product is computed in int and fits.
     * Thirty days would be 2,592,000,000, which is past Integer.MAX_VALUE and would overflow
     * before widening to long.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    private static Random rand = new Random();

    private static final String TAG = FirebaseMessagingUtils.class.getSimpleName();

    private FirebaseMessagingUtils() {
    }


    /**
     * Create intent for application launching that can be used for starting from the notification.
     *
     * @param context            Context which used during creation
     * @param contextJSON        Json with data from notification
     * @param type               Notification type
     * @param approvalNotificationBody Approval data to attach, may be null
     * @param activityClass      Activity class for launching
     * @return Intent with data from notification
     */
    public static Intent createLaunchIntent(Context context,
                                            String contextJSON,
                                            String type,
                                            ApprovalNotificationBody approvalNotificationBody,
                                            Class<?> activityClass) {
        Intent intent = createLaunchIntent(context, contextJSON, type, activityClass);

        if (approvalNotificationBody != null) {
            intent.putExtra(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY, approvalNotificationBody);
        }

        return intent;
    }

    /**
     * Request codes are random so that PendingIntents whose intents differ only in extras stay
     * separate.
     */
    static int getNextRequestIdCode() {
        return rand.nextInt();
    }

    /**
     * Create intent for application launching that can be used for starting from the notification.
     *
     * @param context            Context which used during creation
     * @param contextJSON        Json with data from notification
     * @param type               Notification type
     * @param activityClass      Activity class for launching
     * @return Intent with data from notification
     */
    static Intent createLaunchIntent(Context context, String contextJSON, String type, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Required to start an activity from a context outside any activity, such as this service
        // or a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Null or empty values are left out, so the activity finds the extra missing rather than
        // set to "".
        if (!TextUtils.isEmpty(contextJSON)) {
            intent.putExtra(CONTEXT_JSON_KEY, contextJSON);
        }
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra(EXTRA_DATA_KEY, type);
        }
        return intent;
    }

    /**
     * Create pending intent with intent for application starting
     *
     * @param context            Context which used during creation
     * @param contextJSON        Json with data from notification
     * @param type               Notification type
     * @return PendingIntent with launch intent for starting from the notification
     */
    static PendingIntent createStarterPendingIntent(Context context,
                                                   String contextJSON,
                                                   String type,
                                                   ApprovalNotificationBody approvalNotificationBody) {
        Intent intent = createLaunchIntent(context, contextJSON, type, approvalNotificationBody, MyItStarterActivity.class);
        // Flags 0 with a fresh request code give each notification its own PendingIntent with its
        // own extras. Without the fresh code, an earlier PendingIntent with the same component
        // would be reused.
        return PendingIntent.getActivity(context, getNextRequestIdCode(), intent, 0);
    }

    /**
     * Getting notification category type by fields provided with it.
     *
     * @param type         Notification type from the message, e.g. "apNot", "surNot"...
     * @param myitContext Json with data from notification
     * @return Notification type
     */
    static NotificationType notificationType(String type, String myitContext) {
        // Any case not matched below stays OTHER.
        NotificationType notificationType = NotificationType.OTHER;

        switch (type) {
            case PayloadKey.TYPE_SR_NOT:
            case PayloadKey.TYPE_AP_NOT:
            case PayloadKey.TYPE_SBR_NOT:
                // For these three types, the context JSON's "type" decides: "approval" gives
                // APPROVAL, and "request" or "sbe_request" gives APPROVED_REJECTED. Any other
                // value, a null context or unparsable JSON leaves OTHER.
                if (myitContext != null) {
                    try {
                        JSONObject context = new JSONObject(myitContext);
                        String contextType = context.getString(PayloadKey.TYPE);

                        if (PayloadKey.TYPE_APPROVAL.equals(contextType)) {
                            notificationType = NotificationType.APPROVAL;
                        } else if (PayloadKey.TYPE_REQUEST.equals(contextType) ||
                                PayloadKey.TYPE_SB_REQUEST.equals(contextType)) {
                            notificationType = NotificationType.APPROVED_REJECTED;
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing notification type", e);
                    }
                }
                break;
            // Comment notifications go through the plain-text OTHER path.
            case PayloadKey.TYPE_COM_NOT:
                notificationType = NotificationType.OTHER;

                break;
            case PayloadKey.TYPE_SUR_NOT:
                notificationType = NotificationType.SURVEY;
                break;
            case PayloadKey.TYPE_ALTERNATIVE_APPROVER:
                notificationType = NotificationType.ALTERNATIVE_APPROVER;
                break;
            default:
                notificationType = NotificationType.OTHER;
                break;
        }

        return notificationType;
    }

    /**
     * Stores the current registration ID, app versionCode and registration expiry time in the preferences.
     */
    static void setRegistrationId(Context context, String registrationId) {
        int appVersion = getAppVersion(context);
        LogUtils.d(TAG, "Saving regId on app version " + appVersion);
        LogUtils.d(TAG, "Saving regId");


        PreferencesManager mPrefs = MyitApplication.getPreferencesManager();
        mPrefs.setRegistrationId(registrationId);
        mPrefs.setAppVersion(appVersion);

        // The registration expires seven days after it is saved.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        LogUtils.d(TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
        mPrefs.setExpirationTime(expirationTime);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up this app's own package. A failure becomes an unchecked exception, so
            // callers have nothing to catch.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    static int getNotificationIconResource() {
        return R.drawable.ic_notification_transparent;
    }

    /**
     * "myit", "payload" and "myit_context" are keys of the FCM data map. The *_NOT values arrive
     * under "myit", while "request", "approval" and "sbe_request" are values of the context
     * "type". The remaining constants are keys inside the context JSON.
     */
    static class PayloadKey {
        static final String MYIT = "myit";

        static final String PAYLOAD = "payload";

        static final String MYIT_CONTEXT = "myit_context";

        static final String TYPE_SB_REQUEST = "sbe_request";
        static final String TYPE_SH_NOT = "shNot";
        static final String TYPE_REQUEST = "request";
        static final String TYPE_APPROVAL = "approval";
        static final String TYPE_AP_NOT = "apNot";
        static final String TYPE_SBR_NOT = "sbrNot";
        static final String TYPE_SR_NOT = "srNot";
        static final String TYPE_COM_NOT = "comNot";
        static final String TYPE_SUR_NOT = "surNot";
        static final String TYPE_BC_NOT = "bcNot";
        static final String TYPE_ALTERNATIVE_APPROVER = "altNot";

        static final String TYPE = "type";
        static final String ID = "id";
        static final String USER_ID = "userId";
        static final String JUSTIFICATION_REQUIRED = "rrj";
        static final String PROVIDER_SOURCE_NAME = "psn";
        static final String PASSWORD_REQUIRED = "pwdReq";
        static final String SRD_ID = "srdId";
        static final String SR_ID = "srId";
    }

}
