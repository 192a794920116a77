/*
 * Holds an approval request (requestor, approvers, summary, priority, phase, dates, process name,
 * acting-as and level) on top of ApprovementBase, and moves it through an Android Parcel. The
 * Parcel constructor and writeToParcel exchange seventeen fields in one fixed order after the
 * superclass part. Adding a field means adding it at the same position in both methods. Within
 * this class only passwordRequired has a setter, so the other values stay as read.
 */
package com.zaldetra.myit.data.model.approval;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.ApprovementBase;

public class Approval extends ApprovementBase implements Parcelable {

    private String providerSourceName;
    private String requestor;
    private String approvers;
    private String summary;
    private String priority;
    private int priorityOrder;
    private String phase;
    private String sourceId;
    private long dueSoonDate;
    private long actionDate;
    private long actionDateOrder;
    private String application;
    private boolean rejectedByOthers;
    private String processName;
    private String actingAs;
    private boolean passwordRequired;
    private int level;

    /**
     * Consumes the superclass fields first through super(in), then reads in the exact order that
     * writeToParcel writes. Strings, ints and longs are read by type, and each boolean comes from
     * one byte where any nonzero value is true.
     */
    protected Approval(Parcel in) {
        super(in);
        providerSourceName = in.readString();
        requestor = in.readString();
        approvers = in.readString();
        summary = in.readString();
        priority = in.readString();
        priorityOrder = in.readInt();
        phase = in.readString();
        sourceId = in.readString();
        // Three longs are read back to back here. Swapping any two would not fail; each value
        // would simply land in the wrong field.
        dueSoonDate = in.readLong();
        actionDate = in.readLong();
        actionDateOrder = in.readLong();
        application = in.readString();
        rejectedByOthers = in.readByte() != 0;
        processName = in.readString();
        actingAs = in.readString();
        passwordRequired = in.readByte() != 0;
        level = in.readInt();
    }

    /**
     * Parcelable factory. createFromParcel delegates to the protected constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<Approval> CREATOR = new Creator<Approval>() {
        @Override
        public Approval createFromParcel(Parcel in) {
            return new Approval(in);
        }

        @Override
        public Approval[] newArray(int size) {
            return new Approval[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(providerSourceName);
        dest.writeString(requestor);
        dest.writeString(approvers);
        dest.writeString(summary);
        dest.writeString(priority);
        dest.writeInt(priorityOrder);
        dest.writeString(phase);
        dest.writeString(sourceId);
        dest.writeLong(dueSoonDate);
        dest.writeLong(actionDate);
        dest.writeLong(actionDateOrder);
        dest.writeString(application);
        // Booleans are written as 1 or 0, which matches the nonzero checks on the read side.
        dest.writeByte((byte) (rejectedByOthers ? 1 : 0));
        dest.writeString(processName);
        dest.writeString(actingAs);
        dest.writeByte((byte) (passwordRequired ? 1 : 0));
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getApprovers() {
        return approvers;
    }

    public String getSummary() {
        return summary;
    }

    public String getPriority() {
        return priority;
    }

    public int getPriorityOrder() {
        return priorityOrder;
    }

    public String getPhase() {
        return phase;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getDueSoonDate() {
        return dueSoonDate;
    }

    public long getActionDate() {
        return actionDate;
    }

    public long getActionDateOrder() {
        return actionDateOrder;
    }

    public String getApplication() {
        return application;
    }

    public boolean isRejectedByOthers() {
        return rejectedByOthers;
    }

    public String getProcessName() {
        return processName;
    }

    public String getActingAs() {
        return actingAs;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * The only mutable field of this class, so callers can mark an approval as needing a password
     * after it is built.
     */
    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public int getLevel() {
        return level;
    }
}
