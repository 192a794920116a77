/*
 * Contract for one link in the send chain: accept a next link and decide the submit state.
 */
package com.zaldetra.myit.comments;

public interface SendFormStateHandler {

    String STATE_ERROR_MESSAGE = "View state is not valid";

    void setNext(SendFormStateHandler handler);

    void handleRequest(CommentSubmitState sendFormViewState);

}
