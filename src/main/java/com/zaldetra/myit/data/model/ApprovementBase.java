/*
 * Holds the status, justification and detail id shared by approval items and writes them to a
 * Parcel after BaseItem's fields. Outside the Parcel constructor these fields have no setters, so
 * they are read-only through this class.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of approval items. Parcel layout: BaseItem's fields, then status, justification,
 * detailId.
 */
public class ApprovementBase extends BaseItem implements Parcelable {

    private String status;
    private String justification;
    private String detailId;

    public ApprovementBase() {
    }

    /**
     * Reads in writeToParcel's order, BaseItem's fields first; reordering either side shifts every
     * later field.
     */
    protected ApprovementBase(Parcel in) {
        super(in);
        status = in.readString();
        justification = in.readString();
        detailId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status);
        dest.writeString(justification);
        dest.writeString(detailId);
    }

    public String getStatus() {
        return status;
    }

    public String getJustification() {
        return justification;
    }

    public String getDetailId() {
        return detailId;
    }
}
