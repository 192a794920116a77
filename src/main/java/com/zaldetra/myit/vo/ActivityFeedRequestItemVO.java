package com.zaldetra.myit.vo;

import android.database.Cursor;

/**
 * Request item of the activity feed, read from the cursor's current row.
 */
public class ActivityFeedRequestItemVO extends ActivityFeedItemVO {

    public ActivityFeedRequestItemVO(Cursor cursor) {
        super(cursor);
    }
}
