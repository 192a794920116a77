/*
 * Contract shared by feed items. It covers the id, feed object type and creation time, the feed
 * data as both a raw string and a parsed object, the feed text, the comment and attachment counts,
 * and the details of one inline comment.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.vo.feeddata.FeedData;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

public interface CommonItemVOInterface {

    public String getId();
    public FeedObjectType getFeedObjectType();
    public long getCreateDate();
    /**
     * The raw string form, next to getFeedData's parsed object. Implementations choose how the two
     * relate.
     */
    public String getFeedDataStr();
    public FeedData getFeedData();
    public String getFeedText();
    public int getCommentCount();
    public int getAttachmentCount();
    public String getInlineCommentSubmitter();
    public long getInlineCommentCreateDate();
    public String getInlineCommentText();
    public String getInlineCommentAttachmentNames();
    
}
