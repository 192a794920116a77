/*
 * Declares the activity stream contract implemented by both ActivityStreamManager and
 * ActivityStreamNetworkProvider. Every method returns void and hands its result to a DataListener
 * through onSuccess, or an ErrorCode through onError.
 */
package com.zaldetra.myit.data.provider.activitystream;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.Broadcast;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.request.TimelineRequest;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.model.response.TimelineResponse;
import com.zaldetra.myit.fragments.ShareFeedItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface declaring a set of methods to work with activity stream.
 */
public interface ActivityStreamProvider {
    
    /**
     * The manager passes its offset argument as time and clears the activity feed refresh flag
     * after each call.
     */
    void activityStream(DataListener<List<FeedItem>> dataListener, long time, int count, String filterTypes);
    /**
     * Takes no filter types, unlike activityStream; the manager zeroes the feed update time after
     * calling it.
     */
    void activityStreamUpdate(DataListener<List<FeedItem>> dataListener, long time, int count);
    void activityStreamNotifications(DataListener<List<FeedItem>> dataListener);
    void searchHashTags(DataListener<List<String>> dataListener, String searchVal);
    void searchAt(DataListener<List<SearchAtResponse>> dataListener, String searchVal, String searchType);
    void globalSearch(DataListener<GlobalSearchResponse> dataListener, String term);
    void feedItem(DataListener<FeedItem> dataListener, String id);
    void comments(DataListener<List<Comment>> dataListener, String id);
    void likes(DataListener<List<Like>> dataListener, String id);
    void postToFeed(DataListener<FeedItem> dataListener, PostToFeedRequest postToFeedRequest, AttachmentInfo attachmentInfo);
    void postComment(DataListener<List<Comment>> dataListener, String commentText, String id);
    void likeAdd(DataListener<List<Like>> dataListener, String id);
    void likeRemove(DataListener<List<Like>> dataListener, String id);
    void deleteFeedItem(DataListener<Void> dataListener, String id);
    /**
     * The manager passes its story text as message and wraps the listener to flag feed and
     * timeline refresh on success.
     */
    void shareFeedItem(DataListener<Void> dataListener, String id, String message, ShareFeedItemFragment.Mention mention);
    void downloadAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId, String filename);
    void downloadActivityLogAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId, String filename);
    /**
     * Unlike the other two downloads, this one takes no filename.
     */
    void downloadChangeAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId);
    /**
     * Takes an ArrayList so several notification ids can be marked in one call, while
     * dismissNotification handles a single id.
     */
    void markNotificationsAsRead(DataListener<Void> dataListener, ArrayList<String> ids);
    void dismissNotification(DataListener<Void> dataListener, String notificationId);
    void broadcasts(DataListener<List<Broadcast>> dataListener);
    /**
     * QueryParamsBuilder.buildTimelineParams maps such a request to query parameters, using a page
     * size of 30 when the count is -1 or the modifier is GREATER_THAN.
     */
    void timeline(DataListener<TimelineResponse> dataListener, TimelineRequest timelineRequest);
    /**
     * The manager names the last two arguments quickRequestText and recipients.
     */
    void createQuickRequest(DataListener<Void> dataListener, String id, String comment, List<String> assigneeAndCI);

}
