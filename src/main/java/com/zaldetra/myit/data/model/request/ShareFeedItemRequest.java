/*
 * Holds the text for sharing a feed item, optionally prefixed with a mention built from its
 * display text, id and type.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.fragments.ShareFeedItemFragment;

public class ShareFeedItemRequest {

    private static final String TEXT_FORMAT = "@[%s]|%s|(%s) %s";

    private String text;

    public ShareFeedItemRequest(String feedText) {
        this.text = feedText;
    }

    public ShareFeedItemRequest(String feedText, ShareFeedItemFragment.Mention mention) {
        if (mention != null) {
            // For example, display Sam, id 7 and type user give "@[Sam]|7|(user) " followed by the
            // feed text.
            this.text = String.format(TEXT_FORMAT, mention.getDisplay(), mention.getId(),
                    mention.getType(), feedText);
        } else {
            this.text = feedText;
        }
    }


}
