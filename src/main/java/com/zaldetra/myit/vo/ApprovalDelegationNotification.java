/*
 * Builds one approval delegation notification from the current row of a database Cursor. It reads
 * the id and the create and modified timestamps directly from the row. It then parses the stored
 * feed object type and uses that type to parse the stored feed data string. The result is kept as
 * delegation feed data, which carries the delegation status listed in the nested enum.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;

import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

public class ApprovalDelegationNotification {
    /**
     * Delegation status
     */
    public enum DelegationStatus {
        CREATED,
        EDITED,
        CANCELLED
    }

    private String id;
    private ApprovalDelegationNotificationFeedData feedData;
    private long createDate;
    private long modifiedDate;

    /**
     * Reads only the row the cursor is positioned on, so the caller must move the cursor first. A
     * missing column name makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public ApprovalDelegationNotification(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        this.createDate = cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDATE"));
        this.modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE"));
        // The type must be parsed before the feed data, because it is passed to parseFeedData to
        // pick how FEEDDATA is read.
        FeedObjectType feedObjectType = FeedDataUtils.parseFeedObjectType(cursor.getString(cursor.getColumnIndexOrThrow("FEEDOBJECTTYPE")), null);
        // The cast fails with ClassCastException if the parser returns any other FeedData
        // implementation for this row.
        feedData = (ApprovalDelegationNotificationFeedData) FeedDataUtils.parseFeedData(cursor.getString(cursor.getColumnIndexOrThrow("FEEDDATA")), feedObjectType, null);
    }

    public String getId() {
        return id;
    }

    public ApprovalDelegationNotificationFeedData getFeedData() {
        return feedData;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }
}
