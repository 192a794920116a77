/*
 * Holds a service's availability on top of a name and description: an annotation, a status code,
 * whether the user subscribed, and a notification setting. Every field has a setter, so the values
 * can be changed in place.
 */
package com.zaldetra.myit.data.model.service;

import com.zaldetra.myit.data.model.NameDescriptionBaseItem;

/**
 * A service's availability as the MYIT_MY_SERVICES query returns it (see ServicesRequest), stored
 * in the SERVICEAVAILABILITY table.
 */
public class Service extends NameDescriptionBaseItem {

    private String annotation;
    /**
     * status and notificationSetting are bare int codes; this class gives no meaning to their
     * values and checks no range.
     */
    private int status;
    private boolean subscribed;
    private int notificationSetting;

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public int getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(int notificationSetting) {
        this.notificationSetting = notificationSetting;
    }
}
