package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class stores data about attachment files, which can be associated with certain Service Request activity log entry
 */
public class ServiceRequestActivityLogAttachment implements Parcelable {

    /**
     * This is a plain int, so there is no null case. An unset size is 0 and travels through the
     * parcel as 0.
     */
    private int attachmentSize;
    private String attachmentContentType;
    private String attachmentName;
    private String id;
    private String activityLogId;


    public ServiceRequestActivityLogAttachment() {
    }

    /**
     * The reads must match writeToParcel field by field: size, content type, name, id, then
     * activity log ID. Reordering only one side silently puts the strings into the wrong fields.
     */
    protected ServiceRequestActivityLogAttachment(Parcel in) {
        this.attachmentSize = in.readInt();
        this.attachmentContentType = in.readString();
        this.attachmentName = in.readString();
        this.id = in.readString();
        this.activityLogId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentSize);
        dest.writeString(this.attachmentContentType);
        dest.writeString(this.attachmentName);
        dest.writeString(this.id);
        dest.writeString(this.activityLogId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns size of attachment
     *
     * @return size of attachment
     */
    public int getAttachmentSize() {
        // There is no setter for the size. Only the Parcel constructor sets it, so a
        // default-constructed instance reports 0.
        return attachmentSize;
    }

    /**
     * Returns attachment content type
     *
     * @return attachment content type
     */
    public String getAttachmentContentType() {
        return attachmentContentType;
    }

    /**
     * Sets attachment content type
     *
     * @param attachmentContentType - attachment content type
     */
    public void setAttachmentContentType(String attachmentContentType) {
        this.attachmentContentType = attachmentContentType;
    }

    /**
     * Returns attachment name
     *
     * @return attachment name
     */
    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * Sets attachment name
     *
     * @param attachmentName - attachment name
     */
    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    /**
     * Returns unique ID
     *
     * @return unique ID
     */
    public String getId() {
        return id;
    }

    /**
     * Sets unique ID
     *
     * @param id - unique ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns ID of activity log, to which this attachment belongs
     *
     * @return ID of activity log
     */
    public String getActivityLogId() {
        return activityLogId;
    }

    /**
     * Sets ID of activity log, to which this attachment belongs
     *
     * @param activityLogId - ID of activity log
     */
    public void setActivityLogId(String activityLogId) {
        this.activityLogId = activityLogId;
    }

    public static final Parcelable.Creator<ServiceRequestActivityLogAttachment> CREATOR = new Parcelable.Creator<ServiceRequestActivityLogAttachment>() {
        @Override
        public ServiceRequestActivityLogAttachment createFromParcel(Parcel source) {
            return new ServiceRequestActivityLogAttachment(source);
        }

        @Override
        public ServiceRequestActivityLogAttachment[] newArray(int size) {
            return new ServiceRequestActivityLogAttachment[size];
        }
    };
}
