/*
 * Carries approval data into MyItStarterActivity as a Parcelable intent extra: the approval id,
 * provider source name, launch action, and whether a password or justification is required.
 */
package com.zaldetra.myit.fcm;

import android.os.Parcel;
import android.os.Parcelable;

public class ApprovalNotificationBody implements Parcelable {

    private String mApprovalId;

    private String mProviderSourceName;

    private ApprovalNotificationLaunchType mApprovalNotificationLaunchType;

    private boolean mApprovalPasswordRequired;

    private boolean mApprovalJustificationRequired;

    public ApprovalNotificationBody() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods.
     */
    protected ApprovalNotificationBody(Parcel in) {
        mApprovalId = in.readString();
        mProviderSourceName = in.readString();
        // The enum travels as a Serializable, so a null launch type survives the round trip.
        mApprovalNotificationLaunchType = (ApprovalNotificationLaunchType) in.readSerializable();
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        mApprovalPasswordRequired = in.readByte() != 0;
        mApprovalJustificationRequired = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApprovalId);
        dest.writeString(mProviderSourceName);
        dest.writeSerializable(mApprovalNotificationLaunchType);
        dest.writeByte((byte) (mApprovalPasswordRequired ? 1 : 0));
        dest.writeByte((byte) (mApprovalJustificationRequired ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild the body when the starter activity reads the extra.
     */
    public static final Creator<ApprovalNotificationBody> CREATOR = new Creator<ApprovalNotificationBody>() {
        @Override
        public ApprovalNotificationBody createFromParcel(Parcel in) {
            return new ApprovalNotificationBody(in);
        }

        @Override
        public ApprovalNotificationBody[] newArray(int size) {
            return new ApprovalNotificationBody[size];
        }
    };

    public String getApprovalId() {
        return mApprovalId;
    }

    public void setApprovalId(String approvalId) {
        mApprovalId = approvalId;
    }

    public String getProviderSourceName() {
        return mProviderSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        mProviderSourceName = providerSourceName;
    }

    public ApprovalNotificationLaunchType getApprovalNotificationLaunchType() {
        return mApprovalNotificationLaunchType;
    }

    public void setApprovalNotificationLaunchType(ApprovalNotificationLaunchType approvalNotificationLaunchType) {
        mApprovalNotificationLaunchType = approvalNotificationLaunchType;
    }

    public boolean isApprovalPasswordRequired() {
        return mApprovalPasswordRequired;
    }

    public void setApprovalPasswordRequired(boolean approvalPasswordRequired) {
        mApprovalPasswordRequired = approvalPasswordRequired;
    }

    public boolean isApprovalJustificationRequired() {
        return mApprovalJustificationRequired;
    }

    public void setApprovalJustificationRequired(boolean approvalJustificationRequired) {
        mApprovalJustificationRequired = approvalJustificationRequired;
    }

}
