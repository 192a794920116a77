/*
 * Builds the typed reader for one feed item from its object type and raw JSON data.
 */
package com.zaldetra.myit.vo.feeddata;

import android.text.TextUtils;

import com.zaldetra.myit.data.model.FeedItem;

public class FeedDataFactory {

    /**
     * Returns null for a null item, an empty object type or empty data (TextUtils.isEmpty treats
     * null as empty too), and for any parsed type other than REQUEST or APPROVALS. Otherwise it
     * returns a new RequestFeedData or ApprovalFeedData built from the data string.
     */
    public static FeedDataInterface create(FeedItem feedItem) {
        FeedObjectType objectType;
        FeedDataInterface data;

        if (feedItem == null) {
            return null;
        }
        
        if (TextUtils.isEmpty(feedItem.getFeedObjectType())) {
            return null;
        }
    
        if (TextUtils.isEmpty(feedItem.getFeedData())) {
            return null;
        }

        objectType = FeedDataUtils.parseFeedObjectType(feedItem.getFeedObjectType());

        switch (objectType) {
            case REQUEST:
                data = new RequestFeedData(feedItem.getFeedData());
                break;
            case APPROVALS:
                data = new ApprovalFeedData(feedItem.getFeedData());
                break;
            default:
                data = null;
        }

        return data;
    }

}
