/*
 * Holds the head of a handler chain and starts each request there.
 */
package com.zaldetra.myit.comments;

public class SendFormProcessor {

    private SendFormStateHandler mCurrentHandler;

    public void addHandler(SendFormStateHandler handler) {
        // The first handler becomes the head; each later one is set as the head's next, replacing
        // any earlier next.
        if (mCurrentHandler == null) {
            mCurrentHandler = handler;
        } else {
            mCurrentHandler.setNext(handler);
        }
    }

    public void handleRequest(CommentSubmitState sendFormViewState) {
        mCurrentHandler.handleRequest(sendFormViewState);
    }
}
