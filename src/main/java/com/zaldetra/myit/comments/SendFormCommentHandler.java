/*
 * Final link in the send chain: allows sending only when the comment text has non-whitespace
 * characters, and never calls a next handler.
 */
package com.zaldetra.myit.comments;

public class SendFormCommentHandler implements SendFormStateHandler {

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

        // For example, null, "" or "   " disable sending, while " ok " enables it.
        if (sendFormViewState.getCommentText() != null && !sendFormViewState.getCommentText().trim().isEmpty()) {
            sendFormViewState.setIsCommentAllowed(true);
        } else {
            sendFormViewState.setIsCommentAllowed(false);
        }
    }
}
