package com.zaldetra.myit.unifiedcatalog.data;

/**
 * Tag of an attachment row of a question: the file, its content id on the server and its state.
 */
public class QuestionAttachmentData {

    public enum AttachmentState {
        IN_PROGRESS, SUCCESS
    }

    private String mFileName;
    private String mContentId;
    private AttachmentState mAttachmentState;

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        mAttachmentState = attachmentState;
    }
}
