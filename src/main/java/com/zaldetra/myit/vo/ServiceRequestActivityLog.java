/*
 * Holds one activity log entry with notes, summary, an attachment reference and a work-info type,
 * linked to a service request either by its server id or by its temporary id. A new entry gets a
 * random temporary id, which also serves as its id until setId replaces it, plus creation and
 * modification times in epoch seconds. It can be passed as a Parcel, stored with Java
 * serialization, or turned into JSON. The attachments list goes into neither the parcel nor the
 * JSON.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.Attachment;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VO class that holds Service Request Activity Log data.
 */
public class ServiceRequestActivityLog implements Parcelable, Serializable
{
    /**
     * Fixed version for Java serialization; changing it makes previously serialized entries fail
     * to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values for viewAccess; new entries default to public.
     */
    public static final int VIEW_ACCESS_INTERNAL = 0;
    public static final int VIEW_ACCESS_PUBLIC = 1;

    private String id;
    private String tempServiceRequestId;
    private String tempCreateId;
    private String serviceRequestId;
    private String notes;
    private String summary;
    private String workInfoType;
    /**
     * Single attachment string sent in the JSON, separate from the attachments list below.
     */
    private String attachment;
    private long createDate;
    private long modifiedDate;
    private String submitter;
    /**
     * Has no setter in this class and is carried by neither writeToParcel nor toJSON, so an entry
     * rebuilt from a parcel returns null from getAttachments.
     */
    private List<Attachment> attachments;
    private int viewAccess = VIEW_ACCESS_PUBLIC;

    public ServiceRequestActivityLog()
    {
        // Both times come from the same clock reading divided by 1000 into seconds: 1700000000123
        // ms gives 1700000000 for each.
        this.modifiedDate = this.createDate = System.currentTimeMillis() / 1000;
        this.tempCreateId = UUID.randomUUID().toString();
        // id starts equal to tempCreateId, so an entry that has not been given a server id still
        // sends a non-null id in the JSON.
        this.id = this.tempCreateId;
    }

    /**
     * Builds from a Parcel without running the default constructor, so no new UUID or timestamp is
     * made; every value comes from the parcel.
     */
    public ServiceRequestActivityLog(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getSubmitter() {
        return submitter;
    }

    public void setSubmitter(String submitter) {
        this.submitter = submitter;
    }

    public String getTempServiceRequestId()
    {
        return tempServiceRequestId;
    }

    public void setTempServiceRequestId( String tempServiceRequestId )
    {
        this.tempServiceRequestId = tempServiceRequestId;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary( String summary )
    {
        this.summary = summary;
    }

    public List<Attachment> getAttachments()
    {
        return attachments;
    }

    public String getWorkInfoType()
    {
        return workInfoType;
    }

    public void setWorkInfoType( String workInfoType )
    {
        this.workInfoType = workInfoType;
    }

    public String getServiceRequestId()
    {
        return serviceRequestId;
    }

    public void setServiceRequestId( String serviceRequestId )
    {
        this.serviceRequestId = serviceRequestId;
    }

    public String getTempCreateId()
    {
        return tempCreateId;
    }

    public void setTempCreateId( String tempCreateId )
    {
        this.tempCreateId = tempCreateId;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        this.notes = notes;
    }

    public String getAttachment()
    {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * The server request id goes out as "srId" and the temporary one as "tempsrId"; both dates are
     * sent as the stored seconds.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonLog = new JSONObject();
        jsonLog.put( "id", this.id );
        jsonLog.put( "tempCreateId", this.tempCreateId );
        jsonLog.put( "srId", this.serviceRequestId );
        jsonLog.put( "tempsrId", this.tempServiceRequestId );
        jsonLog.put( "notes", this.notes );
        jsonLog.put( "attachment", this.attachment );
        jsonLog.put( "summary", this.summary );
        jsonLog.put( "workInfoType", this.workInfoType );
        jsonLog.put( "submitter", this.submitter );
        jsonLog.put( "createDate", this.createDate );
        jsonLog.put( "modifiedDate", this.modifiedDate );
        jsonLog.put( "viewAccess", this.viewAccess );
        return jsonLog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // serviceRequestId is written after tempServiceRequestId, not in field declaration order;
        // readFromParcel must keep this same sequence.
        dest.writeString(id);
        dest.writeString(tempServiceRequestId);
        dest.writeString(serviceRequestId);
        dest.writeString(tempCreateId);
        dest.writeString(notes);
        dest.writeString(summary);
        dest.writeString(workInfoType);
        dest.writeString(attachment);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(viewAccess);
    }

    private void readFromParcel(Parcel source) {
        id = source.readString();
        tempServiceRequestId = source.readString();
        serviceRequestId = source.readString();
        tempCreateId = source.readString();
        notes = source.readString();
        summary = source.readString();
        workInfoType = source.readString();
        attachment = source.readString();
        createDate = source.readLong();
        modifiedDate = source.readLong();
        viewAccess = source.readInt();
    }

    public static final Creator<ServiceRequestActivityLog> CREATOR = new Creator<ServiceRequestActivityLog>() {
        @Override
        public ServiceRequestActivityLog createFromParcel(Parcel in) {
            return new ServiceRequestActivityLog(in);
        }

        @Override
        public ServiceRequestActivityLog[] newArray(int size) {
            return new ServiceRequestActivityLog[size];
        }
    };

    public int getViewAccess() {
        return viewAccess;
    }

    /**
     * Accepts any int; only VIEW_ACCESS_INTERNAL (0) and VIEW_ACCESS_PUBLIC (1) are defined here.
     */
    public void setViewAccess(int viewAccess) {
        this.viewAccess = viewAccess;
    }
}
