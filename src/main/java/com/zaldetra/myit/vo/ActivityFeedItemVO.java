/*
 * Snapshot of one activity stream row. The constructor copies every column into final fields and
 * parses the feed type and the raw feed data into a FeedData object once; toFeedItem later copies
 * the raw values back out into a FeedItem. Subclasses only pick the kind of item, and all the
 * reading is done here. Every column except AVAILABLE_ACTIONS must be in the cursor, or the
 * constructor throws.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;

import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.vo.feeddata.FeedData;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request or approval feed item built from the current row of an activity stream cursor. The
 * cursor must be positioned by the caller.
 */
public abstract class ActivityFeedItemVO {

    private final String id;
    private final long createDate;
    private final long modifiedDate;
    private final String createdById;
    /**
     * Raw type text, kept for toFeedItem; the parsed type is used only during construction.
     */
    private final String feedObjectTypeStr;
    private final String feedText;
    /**
     * Raw feed data text, which toFeedItem passes on unparsed.
     */
    private final String feedDataStr;
    private final String disposition;
    /**
     * Null when the type text yields no FeedObjectType.
     */
    private final FeedData feedData;
    private final int commentCount;
    private final int attachmentCount;
    private final String inlineCommentSubmitter;
    private final String inlineCommentText;
    private final String inlineCommentAttachmentNames;
    private final long inlineCommentCreateDate;
    /**
     * Null when the cursor has no AVAILABLE_ACTIONS column.
     */
    private final String availableActions;

    protected ActivityFeedItemVO(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        createDate = cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDATE"));
        modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE"));
        createdById = cursor.getString(cursor.getColumnIndexOrThrow("CREATEDBYID"));
        feedText = cursor.getString(cursor.getColumnIndexOrThrow("FEEDTEXT"));
        disposition = cursor.getString(cursor.getColumnIndexOrThrow("DISPOSITION"));
        feedObjectTypeStr = cursor.getString(cursor.getColumnIndexOrThrow("FEEDOBJECTTYPE"));
        feedDataStr = cursor.getString(cursor.getColumnIndexOrThrow("FEEDDATA"));
        FeedObjectType feedObjectType = FeedDataUtils.parseFeedObjectType(feedObjectTypeStr, disposition);
        // Without a type there is no way to parse the data, so feedData is left null.
        feedData = feedObjectType == null ? null
                : FeedDataUtils.parseFeedData(feedDataStr, feedObjectType, disposition);
        commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("COMMENTCOUNT"));
        attachmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("ATTACHMENTCOUNT"));
        inlineCommentSubmitter = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTSUBMITTER"));
        inlineCommentText = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTTEXT"));
        inlineCommentAttachmentNames = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTATTACHMENTNAMES"));
        inlineCommentCreateDate = cursor.getLong(cursor.getColumnIndexOrThrow("INLINECOMMENTCREATEDATE"));
        // getColumnIndex gives -1 for a missing column instead of throwing, so queries without
        // this column still build the item.
        int actionsColumn = cursor.getColumnIndex("AVAILABLE_ACTIONS");
        availableActions = actionsColumn == -1 ? null : cursor.getString(actionsColumn);
    }

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public FeedData getFeedData() {
        return feedData;
    }

    /**
     * The row as a FeedItem. The stored action list ("[A, B]" or a JSON array) becomes a list of
     * names.
     */
    public FeedItem toFeedItem() {
        FeedItem item = new FeedItem();
        item.setId(id);
        item.setCreateDate(createDate);
        item.setModifiedDate(modifiedDate);
        item.setCreatedById(createdById);
        item.setFeedObjectType(feedObjectTypeStr);
        item.setFeedText(feedText);
        item.setFeedData(feedDataStr);
        item.setDisposition(disposition);
        item.setCommentCount(commentCount);
        item.setAttachmentCount(attachmentCount);
        item.setInlineCommentSubmitter(inlineCommentSubmitter);
        item.setInlineCommentText(inlineCommentText);
        item.setInlineCommentAttachmentNames(inlineCommentAttachmentNames);
        item.setInlineCommentCreateDate(inlineCommentCreateDate);
        List<String> actions = new ArrayList<>();
        if (availableActions != null) {
            // Square brackets and double quotes are stripped and the rest is split on commas, so
            // ["Approve", "Reject"] and [Approve, Reject] both give Approve and Reject after
            // trimming; empty pieces, such as the one from [], are skipped.
            for (String action : Arrays.asList(availableActions.replaceAll("[\\[\\]\"]", "").split(","))) {
                if (!action.trim().isEmpty()) {
                    actions.add(action.trim());
                }
            }
        }
        // An item with no stored actions gets an empty list, never null.
        item.setAvailableActions(actions);
        return item;
    }
}
