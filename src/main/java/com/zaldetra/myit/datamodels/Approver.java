/*
 * Models one approver as a node in a singly linked chain built by appending with addChild. The
 * counting and lookup methods walk that chain recursively from the node they are called on.
 * Parcelling writes the child link as a nested parcelable, so a whole chain travels together, and
 * the copy constructor duplicates a chain node by node.
 */
package com.zaldetra.myit.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.vo.ApprovalStatus;

public class Approver implements Parcelable{

    public enum ApproveType{PARALLEL, SEQUENTIAL};
    private final String mLogin;
    private final String mFullName;
    private final int mOrder;
    private final int mGroupId;
    private final ApprovalStatus mStatus;
    /**
     * Defaults to PARALLEL until setType is called; the copy constructor carries it over.
     */
    private ApproveType mType = ApproveType.PARALLEL;
    /**
     * Next approver in the chain; null marks the tail.
     */
    private Approver mChildApprover;
    private int mLevel;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side would
     * misassign values; the child read rebuilds the rest of the chain recursively.
     */
    protected Approver(Parcel in) {
        mLogin = in.readString();
        mFullName = in.readString();
        mOrder = in.readInt();
        mGroupId = in.readInt();
        mStatus = in.readParcelable(ApprovalStatus.class.getClassLoader());
        mChildApprover = in.readParcelable(Approver.class.getClassLoader());
        mLevel = in.readInt();
    }

    /**
     * Copies each child recursively, so appending to the copy leaves the source chain untouched,
     * while the status object is shared by reference.
     */
    public Approver(Approver approver) {
        mLogin = approver.mLogin;
        mFullName = approver.mFullName;
        mOrder = approver.mOrder;
        mGroupId = approver.mGroupId;
        mStatus = approver.mStatus;
        mType = approver.mType;
        if (approver.mChildApprover != null)
            mChildApprover = new Approver(approver.mChildApprover);
        mLevel = approver.mLevel;
    }

    public Approver(String login, String fullName, int status, int order, int groupId, int level) {
        mLogin = login;
        mFullName = fullName;
        mOrder = order;
        // status is an ordinal index into ApprovalStatus: 0 picks the first constant, and a value
        // outside the range throws ArrayIndexOutOfBoundsException.
        mStatus = ApprovalStatus.values()[status];
        mGroupId = groupId;
        mLevel = level;
    }

    public ApprovalStatus getStatus(){
        return mStatus;
    }

    public String getName(){
        return mLogin;
    }

    /**
     * Walks to the tail and attaches child there, so successive calls append in call order; a
     * child that already has its own chain brings it along.
     */
    public void addChild(Approver child){
        if (mChildApprover == null) {
            mChildApprover = child;
        } else {
            mChildApprover.addChild(child);
        }
    }

    public int getLevel(){
        return mLevel;
    }

    public Approver getChildApprover() {
        return mChildApprover;
    }

    public int getChildCount(){
        // Counts nodes from this one to the tail, including itself: a lone approver gives 1, and
        // one with two chained children gives 3.
        return mChildApprover == null ? 1 : mChildApprover.getChildCount() + 1;
    }

    public int getChildGroupsCount(){
        if (mChildApprover == null)
            return 1;
        // Adds one for each change of group id between neighbours: groups 5,5,7 give 1 + 1 + 0 =
        // 2, while 5,7,5 give 3 because only adjacent nodes are compared.
        return mChildApprover.getChildGroupsCount() + (mGroupId == mChildApprover.mGroupId ? 0 : 1);
    }

    /**
     * Matches the login exactly along the chain; a null id matches no node and yields false once
     * the tail is reached.
     */
    public boolean containsApprover(String approverId){
        if (approverId != null && approverId.equals(mLogin))
            return true;
        return mChildApprover != null && mChildApprover.containsApprover(approverId);
    }

    public int getOrder(){
        return mOrder;
    }

    public ApproveType getType() {
        return mType;
    }

    public void setType(ApproveType type) {
        mType = type;
    }

    public String getFullName() {
        // Falls back to the login when no full name was given.
        return mFullName == null ? mLogin : mFullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLogin);
        dest.writeString(mFullName);
        dest.writeInt(mOrder);
        dest.writeInt(mGroupId);
        dest.writeParcelable(mStatus, flags);
        // A null child is written as null and read back as null, which ends the rebuilt chain.
        dest.writeParcelable(mChildApprover, flags);
        dest.writeInt(mLevel);
    }

    public static final Parcelable.Creator<Approver> CREATOR = new Parcelable.Creator<Approver>() {
        @Override
        public Approver createFromParcel(Parcel in) {
            return new Approver(in);
        }

        @Override
        public Approver[] newArray(int size) {
            return new Approver[size];
        }
    };
}
