/*
 * Builds a read-only survey feed item from the current row of a database Cursor, copying each
 * column by name and parsing the feed object type and feed data with FeedDataUtils. All values are
 * fixed in the constructor and the class offers only getters. The constructor neither moves nor
 * closes the cursor, so the caller keeps ownership of it and must position it on a row first.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;

import com.zaldetra.myit.vo.feeddata.FeedData;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

public class SurveyVO implements CommonItemVOInterface {

    private String id;
    private long createDate;
    private long modifiedDate;
    private final String createdByLastName;
    private final String createdByFirstName;
    private final String createdById;
    private final String feedText;
    private String disposition;
    private final String feedObjectTypeStr;
    private final FeedObjectType feedObjectType;
    private final String feedDataStr;
    private final FeedData feedData;
    private final int commentCount;
    private final int attachmentCount;
    private final String inlineCommentSubmitter;
    private final String inlineCommentText;
    private final String inlineCommentAttachmentNames;
    private final long inlineCommentCreateDate;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any named column is absent, so the
     * query must project all sixteen columns, and the object is never built half-filled.
     */
    public SurveyVO(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        this.createDate = cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDATE"));
        this.modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE"));
        this.createdByLastName = cursor.getString(cursor.getColumnIndexOrThrow("CREATEDBYLASTNAME"));
        this.createdByFirstName = cursor.getString(cursor.getColumnIndexOrThrow("CREATEDBYFIRSTNAME"));
        this.createdById = cursor.getString(cursor.getColumnIndexOrThrow("CREATEDBYID"));
        this.feedText = cursor.getString(cursor.getColumnIndexOrThrow("FEEDTEXT"));
        this.disposition = cursor.getString(cursor.getColumnIndexOrThrow("DISPOSITION"));
        this.feedObjectTypeStr = cursor.getString(cursor.getColumnIndexOrThrow("FEEDOBJECTTYPE"));
        // Depends on disposition having been read on the line above; parsing both the type and the
        // feed data takes disposition as a second input.
        this.feedObjectType = FeedDataUtils.parseFeedObjectType(this.feedObjectTypeStr, disposition);
        this.feedDataStr = cursor.getString(cursor.getColumnIndexOrThrow("FEEDDATA"));
        // Must run after feedObjectType is assigned because that value is passed in here; reading
        // the blank final before its assignment would not compile.
        this.feedData = FeedDataUtils.parseFeedData(this.feedDataStr, this.feedObjectType, disposition);
        this.commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("COMMENTCOUNT"));
        this.attachmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("ATTACHMENTCOUNT"));
        this.inlineCommentSubmitter = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTSUBMITTER"));
        this.inlineCommentText = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTTEXT"));
        this.inlineCommentAttachmentNames = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTATTACHMENTNAMES"));
        this.inlineCommentCreateDate = cursor.getLong(cursor.getColumnIndexOrThrow("INLINECOMMENTCREATEDATE"));
    }

    public String getDisposition() {
        return disposition;
    }

    public String getFeedText() {
        return feedText;
    }

    public FeedData getFeedData() {
        return feedData;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public FeedObjectType getFeedObjectType() {
        return feedObjectType;
    }

    public String getFeedDataStr() {
        return feedDataStr;
    }

    public String getId() {
        return id;
    }

    public String getInlineCommentSubmitter() {
        return inlineCommentSubmitter;
    }

    public String getInlineCommentText() {
        return inlineCommentText;
    }

    public String getInlineCommentAttachmentNames() {
        return inlineCommentAttachmentNames;
    }

    public long getInlineCommentCreateDate() {
        return inlineCommentCreateDate;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public long getModifiedDate() {
        return this.modifiedDate;
    }

    public String getCreatedById() {
        return this.createdById;
    }
}
