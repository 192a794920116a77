/*
 * Parcelable payload for changing a service's subscription and notification setting. It is built
 * from a Service, given an id through setId, and copied across a Parcel with its three fields in a
 * fixed order.
 */
package com.zaldetra.myit.data.model.service;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateService implements Parcelable {

    private String id;
    private int subscribed;
    private int notificationSetting;

    public static final Parcelable.Creator<UpdateService> CREATOR = new Creator<UpdateService>() {
        @Override
        public UpdateService createFromParcel(Parcel source) {
            return new UpdateService(source);
        }

        @Override
        public UpdateService[] newArray(int size) {
            return new UpdateService[size];
        }
    };

    public UpdateService(Service service) {
        // Stores the boolean as 1 or 0. The id is not copied from the service, so it stays null
        // until setId is called.
        this.subscribed = service.isSubscribed() ? 1 : 0;
        this.notificationSetting = service.getNotificationSetting();
    }

    /**
     * Reads id, subscribed and notificationSetting in the order writeToParcel writes them;
     * changing the order on one side only shifts every later value.
     */
    public UpdateService(Parcel source) {
        id = source.readString();
        subscribed = source.readInt();
        notificationSetting = source.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the int flag, which is 1 or 0 when the object is built from a Service, though
     * setSubscribed accepts any int.
     */
    public int isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public int getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(int notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(subscribed);
        dest.writeInt(notificationSetting);
    }
}
