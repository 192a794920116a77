/*
 * Holds a comment's id, author id, attachments and create and modify times, and can be passed
 * between Android components as a Parcelable. Its only constructor reads from a Parcel, so new
 * instances come through CREATOR or a subclass.
 */
package com.zaldetra.myit.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentVO implements Parcelable {
    private String id;
    private String createdById;
    private AttachmentVO[] attachments;
    private long createDate;
    private long modifiedDate;

    /**
     * Fields must be read in the same order writeToParcel writes them: id, createdById,
     * createDate, modifiedDate.
     */
    protected CommentVO(Parcel in) {
        id = in.readString();
        createdById = in.readString();
        createDate = in.readLong();
        modifiedDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createdById);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentVO> CREATOR = new Creator<CommentVO>() {
        @Override
        public CommentVO createFromParcel(Parcel in) {
            return new CommentVO(in);
        }

        @Override
        public CommentVO[] newArray(int size) {
            return new CommentVO[size];
        }
    };


    public String getId() {
        return id;
    }

    public String getCreatedById() {
        return createdById;
    }

    public AttachmentVO[] getAttachments() {
        return attachments;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }
}
