/*
 * Lists the two orderings for approval lists, by date or by priority. It can travel in Android
 * Parcels by writing its ordinal and reading it back.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

public enum ApprovalSortBy implements Parcelable{
	date, 
	priority;
	
	
	
	/**
	 * Rebuilds a value by indexing values() with the stored int. Reordering or removing constants
	 * changes which value an existing ordinal maps to. An out-of-range int throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final Parcelable.Creator<ApprovalSortBy> CREATOR = new Parcelable.Creator<ApprovalSortBy>() {
        public ApprovalSortBy createFromParcel(Parcel in) {
            return ApprovalSortBy.values()[in.readInt()];
        }

        public ApprovalSortBy[] newArray(int size) {
            return new ApprovalSortBy[size];
        }
    };

	
	
    @Override
    public int describeContents() {
        return 0;
    }

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the ordinal, which must match the lookup in CREATOR.
		dest.writeInt(ordinal());
		
	}
}
