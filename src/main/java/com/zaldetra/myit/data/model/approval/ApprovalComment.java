/*
 * Summarises the comments on an approval: the comment and attachment counts, plus a single inline
 * comment with its text, creation date, author id and attachments string. It sits on top of
 * BaseItem and passes through an Android Parcel. Both directions handle the superclass part first,
 * then the six fields in one fixed order.
 */
package com.zaldetra.myit.data.model.approval;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class ApprovalComment extends BaseItem implements Parcelable {
    private int commentCount;
    private int attachmentCount;
    private String inlineCommentText;
    private long inlineCommentCreateDate;
    private String inlineCommentCreatedById;
    private String inlineCommentAttachments;

    /**
     * Reads two ints, a string, a long and two strings in that order, mirroring writeToParcel. The
     * int and long reads must line up with their writes, or the rest of the stream goes out of
     * step.
     */
    protected ApprovalComment(Parcel in) {
        super(in);
        commentCount = in.readInt();
        attachmentCount = in.readInt();
        inlineCommentText = in.readString();
        inlineCommentCreateDate = in.readLong();
        inlineCommentCreatedById = in.readString();
        inlineCommentAttachments = in.readString();
    }

    /**
     * Lets the platform recreate instances from a Parcel through the protected constructor.
     */
    public static final Creator<ApprovalComment> CREATOR = new Creator<ApprovalComment>() {
        @Override
        public ApprovalComment createFromParcel(Parcel in) {
            return new ApprovalComment(in);
        }

        @Override
        public ApprovalComment[] newArray(int size) {
            return new ApprovalComment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(commentCount);
        dest.writeInt(attachmentCount);
        dest.writeString(inlineCommentText);
        dest.writeLong(inlineCommentCreateDate);
        dest.writeString(inlineCommentCreatedById);
        dest.writeString(inlineCommentAttachments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public String getInlineCommentText() {
        return inlineCommentText;
    }

    public long getInlineCommentCreateDate() {
        return inlineCommentCreateDate;
    }

    public String getInlineCommentCreatedById() {
        return inlineCommentCreatedById;
    }

    public String getInlineCommentAttachments() {
        return inlineCommentAttachments;
    }
}
