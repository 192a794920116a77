package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

/**
 * Answer of an attachment upload for a question: the id the server stored the content under.
 */
public class AttachmentResponse {

    private String contentId;

    public String getContentId() {
        return contentId;
    }
}
