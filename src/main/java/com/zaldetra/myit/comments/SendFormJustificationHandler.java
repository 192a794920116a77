/*
 * Chain link driven by a fixed flag: when justification is required it defers to the next handler;
 * otherwise it allows sending without checking anything else.
 */
package com.zaldetra.myit.comments;

public class SendFormJustificationHandler implements SendFormStateHandler {

    private final boolean mJustification;
    private SendFormStateHandler mNextHandler;

    public SendFormJustificationHandler(boolean justification) {
        mJustification = justification;
    }

    @Override
    public void setNext(SendFormStateHandler handler) {
        mNextHandler = handler;
    }

    @Override
    public void handleRequest(CommentSubmitState sendFormViewState) {

        if (sendFormViewState == null) {
            throw new IllegalArgumentException(STATE_ERROR_MESSAGE);
        }

        // True needs a next handler to be set, because with justification the text or attachment
        // checks decide.
        if (mJustification) {
            mNextHandler.handleRequest(sendFormViewState);
        } else {
            sendFormViewState.setIsCommentAllowed(true);
        }
    }
}
