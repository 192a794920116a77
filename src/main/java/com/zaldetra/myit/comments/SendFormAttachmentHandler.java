/*
 * First link in the send chain: any attachment allows sending on its own; otherwise the decision
 * passes to the next handler.
 */
package com.zaldetra.myit.comments;

public class SendFormAttachmentHandler implements SendFormStateHandler {

    private SendFormStateHandler mNextHandler;

    @Override
    public void setNext(SendFormStateHandler handler) {
        mNextHandler = handler;
    }

    @Override
    public void handleRequest(CommentSubmitState sendFormViewState) {

        if (sendFormViewState == null) {
            throw new IllegalArgumentException(STATE_ERROR_MESSAGE);
        }

        if (sendFormViewState.getAttachmentsNumber() > 0) {
            sendFormViewState.setIsCommentAllowed(true);
        } else {
            // A next handler must be set before the first request with zero attachments arrives.
            mNextHandler.handleRequest(sendFormViewState);
        }
    }
}
