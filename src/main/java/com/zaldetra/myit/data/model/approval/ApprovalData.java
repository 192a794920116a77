/*
 * Holds one approval feed entry: ids, counts, comments, dates, and the feed payload as a JSON
 * string. getFeedData turns that string into an ActivityFeedApproval on first use and caches the
 * result.
 */
package com.zaldetra.myit.data.model.approval;

import com.zaldetra.myit.data.model.ActivityFeedApproval;
import com.zaldetra.myit.datamodels.CommentVO;
import com.google.gson.Gson;

public class ApprovalData {
    private String feedId;

    private ActivityFeedApproval feedDataVo;

    private String feedData;

    private int commentCount;

    private boolean attachmentBit;
    private int attachmentCount;

    private String actingAs;

    private CommentVO[] comments;

    private long createDate;
    private long modifiedDate;


    /**
     * Synchronized so that concurrent first calls parse only once. If Gson returns null, as it
     * does for a null string, nothing is cached and the next call parses again.
     */
    public synchronized ActivityFeedApproval getFeedData() {
        if(feedDataVo==null) {
            feedDataVo = new Gson().fromJson(feedData, ActivityFeedApproval.class);
        }
        return feedDataVo;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public CommentVO[] getComments() {
        return comments;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getFeedId() {
        return feedId;
    }
}
