/*
 * Categories that decide which builder handles an incoming push message.
 */
package com.zaldetra.myit.fcm;

public enum NotificationType {APPROVAL, APPROVAL_COM, ALTERNATIVE_APPROVER, APPROVED_REJECTED, SURVEY, OTHER}
