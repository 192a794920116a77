/*
 * Extra data for SA catalog items: a name, an icon id, an annotation, subscription and
 * notification settings, an enabled byte, creation and modification times, an id, a description
 * and a ServerStatusEnum status. Unlike the other ExtData subclasses here, it has setters for
 * every field, so callers can change an instance after Gson or a parcel has built it. Its parcel
 * form is one fixed sequence that starts with the base entitled byte.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.mystuff.ServerStatusEnum;

public class SaExtData extends ExtData {
    /**
     * Reads the base entitled byte, then twelve fields in a fixed order that writeToParcel
     * repeats. A new field must go at the same spot in both.
     */
    private SaExtData(Parcel in) {
        super(in);
        name = in.readString();
        iconId = in.readString();
        annotation = in.readString();
        // isAutoSubscribe and notificationSetting are plain ints copied as they are, and neither
        // side checks their range.
        isAutoSubscribe = in.readInt();
        notificationSetting = in.readInt();
        // subscribed is a boolean packed into one byte, but isEnabled is read as the raw byte
        // value, so whatever number was written comes back unchanged.
        subscribed = in.readByte() != 0;
        isEnabled = in.readByte();
        modifiedDate = in.readLong();
        id = in.readString();
        desc = in.readString();
        // The enum goes through Java serialization, and a status written as null reads back as
        // null.
        status = (ServerStatusEnum) in.readSerializable();
        createDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(iconId);
        dest.writeString(annotation);
        dest.writeInt(isAutoSubscribe);
        dest.writeInt(notificationSetting);
        dest.writeByte((byte) (subscribed ? 1 : 0));
        // A null isEnabled is written as 0, so after a round trip it reads back as the Byte 0
        // rather than null.
        dest.writeByte(isEnabled != null ? isEnabled : (byte) 0);
        // Dates are written as raw longs, in whatever unit the setters or the parsed data
        // supplied.
        dest.writeLong(modifiedDate);
        dest.writeString(id);
        dest.writeString(desc);
        dest.writeSerializable(status);
        dest.writeLong(createDate);
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public int getIsAutoSubscribe() {
        return isAutoSubscribe;
    }

    public void setIsAutoSubscribe(int isAutoSubscribe) {
        this.isAutoSubscribe = isAutoSubscribe;
    }

    public int getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(int notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * This can return null for an instance never parceled, but not after a round trip, where null
     * has become 0.
     */
    public Byte getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Byte isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ServerStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ServerStatusEnum status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SaExtData> CREATOR = new Parcelable.Creator<SaExtData>() {
        @Override
        public SaExtData createFromParcel(Parcel source) {
            return new SaExtData(source);
        }

        @Override
        public SaExtData[] newArray(int size) {
            return new SaExtData[size];
        }
    };

    private String name;
    private String iconId;
    private String annotation;
    private int isAutoSubscribe;
    private int notificationSetting;
    private boolean subscribed;
    private Byte isEnabled;
    private long modifiedDate;
    private String id;
    private String desc;
    private ServerStatusEnum status;
    private long createDate;
}
