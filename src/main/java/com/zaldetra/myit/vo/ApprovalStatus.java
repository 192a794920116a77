/*
 * Names each approval state and links it to a display string resource. It groups the states into
 * needs-attention and completed sets. It converts lists to and from Parcelable array lists, builds
 * name arrays, and parses a status from text. Parcels carry only the ordinal, so the order of the
 * constants is part of the parcel format.
 */
package com.zaldetra.myit.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.R;

import java.util.ArrayList;
import java.util.List;

public enum ApprovalStatus implements Parcelable{
    pending(R.string.approval_status_pending),
    approved(R.string.approval_status_approved),
    rejected(R.string.approval_status_rejected),
    hold(R.string.approval_status_hold),
    more_info(R.string.approval_status_more_info),
    cancelled(R.string.approval_status_cancelled),
    error(R.string.approval_status_error),
    closed(R.string.approval_status_closed),
    unknown(R.string.approval_status_unknown),
    /**
     * Shares the closed display string, so preview and closed look the same on screen.
     */
    preview(R.string.approval_status_closed),
    reassigned(R.string.approval_status_reassigned),
    started(R.string.approval_status_started ),
    no_response (R.string.approval_status_no_response),
    recalled(R.string.approval_status_recalled);
    
    private int resourceId;

    private ApprovalStatus(int resourceId) {
        this.resourceId = resourceId;
    }


    /**
     * Resolves the string resource through the given Context, so the text follows the device's
     * locale.
     */
    public String getDisplayValue(Context context) {
        return context.getString(resourceId);
    }

    /**
     * True for exactly the three statuses that needsAttention() returns. The two must be kept in
     * step by hand.
     */
    public boolean isNeedsAttention(){
        return this == ApprovalStatus.pending ||
                this == ApprovalStatus.hold ||
                this == ApprovalStatus.more_info;
    }

    public static List<ApprovalStatus> needsAttention(){
        List<ApprovalStatus> list = new ArrayList<>();
        list.add(ApprovalStatus.pending);
        list.add(ApprovalStatus.hold);
        list.add(ApprovalStatus.more_info);
        return list;
    }

    /**
     * Holds seven statuses. unknown, reassigned, started and no_response appear in neither this
     * list nor needsAttention().
     */
    public static List<ApprovalStatus> completed(){
        List<ApprovalStatus> list = new ArrayList<>();
        list.add(ApprovalStatus.approved);
        list.add(ApprovalStatus.rejected);
        list.add(ApprovalStatus.cancelled);
        list.add(ApprovalStatus.error);
        list.add(ApprovalStatus.closed);
        list.add(ApprovalStatus.preview);
        list.add(ApprovalStatus.recalled);
        return list;
    }

    /**
     * Widens the element type only. The statuses themselves are added as they are, which works
     * because every constant is Parcelable.
     */
    public static ArrayList<Parcelable> asParcelableArrayList(List<ApprovalStatus> statuses) {
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        list.addAll(statuses);
        return list;
    }

    /**
     * Casts each element back. Any Parcelable that is not an ApprovalStatus throws
     * ClassCastException. A null argument throws NullPointerException in the loop.
     */
    public static List<ApprovalStatus> asList(ArrayList<? extends Parcelable> parcelables) {
        List<ApprovalStatus> list = new ArrayList<>();
        for(Parcelable p : parcelables){
            list.add((ApprovalStatus) p);
        }
        return list;
    }
    
    /**
     * Uses name(), so [pending, more_info] becomes {"pending", "more_info"}. The array length
     * equals the list size.
     */
    public static String[] toStringArray(List<ApprovalStatus> statuses) {
        String[] result = new String[statuses.size()];
        int i=0;
        for(ApprovalStatus d : statuses){
        	result[i++]= d.name();
        }
        return result;
    }
	
    /**
     * Indexes values() by the written ordinal, matching writeToParcel below.
     */
    public static final Parcelable.Creator<ApprovalStatus> CREATOR = new Parcelable.Creator<ApprovalStatus>() {
        public ApprovalStatus createFromParcel(Parcel in) {
            return ApprovalStatus.values()[in.readInt()];
        }

        public ApprovalStatus[] newArray(int size) {
            return new ApprovalStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
        
	}
	
	/**
	 * Compares the text against each constant's toString, which here is its name, ignoring case.
	 * So "MORE_INFO" gives more_info, but "more info" with a space gives null. Null or empty input
	 * also returns null, and TextUtils.isEmpty handles that check before any loop.
	 */
	public static ApprovalStatus getStatusByString(String status) {
		if (!TextUtils.isEmpty(status)) {
			for (ApprovalStatus approvalStatus: ApprovalStatus.values()) {
				if (status.equalsIgnoreCase(approvalStatus.toString())) {
					return approvalStatus;
				}
			} 
		}
		return null;
	}
}
