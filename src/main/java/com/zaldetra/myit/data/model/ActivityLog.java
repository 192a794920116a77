/*
 * Carries one activity log entry with its submitter details and attachments, passing it between
 * Android components as a Parcelable. It extends ActivityLogBase, whose data comes first in the
 * parcel. The constructor lets the base read its part, then readFromParcel reads this class's
 * fields. writeToParcel writes the base part first and then these fields in the same order.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityLog extends ActivityLogBase implements Parcelable {

    private int type;

    private long submitDate;

    private List<Attachment> attachments;

    private String createdByFirstName;

    private String createdByLastName;

    private String createdByThumbnail;

    public ActivityLog(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getType() {
        return type;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public String getSubmitterFirstName() {
        return createdByFirstName;
    }

    public String getSubmitterLastName() {
        return createdByLastName;
    }

    public String getSubmitterThumbnail() {
        return createdByThumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in exactly the order readFromParcel reads them. Reordering either side would
        // shift every later value.
        dest.writeTypedList(attachments);
        dest.writeInt(type);
        dest.writeLong(submitDate);
        dest.writeString(createdByFirstName);
        dest.writeString(createdByLastName);
        dest.writeString(createdByThumbnail);
    }

    private void readFromParcel(Parcel in) {
        // A fresh list is created here because readTypedList fills an existing list rather than
        // returning a new one.
        attachments = new ArrayList<>();
        in.readTypedList(attachments, Attachment.CREATOR);
        type = in.readInt();
        submitDate = in.readLong();
        createdByFirstName = in.readString();
        createdByLastName = in.readString();
        createdByThumbnail = in.readString();
    }

    public static final Parcelable.Creator<ActivityLog> CREATOR = new Parcelable.Creator<ActivityLog>() {
        public ActivityLog createFromParcel(Parcel in) {
            return new ActivityLog(in);
        }

        public ActivityLog[] newArray(int size) {
            return new ActivityLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
