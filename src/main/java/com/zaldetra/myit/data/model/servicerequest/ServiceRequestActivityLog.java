package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.ActivityLogBase;

/**
 * This class contains all data about service request activity log entry
 */
public class ServiceRequestActivityLog extends ActivityLogBase implements Parcelable {

    private String providerSourceName;
    private String srId;
    private Integer attachmentSize;
    private String attachment;
    private String attachmentContentType;
    private String attachmentName;
    private Integer viewAccess;
    private String workInfoType;
    private String tempCreateId;
    private String approvalId;


    public ServiceRequestActivityLog() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the ActivityLogBase part.
     * Any change to one side must be made to the other. workInfoType and tempCreateId are not in
     * the parcel, so they always come back null.
     */
    protected ServiceRequestActivityLog(Parcel in) {
        super(in);
        this.providerSourceName = in.readString();
        this.srId = in.readString();
        // Sizes are read as nullable values, so an entry that had no size comes back as null.
        // The same holds for viewAccess below.
        this.attachmentSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.attachment = in.readString();
        this.attachmentContentType = in.readString();
        this.attachmentName = in.readString();
        this.viewAccess = (Integer) in.readValue(Integer.class.getClassLoader());
        this.approvalId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first so that super(in) in the Parcel constructor reads it back
        // before the fields of this class.
        super.writeToParcel(dest, flags);
        dest.writeString(this.providerSourceName);
        dest.writeString(this.srId);
        // Parcel has no nullable int, so these are written as values, which keep null apart from
        // any real number.
        dest.writeValue(this.attachmentSize);
        dest.writeString(this.attachment);
        dest.writeString(this.attachmentContentType);
        dest.writeString(this.attachmentName);
        dest.writeValue(this.viewAccess);
        dest.writeString(this.approvalId);
    }

    /**
     * Returns name of the provider source of this activity log entry.
     *
     * @return name of the provider source
     */
    public String getProviderSourceName() {
        return this.providerSourceName;
    }

    /**
     * Sets name of the provider source of this activity log entry.
     *
     * @param modifiedDate name of the provider source
     */
    public void setProviderSourceName(String modifiedDate) {
        this.providerSourceName = modifiedDate;
    }

    /**
     * Returns ID of Service Request, to which this activity log entry refers
     *
     * @return ID of Service Request
     */
    public String getSrId() {
        return this.srId;
    }

    /**
     * Returns size of attachment
     *
     * @return size of attachment
     */
    public Integer getAttachmentSize() {
        return attachmentSize;
    }

    /**
     * Returns attachment content
     *
     * @return attachment content
     */
    public String getAttachment() {
        return attachment;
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
     * Returns attachment name
     *
     * @return attachment name
     */
    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * Returns the view access of work info.
     *
     * @return view access
     */
    public Integer getViewAccess() {
        return viewAccess;
    }


    /**
     * Sets ID of Service Request, to which this activity log entry refers
     *
     * @param srId - ID of Service Request
     */
    public void setSrId(String srId) {
        this.srId = srId;
    }

    /**
     * Sets size of attachment
     *
     * @param attachmentSize - size of attachment
     */
    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    /**
     * Sets attachment content
     *
     * @param attachment - attachment content
     */
    public void setAttachment(String attachment) {
        this.attachment = attachment;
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
     * Sets attachment name
     *
     * @param attachmentName - attachment name
     */
    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    /**
     * Sets the view access of work info.
     *
     * @param viewAccess - view access
     */
    public void setViewAccess(int viewAccess) {
        this.viewAccess = viewAccess;
    }

    /**
     * Returns work info type
     *
     * @return work info type
     */
    public String getWorkInfoType() {
        return workInfoType;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTempCreateId() {
        return tempCreateId;
    }

    /**
     * Null-accepting counterpart of setAttachmentSize(int). A null literal resolves to this
     * overload because int cannot hold it.
     */
    public void setAttachmentSize(Integer attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    /**
     * Null-accepting counterpart of setViewAccess(int). A null set here is written to a parcel as
     * null.
     */
    public void setViewAccess(Integer viewAccess) {
        this.viewAccess = viewAccess;
    }

    public void setWorkInfoType(String workInfoType) {
        this.workInfoType = workInfoType;
    }

    public void setTempCreateId(String tempCreateId) {
        this.tempCreateId = tempCreateId;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray
     * serves typed arrays of the same class.
     */
    public static final Parcelable.Creator<ServiceRequestActivityLog> CREATOR = new Parcelable.Creator<ServiceRequestActivityLog>() {
        @Override
        public ServiceRequestActivityLog createFromParcel(Parcel source) {
            return new ServiceRequestActivityLog(source);
        }

        @Override
        public ServiceRequestActivityLog[] newArray(int size) {
            return new ServiceRequestActivityLog[size];
        }
    };
}
