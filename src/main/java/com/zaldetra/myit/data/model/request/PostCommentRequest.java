/*
 * Holds the text of one comment, which the constructor stores unchanged.
 */
package com.zaldetra.myit.data.model.request;

public class PostCommentRequest {
    private String comment;

    public PostCommentRequest(String comment) {
        this.comment = comment;
    }
}
