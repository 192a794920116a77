/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications.
 * onMessageReceived reads the type, payload and context JSON from the data map and has
 * FirebaseMessagingUtils classify them. It then routes approval and comment messages to
 * ApprovalNotification, approved or rejected updates to the inner
 * ApprovalRejectedApprovedNotification, surveys to surveyNotification, and everything else to
 * sendNotification. All builders post to the channel created on API 26+, and they share the
 * default title that onMessageReceived stores in a static field, so they must run after it. Each
 * notification tap or action button opens MyItStarterActivity, and new tokens are saved through
 * FirebaseMessagingUtils.setRegistrationId.
 */
package com.zaldetra.myit.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MyItStarterActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.util.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = AppFirebaseMessagingService.class.getSimpleName();

    /**
     * Channel id shared by every notification on API 26+. Both channel creation and
     * createNotificationBuilder use it, so changing it moves all notifications to a new channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "dwp.channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "dwp";


    /**
     * Fallback title, rewritten from the app name on every incoming message. It is static so the
     * static setupNotificationText can read it, and it stays null until the first message arrives.
     */
    private static String mDefaultPushTitle;


    /**
     * Assigned on each message before any builder runs. sendNotification, surveys and the
     * approved/rejected builder all post through it.
     */
    private NotificationManager mNotificationManager;

    /**
     * The last generic notification that was actually shown, used by sendNotification to drop
     * repeats. lastNotTime holds whole minutes since the epoch, not milliseconds.
     */
    private String lastNotType = null;
    private long lastNotTime = 0;
    private String lastNotMessage = null;

    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String token) {
        LogUtils.d(TAG, "New token received");
        // Stores the token together with the current app version code and an expiry time one week
        // ahead.
        FirebaseMessagingUtils.setRegistrationId(this, token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
         LogUtils.d(TAG, "Notification message received.");
        // Refreshed per message so the fallback title is set before any notification text is
        // built.
        mDefaultPushTitle = getString(R.string.app_name);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Must run before any notify call, because on API 26+ a notification posted to a channel
        // that does not exist is not shown.
        createNotificationChannelIfNeeded();


        String type = remoteMessage.getData().get(FirebaseMessagingUtils.PayloadKey.MYIT);
        String payload = remoteMessage.getData().get(FirebaseMessagingUtils.PayloadKey.PAYLOAD);
        String myitContext = remoteMessage.getData().get(FirebaseMessagingUtils.PayloadKey.MYIT_CONTEXT);

        Log.d(TAG, "type = " + type + "; myit_context = " + myitContext);

        // Messages without a payload are ignored. This check also guarantees the non-null msg that
        // sendNotification and setupNotificationText call methods on.
        if (payload != null) {
            // apNot, srNot and sbrNot become APPROVAL or APPROVED_REJECTED depending on the type
            // field inside the context JSON. surNot becomes SURVEY, altNot becomes
            // ALTERNATIVE_APPROVER, and anything unmatched becomes OTHER.
            NotificationType notificationType = FirebaseMessagingUtils.notificationType(type, myitContext);
            switch (notificationType) {
                case APPROVAL:
                case APPROVAL_COM:
                    ApprovalNotification notification = new ApprovalNotification(
                            this,
                            mNotificationManager,
                            type,
                            payload,
                            myitContext,
                            notificationType
                    );
                    notification.buildApprovalRequestNotification();
                    break;
                case APPROVED_REJECTED:
                    new ApprovalRejectedApprovedNotification(
                            this,
                            type,
                            payload,
                            myitContext
                    ).buildNotification();
                    break;
                case SURVEY:
                    // The id is the current millisecond time cut to an int, so successive surveys
                    // appear as separate notifications instead of replacing one another.
                    mNotificationManager.notify(
                            (int) System.currentTimeMillis(),
                            surveyNotification(this, myitContext, payload));
                    break;
                case ALTERNATIVE_APPROVER:
                    sendNotification(type, payload, myitContext);
                    break;
                case OTHER:
                    sendNotification(type, payload, myitContext);
                    break;
            }
        }
    }

    /**
     * Clear notification after approval
     *
     * @param context Context for getting system service
     * @param approvalId Used for creating unique id
     */
    public static void removeApprovalNotification(Context context, String approvalId) {
        NotificationManager mNotifManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // The tag and the integer id must match what onUserIconLoaded passed to notify: the tag
        // "approval <id>" and that tag's hashCode. Comment notifications use the "comment "
        // prefix, so this call leaves them in place.
        final String notificationId = ApprovalNotification.getNotificationIdForApproval(approvalId);
        mNotifManager.cancel(notificationId, notificationId.hashCode());
    }

    private void sendNotification(String type, String msg, String contextJSON) {
        // Integer division gives whole minutes. For example, 125,000 ms and 179,999 ms both give
        // 2, so repeats inside the same minute collapse, while repeats at 59 s and 61 s into a
        // minute do not.
        long curTimeInMinutes = System.currentTimeMillis() / 1000 / 60;
        // A message is dropped only if its type and text both equal the last shown ones in the
        // same minute. A null type never matches, so untyped messages are never suppressed.
        if (curTimeInMinutes == lastNotTime && type != null && type.equals(lastNotType) && msg.equals(lastNotMessage)) {
            return;
        }
        // State is updated only for shown messages, so a third copy is compared against the
        // second.
        lastNotTime = curTimeInMinutes;
        lastNotType = type;
        lastNotMessage = msg;

        // The raw type is passed so the starter activity receives it as an extra. The random
        // request code keeps this PendingIntent from replacing the one attached to an earlier
        // notification.
        PendingIntent mainIntent = FirebaseMessagingUtils.createStarterPendingIntent(this, contextJSON, type, null);

        String contentTitle = mDefaultPushTitle;
        int notificationIcon = FirebaseMessagingUtils.getNotificationIconResource();

        if (type != null) {
            // shNot yields the app name followed by the service list title, unless the text starts
            // with "you are mentioned in" plus the app name. That comparison ignores case because
            // both sides are lowercased. bcNot appends the web view title instead.
            if (type.equals(FirebaseMessagingUtils.PayloadKey.TYPE_SH_NOT)) {
                // Add the service list title unless the message is a mention
                if (msg == null || !msg.toLowerCase().startsWith(("you are mentioned in " + getString(R.string.app_name)).toLowerCase())) {
                    contentTitle += " " + getString(R.string.title_service_list);
                }
            } else if (type.equals(FirebaseMessagingUtils.PayloadKey.TYPE_BC_NOT)) {
                contentTitle += " " + getString(R.string.title_activity_web_view);
            }

        }

        // The whole message is used as both the collapsed text and the expanded big text. Unlike
        // setupNotificationText, no first line is split off as a title here.
        Notification.Builder builder = createNotificationBuilder(this)
                .setTicker(getString(R.string.notification_title))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(notificationIcon)
                .setContentTitle(contentTitle)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setContentText(msg);

        builder.setContentIntent(mainIntent);

        Notification notification = builder.build();

        mNotificationManager.notify((int) System.currentTimeMillis(), notification);
    }


    /**
     * Splits the payload's first line off as the title, with the remaining lines as body text.
     * Tapping opens the starter activity with only the context JSON attached and no type extra.
     */
    private Notification surveyNotification(Context context, String myitContext, String payload) {
        Notification.Builder builder = createNotificationBuilder(context);
        int notificationIcon = FirebaseMessagingUtils.getNotificationIconResource();

        PendingIntent mainIntent = FirebaseMessagingUtils.createStarterPendingIntent(context, myitContext, null, null);
        ApprovalNotification.setupNotificationText(builder, payload);

        builder.setSmallIcon(notificationIcon);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setTicker(getString(R.string.notification_title));
        builder.setAutoCancel(true);
        builder.setContentIntent(mainIntent);
        return builder.build();
    }


    /**
     * Runs on every message. Creating a channel whose id already exists does not add a second one.
     * Below API 26 there are no channels, so nothing is created.
     */
    private void createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Binds the builder to the shared channel on API 26+ and falls back to the channel-less
     * constructor on older devices.
     */
    private static Notification.Builder createNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            return new Notification.Builder(context);
        }
    }

    /**
     * Handles APPROVED_REJECTED messages. It is a non-static inner class so it can use the
     * service's getString and mNotificationManager.
     */
    private class ApprovalRejectedApprovedNotification {
        private Notification.Builder mBuilder;
        private Context mCtx;
        private String mMsg;
        private String mContextJSON;

        ApprovalRejectedApprovedNotification(Context mCtx, String type, String mMsg,
                                             String mContextJSON) {
            this.mCtx = mCtx;
            this.mMsg = mMsg;
            this.mContextJSON = mContextJSON;
            initDataFromJson(mContextJSON);
        }

        private void initDataFromJson(String json) {
            if (json != null) {
                try {
                    JSONObject context = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e(AppFirebaseMessagingService.TAG, "Rejection notification contains wrong format");
                }
            }
        }

        /**
         * Text comes from setupNotificationText, and tapping opens the starter activity with the
         * context JSON. The time-based id keeps each update as its own notification.
         */
        private void buildNotification() {

            int notificationIcon = FirebaseMessagingUtils.getNotificationIconResource();

            PendingIntent mainIntent = FirebaseMessagingUtils.createStarterPendingIntent(mCtx, mContextJSON, null, null);
            mBuilder = createNotificationBuilder(mCtx);
            ApprovalNotification.setupNotificationText(mBuilder, mMsg);

            mBuilder.setSmallIcon(notificationIcon);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setTicker(getString(R.string.notification_title));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(mainIntent);
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }

    }

    /**
     * Notification for comment and approval.
     * The first line of the message is shown as the title, the rest as the notification text.
     */

    private static class ApprovalNotification {

        /**
         * The prefixes keep approval and comment notifications for the same id apart. Approval 42
         * is tagged "approval 42" and its comment "comment 42", so posting one never replaces the
         * other.
         */
        private static final String APPROVAL_NOTIF_PREFIX = "approval ";

        private static final String COMMENT_NOTIF_PREFIX = "comment ";

        private Context mCtx;

        private NotificationManager mNotifManager;

        /**
         * Created in buildApprovalRequestNotification. addAction and onUserIconLoaded require it
         * to exist first.
         */
        private Notification.Builder builder;

        private String type;

        /**
         * Stays null if parsing fails or the classification is neither APPROVAL nor APPROVAL_COM,
         * and in that case nothing is posted.
         */
        private Type notifType;

        private String msg;

        private String srdId;

        private String approvalId;

        private String requestorId;

        private String srId;

        private String providerSourceName;

        private String contextJSON;

        /**
         * Copied into the action-button bodies so the approve or reject flow knows what to ask
         * for. It stays false when the key is absent.
         */
        private boolean justificationRequired;

        private boolean passwordRequired;

        private static final int TITLE_PART = 0;

        private static final int MSG_PART = 1;

        ApprovalNotification(Context mCtx,
                             NotificationManager mNotifManager,
                             String type,
                             String msg,
                             String contextJSON,
                             NotificationType notificationType) {

            this.mNotifManager = mNotifManager;
            this.mCtx = mCtx;
            this.type = type;
            this.msg = msg;
            this.contextJSON = contextJSON;

            // Parsing happens in the constructor so every field is ready before
            // buildApprovalRequestNotification runs.
            initDataFromJson(contextJSON, notificationType);
        }


        static String getNotificationIdForApproval(String approvalId) {
            return APPROVAL_NOTIF_PREFIX + approvalId;
        }

        String getNotificationIdForApprovalComment(String approvalId) {
            return COMMENT_NOTIF_PREFIX + approvalId;
        }

        /**
         * Splits at the first newline only. "Approve laptop\nRequested today\nCost 900" gives the
         * title "Approve laptop" and the text "Requested today\nCost 900". A single line, or a
         * line followed by a newline and nothing else, becomes the text and takes the default push
         * title. msg must be non-null, and mDefaultPushTitle must already be set.
         */
        static void setupNotificationText(Notification.Builder builder, String msg) {
            String msgPart = "";
            String titlePart = "";

            String[] msgParts = msg.split("\n", 2);

            if (msgParts != null) {
                if (msgParts.length > TITLE_PART) {
                    titlePart = msgParts[TITLE_PART];
                }

                if (msgParts.length > MSG_PART) {
                    msgPart = msgParts[MSG_PART];
                }

                if (TextUtils.isEmpty(msgPart)) {
                    msgPart = titlePart;
                    titlePart = mDefaultPushTitle;
                }

                if (msgParts.length != 2 && msgParts.length != 1) {
                    String errorMessage = "Wrong format data of PUSH notification visible value. Received data = " + msg;

                    Log.e(AppFirebaseMessagingService.TAG, errorMessage);
                }
            }

            //Title
            builder.setContentTitle(titlePart);

            //Message
            builder.setContentText(msgPart);
            builder.setStyle(new Notification.BigTextStyle().bigText(msgPart));
        }

        /**
         * Extract data about approval from notification context
         *
         * @param contextJSON Json with data from notification
         */
        private void initDataFromJson(String contextJSON, NotificationType notificationType) {
            if (contextJSON != null) {
                try {
                    JSONObject context = new JSONObject(contextJSON);
                    // getString throws when the id is missing. That skips every remaining field
                    // and leaves notifType null, so the notification is never posted. The other
                    // keys use optString and become empty strings when absent.
                    approvalId = context.getString(FirebaseMessagingUtils.PayloadKey.ID);
                    requestorId = context.optString(FirebaseMessagingUtils.PayloadKey.USER_ID);
                    srdId = context.optString(FirebaseMessagingUtils.PayloadKey.SRD_ID);
                    srId = context.optString(FirebaseMessagingUtils.PayloadKey.SR_ID);

                    providerSourceName = context.optString(FirebaseMessagingUtils.PayloadKey.PROVIDER_SOURCE_NAME);

                    if (notificationType.equals(NotificationType.APPROVAL)) {

                        // getBoolean accepts a boolean or the strings "true" and "false". Any
                        // other value throws, and because notifType is assigned later, the
                        // notification is then dropped.
                        if (context.has(FirebaseMessagingUtils.PayloadKey.JUSTIFICATION_REQUIRED)) {
                            justificationRequired = context.getBoolean(FirebaseMessagingUtils.PayloadKey.JUSTIFICATION_REQUIRED);
                        }
                        if (context.has(FirebaseMessagingUtils.PayloadKey.PASSWORD_REQUIRED)) {
                            passwordRequired = context.getBoolean(FirebaseMessagingUtils.PayloadKey.PASSWORD_REQUIRED);
                        }

                        notifType = Type.APPROVAL;
                    } else if (notificationType.equals(NotificationType.APPROVAL_COM)) {
                        notifType = Type.COMMENT;
                    }
                } catch (JSONException e) {
                    Log.e(AppFirebaseMessagingService.TAG, "Approval notification contains wrong format");
                }
            }
        }

        /**
         * The main tap carries ACTION_SHOW_CONTENT without the password and justification flags.
         * Only the action-button bodies include those flags.
         */
        private void buildApprovalRequestNotification() {

            int notificationIcon = FirebaseMessagingUtils.getNotificationIconResource();

            ApprovalNotificationBody approvalNotificationBody = new ApprovalNotificationBody();
            approvalNotificationBody.setApprovalId(approvalId);
            approvalNotificationBody.setProviderSourceName(providerSourceName);
            approvalNotificationBody.setApprovalNotificationLaunchType(ApprovalNotificationLaunchType.ACTION_SHOW_CONTENT);

            PendingIntent mainIntent = FirebaseMessagingUtils.createStarterPendingIntent(mCtx, contextJSON, null, approvalNotificationBody);

            builder = createNotificationBuilder(mCtx);
            builder.setSmallIcon(notificationIcon);
            // VISIBILITY_PRIVATE hides the content on a secure lock screen. PRIORITY_HIGH only
            // matters below API 26, where channel importance does not apply.
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setTicker(mCtx.getString(R.string.notification_title));
            builder.setContentIntent(mainIntent);
            builder.setAutoCancel(true);
            setupNotificationText(builder, msg);

            // Approve and reject buttons appear only on approval requests. Comment notifications
            // just open the content.
            if (notifType == Type.APPROVAL) {

                addAction(ApprovalNotificationLaunchType.ACTION_APPROVE,
                        R.string.approval_notification_approve_btn,
                        R.drawable.ic_checkmark_holo_light);

                addAction(ApprovalNotificationLaunchType.ACTION_REJECT,
                        R.string.approval_notification_reject_btn,
                        R.drawable.ic_clear_normal);
            }

            // Posts the notification. Passing null means no large icon is set.
            onUserIconLoaded(null);
        }

        /**
         * Android ignores extras when matching PendingIntents. A fresh random request code plus
         * FLAG_CANCEL_CURRENT therefore keeps the approve and reject intents distinct, so neither
         * reuses the other's body.
         */
        private void addAction(ApprovalNotificationLaunchType actionType,
                               int titleResId,
                               int iconResId) {
            ApprovalNotificationBody approvalNotificationBody = new ApprovalNotificationBody();
            approvalNotificationBody.setApprovalId(approvalId);
            approvalNotificationBody.setProviderSourceName(providerSourceName);
            approvalNotificationBody.setApprovalPasswordRequired(passwordRequired);
            approvalNotificationBody.setApprovalJustificationRequired(justificationRequired);
            approvalNotificationBody.setApprovalNotificationLaunchType(actionType);

            Intent intent = new Intent(mCtx, MyItStarterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY, approvalNotificationBody);
            PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, FirebaseMessagingUtils.getNextRequestIdCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

            String title = mCtx.getString(titleResId);

            this.builder.addAction(iconResId, title, pendingIntent);
        }

        private void onUserIconLoaded(String iconBase64) {
            if (iconBase64 != null) {
                Bitmap bitmap = ProfileImageIcon.decodeImageFromBase64(iconBase64);
                this.builder.setLargeIcon(bitmap);
            }

            String notificationId = "";

            // Without a type there is no tag to post under, so the notification is skipped.
            if (notifType == null) {
                Log.e(AppFirebaseMessagingService.TAG, "Approval notification has no type");
                return;
            }

            switch (notifType) {
                case APPROVAL:
                    notificationId = getNotificationIdForApproval(approvalId);
                    break;
                case COMMENT:
                    notificationId = getNotificationIdForApprovalComment(approvalId);
                    break;
            }

            Notification notification = this.builder.build();

            // The tag string and its hashCode form the key. removeApprovalNotification rebuilds
            // the same pair, and a second message for the same approval id replaces the first.
            mNotifManager.notify(notificationId, notificationId.hashCode(), notification);
        }

        /**
         * Selects the tag prefix. It is derived from NotificationType in initDataFromJson.
         */
        enum Type {APPROVAL, COMMENT}

    }

}
