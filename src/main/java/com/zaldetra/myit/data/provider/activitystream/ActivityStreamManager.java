/*
 * Implements the activity stream operations by delegating each one to an
 * ActivityStreamNetworkProvider built over the given DataStorage, and keeps the feed and timeline
 * flags of the shared DataProviderState singleton in step. Loading the feed, notifications or
 * timeline clears or zeroes the matching flags, while comments, likes, shares and deletes set
 * them. Some flags change right after delegating, others only inside wrapper listeners on success;
 * these wrappers pass errors to the caller unchanged. Calls without flag handling are plain
 * pass-throughs.
 */
package com.zaldetra.myit.data.provider.activitystream;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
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
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.fragments.ShareFeedItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents binder to manage activity stream data
 */
public class ActivityStreamManager implements ActivityStreamProvider {

    /**
     * Typed as the interface and assigned only in the constructor, so every call goes to the same
     * network provider.
     */
    private ActivityStreamProvider mActivityStreamProvider;

    public ActivityStreamManager(DataStorage dataStorage){
        // Every instance builds its own network provider from the supplied storage.
        mActivityStreamProvider = new ActivityStreamNetworkProvider(dataStorage);
    }

    @Override
    public void activityStream(final DataListener<List<FeedItem>> dataListener, long offset, int count, String filterTypes) {
        mActivityStreamProvider.activityStream(dataListener, offset, count, filterTypes);
        // The feed flag is cleared right after delegating rather than in a listener, so it is
        // cleared even when the fetch reports an error.
        DataProviderState.getInstance().activityFeedNeedUpdate(false);
    }

    @Override
    public void activityStreamUpdate(DataListener<List<FeedItem>> dataListener, long offset, int count) {
        mActivityStreamProvider.activityStreamUpdate(dataListener, offset, count);
        // Resets the activity feed update time to 0 after delegating, whatever the outcome.
        DataProviderState.getInstance().activityFeedUpdateTime(0);
    }

    @Override
    public void activityStreamNotifications(DataListener<List<FeedItem>> dataListener) {
        mActivityStreamProvider.activityStreamNotifications(dataListener);
        // Clears the notifications flag after delegating, independent of success or error.
        DataProviderState.getInstance().activityFeedNotificationNeedUpdate(false);
    }

    @Override
    public void searchHashTags(DataListener<List<String>> dataListener, String searchVal) {
        // The search, item, comment and like reads here pass through without touching
        // DataProviderState.
        mActivityStreamProvider.searchHashTags(dataListener, searchVal);
    }

    @Override
    public void searchAt(DataListener<List<SearchAtResponse>> dataListener, String searchVal, String searchTypes) {
        mActivityStreamProvider.searchAt(dataListener, searchVal, searchTypes);
    }

    @Override
    public void globalSearch(DataListener<GlobalSearchResponse> dataListener, String term) {
        mActivityStreamProvider.globalSearch(dataListener, term);
    }

    @Override
    public void feedItem(DataListener<FeedItem> dataListener, String id) {
        mActivityStreamProvider.feedItem(dataListener, id);
    }

    @Override
    public void comments(DataListener<List<Comment>> dataListener, String id) {
        mActivityStreamProvider.comments(dataListener, id);
    }

    @Override
    public void likes(DataListener<List<Like>> dataListener, String id) {
        mActivityStreamProvider.likes(dataListener, id);
    }

    @Override
    public void postToFeed(DataListener<FeedItem> dataListener, PostToFeedRequest postToFeedRequest, AttachmentInfo attachmentInfo) {
        // Posting to the feed sets no refresh flag, unlike comments, likes and shares.
        mActivityStreamProvider.postToFeed(dataListener, postToFeedRequest, attachmentInfo);
    }

    @Override
    public void postComment(DataListener<List<Comment>> dataListener, String commentText, String id) {
        mActivityStreamProvider.postComment(dataListener, commentText, id);
        // Marks the timeline for refresh after delegating, whether or not the comment is posted.
        DataProviderState.getInstance().timelineNeedUpdate(true);
    }

    @Override
    public void likeAdd(final DataListener<List<Like>> dataListener, String id) {
        // The caller's listener is wrapped so the timeline timestamp is updated before the caller
        // sees the result.
        DataListener<List<Like>> localDataListener = new DataListener<List<Like>>() {

            @Override
            public void onSuccess(List<Like> entity) {
                // On success the timeline update time is set 30 seconds in the past; for example,
                // at 1,000,000 ms it becomes 970,000 ms. Errors skip this and pass straight
                // through.
                DataProviderState.getInstance().timelineUpdateTime(System.currentTimeMillis() - 30 * 1000);
                dataListener.onSuccess(entity);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                dataListener.onError(errorCode);
            }
        };
        mActivityStreamProvider.likeAdd(localDataListener, id);
    }

    @Override
    public void likeRemove(final DataListener<List<Like>> dataListener, String id) {
        DataListener<List<Like>> localDataListener = new DataListener<List<Like>>() {

            @Override
            public void onSuccess(List<Like> entity) {
                // Same timestamp rule as likeAdd, applied only after a successful removal.
                DataProviderState.getInstance().timelineUpdateTime(System.currentTimeMillis() - 30 * 1000);
                dataListener.onSuccess(entity);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                dataListener.onError(errorCode);
            }
        };
        mActivityStreamProvider.likeRemove(localDataListener, id);
    }

    @Override
    public void deleteFeedItem(DataListener<Void> dataListener, String id) {
        // Unlike the other writes, the timeline flag is set before the delete is sent, so it stays
        // set even if the delete fails.
        DataProviderState.getInstance().timelineNeedUpdate(true);
        mActivityStreamProvider.deleteFeedItem(dataListener, id);
    }

    @Override
    public void shareFeedItem(final DataListener<Void> dataListener, String id, String story, ShareFeedItemFragment.Mention mention) {
        DataListener<Void> localDataListener = new DataListener<Void>() {

            @Override
            public void onSuccess(Void entity) {
                // A successful share flags the activity feed for refresh and backdates the
                // timeline time by 30 seconds, as likes do.
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
                DataProviderState.getInstance().timelineUpdateTime(System.currentTimeMillis() - 30 * 1000);
                dataListener.onSuccess(entity);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                dataListener.onError(errorCode);
            }
        };
        mActivityStreamProvider.shareFeedItem(localDataListener, id, story, mention);
    }

    @Override
    public void downloadAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId, String filename) {
        // Attachment downloads, notification changes and broadcasts are forwarded unchanged with
        // no state updates.
        mActivityStreamProvider.downloadAttachment(dataListener, id, attachmentId, filename);
    }

    @Override
    public void downloadActivityLogAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId, String filename) {
        mActivityStreamProvider.downloadActivityLogAttachment(dataListener, id, attachmentId, filename);
    }

    @Override
    public void downloadChangeAttachment(DataListener<DownloadAttachmentResponse> dataListener, String id, String attachmentId) {
        mActivityStreamProvider.downloadChangeAttachment(dataListener, id, attachmentId);
    }

    @Override
    public void markNotificationsAsRead(DataListener<Void> dataListener, ArrayList<String> ids) {
        mActivityStreamProvider.markNotificationsAsRead(dataListener, ids);
    }

    @Override
    public void dismissNotification(DataListener<Void> dataListener, String notificationId) {
        mActivityStreamProvider.dismissNotification(dataListener, notificationId);
    }

    @Override
    public void broadcasts(DataListener<List<Broadcast>> dataListener) {
        mActivityStreamProvider.broadcasts(dataListener);
    }

    @Override
    public void timeline(final DataListener<TimelineResponse> dataListener, TimelineRequest timelineRequest){
        DataListener<TimelineResponse> localDataListener = new DataListener<TimelineResponse>() {

            @Override
            public void onSuccess(TimelineResponse entity) {
                // Only a successful timeline load clears the refresh flag and zeroes the update
                // time; on error both keep their earlier values.
                DataProviderState.getInstance().timelineNeedUpdate(false);
                DataProviderState.getInstance().timelineUpdateTime(0);
                dataListener.onSuccess(entity);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                dataListener.onError(errorCode);
            }
        };
        mActivityStreamProvider.timeline(localDataListener, timelineRequest);
    }


    @Override
    public void createQuickRequest(DataListener<Void> dataListener, String id, String quickRequestText, List<String> recipients) {
        // Quick requests are also forwarded as they are, with no change to timeline or feed flags.
        mActivityStreamProvider.createQuickRequest(dataListener, id, quickRequestText, recipients);
    }
}
