package com.zaldetra.myit.vo;

import android.database.Cursor;

/**
 * Approval item of the activity feed, read from the cursor's current row.
 */
public class ActivityFeedApprovalItemVO extends ActivityFeedItemVO {

    public ActivityFeedApprovalItemVO(Cursor cursor) {
        super(cursor);
    }
}
