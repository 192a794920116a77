/*
 * Describes an approval process (its name, whether it can be reassigned, and whether a reject
 * needs a justification) on top of BaseItem. It moves through an Android Parcel in a fixed field
 * order.
 */
package com.zaldetra.myit.data.model.approval;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class ApprovalProcess extends BaseItem implements Parcelable {
    private boolean canReassign;
    private boolean rejectRequiresJustification;
    private String name;

    /**
     * After super(in), reads the two flag bytes and then the name, in the order that writeToParcel
     * writes them. A byte counts as true when it is nonzero.
     */
    protected ApprovalProcess(Parcel in) {
        super(in);
        canReassign = in.readByte() != 0;
        rejectRequiresJustification = in.readByte() != 0;
        name = in.readString();
    }

    public static final Creator<ApprovalProcess> CREATOR = new Creator<ApprovalProcess>() {
        @Override
        public ApprovalProcess createFromParcel(Parcel in) {
            return new ApprovalProcess(in);
        }

        @Override
        public ApprovalProcess[] newArray(int size) {
            return new ApprovalProcess[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Each flag is written as one byte, 1 or 0, because the read side expects one byte per
        // flag.
        dest.writeByte((byte) (canReassign ? 1 : 0));
        dest.writeByte((byte) (rejectRequiresJustification ? 1 : 0));
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCanReassign() {
        return canReassign;
    }

    public boolean isRejectRequiresJustification() {
        return rejectRequiresJustification;
    }

    public String getName() {
        return name;
    }
}
