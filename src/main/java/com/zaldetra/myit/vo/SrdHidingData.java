/*
 * Carries two flags, whether e-mail and phone are hidden, and makes them Parcelable so they can be
 * passed between Android components. writeToParcel and the Parcel constructor handle the flags as
 * one byte each, in the same order, e-mail then phone.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds SRD settings for hiding the e-mail and phone.
 *
 */
public class SrdHidingData implements Parcelable {

    private boolean mEmailHidden;
    private boolean mPhoneHidden;

    public SrdHidingData() {
    }

    public SrdHidingData(boolean isEmailHidden, boolean isPhoneHidden) {
        mEmailHidden = isEmailHidden;
        mPhoneHidden = isPhoneHidden;
    }

    /**
     * Must read in the order writeToParcel wrote; any nonzero byte counts as true.
     */
    protected SrdHidingData(Parcel in) {
        boolean isEmailHidden = in.readByte() != 0;
        boolean isPhoneHidden = in.readByte() != 0;
        mEmailHidden = isEmailHidden;
        mPhoneHidden = isPhoneHidden;
    }

    public boolean isEmailHidden() {
        return mEmailHidden;
    }

    public void setEmailHidden(boolean isEmailHidden) {
        mEmailHidden = isEmailHidden;
    }

    public boolean isPhoneHidden() {
        return mPhoneHidden;
    }

    public void setPhoneHidden(boolean isPhoneHidden) {
        mPhoneHidden = isPhoneHidden;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mEmailHidden ? 1 : 0));
        dest.writeByte((byte) (mPhoneHidden ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel; without it,
     * unparceling fails at runtime.
     */
    public static final Creator<SrdHidingData> CREATOR = new Creator<SrdHidingData>() {
        @Override
        public SrdHidingData createFromParcel(final Parcel in) {
            return new SrdHidingData(in);
        }

        @Override
        public SrdHidingData[] newArray(final int size) {
            return new SrdHidingData[size];
        }
    };
}
