/*
 * Mutable holder of what the send form knows: the comment text, the attachment count, and whether
 * sending is allowed. The handler chain writes the allowed flag from the other two.
 */
package com.zaldetra.myit.comments;

public class CommentSubmitState {

    private boolean mCommentAllowed;
    private int mAttachments;
    private String mCommentText;

    public boolean isCommentAllowed() {
        return mCommentAllowed;
    }
    public String getCommentText() {
        return mCommentText;
    }
    public int getAttachmentsNumber() {
        return mAttachments;
    }

    public void setAttachmentsNumber(int number) {
        this.mAttachments = number;
    }
    public void setCommentText(String commentText) {
        this.mCommentText = commentText;
    }
    public void setIsCommentAllowed(boolean isAllowed) {
        this.mCommentAllowed = isAllowed;
    }
}
