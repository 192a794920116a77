/*
 * Which action a notification tap or button asks the starter activity to take.
 */
package com.zaldetra.myit.fcm;

public enum ApprovalNotificationLaunchType {
    ACTION_APPROVE,
    ACTION_REJECT,
    ACTION_SHOW_CONTENT
}
