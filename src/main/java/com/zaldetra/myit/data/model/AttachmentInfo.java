/*
 * Pairs a list of attachment URIs with a parallel list of MIME types, matched by index, and
 * carries them across Android components as a Parcelable.
 */
package com.zaldetra.myit.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AttachmentInfo implements Parcelable {

    private List<Uri> mAttachmentsUris;
    /**
     * Entry i gives the type of URI i in mAttachmentsUris.
     */
    private List<String> mMimeTypes;

    public AttachmentInfo() {
        mAttachmentsUris = new ArrayList<>();
        mMimeTypes = new ArrayList<>();
    }

    protected AttachmentInfo(Parcel in) {
        mAttachmentsUris = in.createTypedArrayList(Uri.CREATOR);
        mMimeTypes = in.createStringArrayList();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here. Neither setter
     * checks that the two sizes agree.
     */
    public void setAttachmentsUris(List<Uri> attachmentsUris) {
        mAttachmentsUris = attachmentsUris;
    }

    public void setMimeTypes(List<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }

    /**
     * Valid only when both lists have the same size and hold at least one entry. For example, two
     * URIs with two types pass, while two URIs with one type, or two empty lists, fail.
     */
    public boolean isValid() {
        if (mAttachmentsUris.size() != mMimeTypes.size()) {
            return false;
        }
        if (mAttachmentsUris.size() > 0) {
            return true;
        }
        return false;
    }

    public List<Uri> getAttachmentsUris() {
        return mAttachmentsUris;
    }

    public List<String> getMimeTypes() {
        return mMimeTypes;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // URIs go first, then types, matching the read order in the Parcel constructor.
        dest.writeTypedList(mAttachmentsUris);
        dest.writeStringList(mMimeTypes);
    }

    public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };

}
