/*
 * Holds one broadcast entry on top of BaseItem's fields and passes it between Android components
 * as a Parcel. The protected Parcel constructor and writeToParcel must handle the same fields in
 * the same order, with BaseItem's part first through super, because a Parcel stores no field names
 * and is read back purely by position. Fields are only exposed through getters, so none can be
 * changed once the object is built.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Broadcast model.
 */
public class Broadcast extends BaseItem implements Parcelable {

    /**
     * The platform looks up this static CREATOR to rebuild a Broadcast from a Parcel or to
     * allocate an array of them.
     */
    public static final Creator<Broadcast> CREATOR = new Creator<Broadcast>() {
        @Override
        public Broadcast createFromParcel(Parcel source) {
            return new Broadcast(source);
        }

        @Override
        public Broadcast[] newArray(int size) {
            return new Broadcast[size];
        }
    };

    private String groupList;
    private int broadcastGroupType;

    private boolean hasRead;
    private String title;

    private boolean isServerUrl;
    private String url;

    private long broadcastEndDate;
    private String message;

    private long broadcastStartDate;
    private String status;

    protected Broadcast(Parcel in) {
        super(in);

        groupList = in.readString();
        broadcastGroupType = in.readInt();

        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        hasRead = in.readByte() != 0;
        title = in.readString();

        isServerUrl = in.readByte() != 0;
        url = in.readString();

        broadcastEndDate = in.readLong();
        message = in.readString();

        broadcastStartDate = in.readLong();
        status = in.readString();
    }

    /**
     * Write order mirrors the constructor field for field. A new field must be added at the same
     * position in both methods, or every later read shifts onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(groupList);
        dest.writeInt(broadcastGroupType);

        dest.writeByte((byte) (hasRead ? 1 : 0));
        dest.writeString(title);

        dest.writeByte((byte) (isServerUrl ? 1 : 0));
        dest.writeString(url);

        dest.writeLong(broadcastEndDate);
        dest.writeString(message);

        dest.writeLong(broadcastStartDate);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters

    public String getGroupList() {
        return groupList;
    }

    public int getBroadcastGroupType() {
        return broadcastGroupType;
    }

    public boolean hasRead() {
        return hasRead;
    }

    public String getTitle() {
        return title;
    }

    public boolean isServerUrl() {
        return isServerUrl;
    }

    public String getUrl() {
        return url;
    }

    public long getBroadcastEndDate() {
        return broadcastEndDate;
    }

    public String getMessage() {
        return message;
    }

    public long getBroadcastStartDate() {
        return broadcastStartDate;
    }

    public String getStatus() {
        return status;
    }
}
