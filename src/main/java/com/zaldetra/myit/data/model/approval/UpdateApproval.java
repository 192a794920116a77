/*
 * Carries an update to one approval (id, status, justification and provider source name), built
 * through setters and passed between components as a Parcel. It has no superclass, so its Parcel
 * data starts directly with its own fields.
 */
package com.zaldetra.myit.data.model.approval;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.vo.ApprovalStatus;

public class UpdateApproval implements Parcelable {
    private String id;
    private String justification;
    private ApprovalStatus status;
    private String providerSourceName;

    public UpdateApproval() {
    }

    /**
     * Reads id, justification, status and provider name in the order that writeToParcel writes
     * them. Status is a nested Parcelable, so it is loaded with the ApprovalStatus class loader.
     */
    protected UpdateApproval(Parcel in) {
        id = in.readString();
        justification = in.readString();
        status = in.readParcelable(ApprovalStatus.class.getClassLoader());
        providerSourceName = in.readString();
    }

    public static final Creator<UpdateApproval> CREATOR = new Creator<UpdateApproval>() {
        @Override
        public UpdateApproval createFromParcel(Parcel in) {
            return new UpdateApproval(in);
        }

        @Override
        public UpdateApproval[] newArray(int size) {
            return new UpdateApproval[size];
        }
    };

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ApprovalStatus getStatus() {
        return status;
    }

    public void setStatus(ApprovalStatus status) {
        this.status = status;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(justification);
        // Writes status as a nested Parcelable, together with its class name, and passes the flags
        // on. readParcelable on the other side reverses this.
        dest.writeParcelable(status, flags);
        dest.writeString(providerSourceName);
    }
}
