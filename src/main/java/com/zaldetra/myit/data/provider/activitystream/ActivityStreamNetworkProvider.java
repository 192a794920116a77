/*
 * Fetches, posts and edits activity-stream data (feed items, comments, likes, notifications,
 * broadcasts, timeline, attachments) over the network and mirrors some results into a local store.
 * Each public method builds query parameters or a request object, enqueues an asynchronous
 * Retrofit call from the RestApiServiceManager singleton and, in the callback, unpacks the reply,
 * usually the items of the first RestResponse wrapper in the body. Some callbacks write those
 * items to the shared DataStorage, and then each callback reports to the caller's DataListener
 * through onSuccess or onError with an ErrorCode. Posting a feed item with attachments chains two
 * stages: the item is created first, then each attachment is uploaded against the new item's id,
 * and the caller is told only after every upload has finished. A nested Mock helper can build feed
 * items from a bundled JSON asset instead of the network.
 */
package com.zaldetra.myit.data.provider.activitystream;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.Broadcast;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.request.BroadcastsRequest;
import com.zaldetra.myit.data.model.request.CreateQuickRequest;
import com.zaldetra.myit.data.model.request.PostCommentRequest;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.request.ShareFeedItemRequest;
import com.zaldetra.myit.data.model.request.TimelineRequest;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.QuickRequestResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.model.response.TimelineResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.provider.QueryParamsBuilder;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.fragments.ShareFeedItemFragment;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ProviderSourceUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link ActivityStreamProvider} implementation, uses network API.
 */
public class ActivityStreamNetworkProvider implements ActivityStreamProvider {
    /**
     * Attachment type for feed posts; createAttachmentCall passes any type other than
     * ATTACHMENT_TYPE_QUICK_REQUEST straight to the generic upload endpoint.
     */
    private static final String ATTACHMENT_TYPE_ACTIVITY = "activity";
    /**
     * Attachment type that createAttachmentCall routes to the service-request upload endpoint
     * instead of the generic one.
     */
    private static final String ATTACHMENT_TYPE_QUICK_REQUEST = "quickRequest";
    /**
     * Flag passed to DataStorage.updateLikesCount after a successful like-add call, so the store
     * can tell adding the user's own like from removing it.
     */
    private static final int SELF_LIKE_ADD = 1;
    private static final int SELF_LIKE_REMOVE = 0;
    /**
     * Page size of 30 items, exposed as a public constant.
     */
    public static final int DEFAULT_COUNT = 30;

    /**
     * Local cache set once by the constructor and written from the network callbacks after
     * successful replies; methods such as timeline, searchAt and globalSearch never touch it.
     */
    private DataStorage mDataStorage;

    public ActivityStreamNetworkProvider(DataStorage dataStorage) {
        mDataStorage = dataStorage;
    }

    /**
     * Shared worker for full loads, paging and updates. It builds the query from time, count, the
     * free-form params and the date modifier. If the first wrapper of the reply holds at least one
     * item, those items are stored and reported. An empty page, a missing body or an empty wrapper
     * list is reported as INVALID_RESPONSE rather than as an empty success.
     */
    private void activityStream(final DataListener<List<FeedItem>> listener, long time,
                                int count, String params, TimelineRequest.DateModifier dateModifier) {
        // A time of -1 means a full reload, so previously stored items are replaced
        final boolean cleanPrevData = time == -1;

        // QueryParamsBuilder turns the cursor time, page size, extra params and modifier into the
        // map of query parameters.
        Map<String, String> queryParams = QueryParamsBuilder.buildActivityStreamParams(time, count, params, dateModifier);
        RestApiServiceManager
                .getInstance()
                .activityStream(queryParams)
                .enqueue(new Callback<List<RestResponse<FeedItem>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<FeedItem>>> call, Response<List<RestResponse<FeedItem>>> response) {
                        // Both checks are needed before get(0): the body list must have a first
                        // wrapper, and that wrapper must carry items.
                        if (response != null && !CollectionUtils.isEmpty(response.body())
                                && !CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            List<FeedItem> feedItems = response.body().get(0).getItems();
                            // A time of -1 takes the clean-and-save path, so stale items from an
                            // earlier session cannot stay mixed into a fresh first page; other
                            // pages are merged into what is already stored.
                            if (cleanPrevData) {
                                mDataStorage.cleanAndSaveActivityStream(feedItems);
                            } else {
                                mDataStorage.saveActivityStream(feedItems);
                            }
                            listener.onSuccess(feedItems);
                        } else {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<FeedItem>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void activityStream(DataListener<List<FeedItem>> listener, long time, int count, String params) {
        // With time -1 no modifier is sent and the newest page is loaded. Any other time pages
        // backwards: activityStream(l, 1000, 30, p) asks for up to 30 items dated before 1000,
        // which are then merged into storage.
        TimelineRequest.DateModifier modifier = (time == -1) ? null : TimelineRequest.DateModifier.LESS_THAN;
        activityStream(listener, time, count, params, modifier);
    }

    @Override
    public void activityStreamUpdate(DataListener<List<FeedItem>> listener, long time, int count) {
        // Fetches items newer than time, with no extra filter params; passing -1 here would still
        // clear stored items, because cleanPrevData depends only on time.
        activityStream(listener, time, count, null, TimelineRequest.DateModifier.GREATER_THAN);
    }

    @Override
    public void activityStreamNotifications(final DataListener<List<FeedItem>> listener) {
        // Without a listener there is nobody to report to, so no request is made.
        if (listener == null) {
            return;
        }
        RestApiServiceManager
                .getInstance()
                .activityStreamNotifications()
                .enqueue(new Callback<List<RestResponse<FeedItem>>>() {

                    @Override
                    public void onResponse(Call<List<RestResponse<FeedItem>>> call,
                                           Response<List<RestResponse<FeedItem>>> response) {
                        if (response == null) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }

                        List<RestResponse<FeedItem>> feedItemsResponse = response.body();

                        // Unlike the activity stream, a missing or empty body counts as success
                        // here: the listener gets an empty list and storage is left unchanged.
                        if (feedItemsResponse != null && !feedItemsResponse.isEmpty()) {
                            List<FeedItem> feedItems = feedItemsResponse.get(0).getItems();
                            mDataStorage.saveActivityStreamNotifications(feedItems);
                            listener.onSuccess(feedItems);
                        } else {
                            listener.onSuccess(Collections.<FeedItem>emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<FeedItem>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void searchHashTags(final DataListener<List<String>> listener, String text) {
        RestApiServiceManager
                .getInstance()
                .searchHashTags(text)
                .enqueue(new Callback<List<String>>() {

                             @Override
                             public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                 // There is no status check: for a non-2xx reply Retrofit's body()
                                 // is null, and that value is what the listener receives.
                                 List<String> hashTags = response.body();
                                 listener.onSuccess(hashTags);
                             }

                             @Override
                             public void onFailure(Call<List<String>> call, Throwable t) {
                                 listener.onError(ErrorCode.REQUEST_FAILED);
                             }
                         }
                );
    }

    @Override
    public void searchAt(final DataListener<List<SearchAtResponse>> listener, String nameFilter, String mentionedType) {
        // Mention lookup: the name filter and the mentioned type become query parameters, and the
        // results are passed through without caching.
        Map<String, String> queryParams = QueryParamsBuilder.buildSearchAtParams(nameFilter, mentionedType);
        RestApiServiceManager
                .getInstance()
                .searchAt(queryParams)
                .enqueue(new Callback<List<SearchAtResponse>>() {

                    @Override
                    public void onResponse(Call<List<SearchAtResponse>> call, Response<List<SearchAtResponse>> response) {
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<List<SearchAtResponse>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void globalSearch(final DataListener<GlobalSearchResponse> listener, String text) {
        // The search text is wrapped into query parameters; the reply body goes to the listener as
        // is and is not cached.
        Map<String, String> queryParams = QueryParamsBuilder.buildGlobalSearchParams(text);
        RestApiServiceManager
                .getInstance()
                .globalSearch(queryParams)
                .enqueue(new Callback<GlobalSearchResponse>() {
                    @Override
                    public void onResponse(Call<GlobalSearchResponse> call, Response<GlobalSearchResponse> response) {
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<GlobalSearchResponse> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void feedItem(final DataListener<FeedItem> listener, String id) {
        RestApiServiceManager
                .getInstance()
                .feedItem(id)
                .enqueue(new Callback<List<RestResponse<FeedItem>>>() {

                    @Override
                    public void onResponse(Call<List<RestResponse<FeedItem>>> call, Response<List<RestResponse<FeedItem>>> response) {
                        // Only a 2xx reply is unpacked. If it holds no items, a new empty FeedItem
                        // is reported instead of an error, so the caller always gets a non-null
                        // object on success.
                        if (response.isSuccessful()) {
                            List<FeedItem> items = response.body().get(0).getItems();
                            if (!CollectionUtils.isEmpty(items)) {
                                listener.onSuccess(items.get(0));
                            } else {
                                listener.onSuccess(new FeedItem());
                            }
                        } else {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<FeedItem>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void comments(final DataListener<List<Comment>> listener, final String id) {
        // Stored comments are cleared first, and the fetch starts only from the delete's
        // completion callback; this order keeps a late-finishing delete from wiping the comments
        // that retrieveComments saves.
        mDataStorage.deleteComments(new DataStorage.CompleteListener<Void>() {

            @Override
            public void onOperationCompleted(Void ignore) {
                retrieveComments(listener, id);
            }
        });
    }

    /**
     * Loads the comments of feed item id, saves them and reports them; a reply without any
     * comments is reported as INVALID_RESPONSE.
     */
    private void retrieveComments(final DataListener<List<Comment>> listener, final String id) {
        RestApiServiceManager
                .getInstance()
                .comment(id)
                .enqueue(new Callback<List<RestResponse<Comment>>>() {

                    @Override
                    public void onResponse(Call<List<RestResponse<Comment>>> call, Response<List<RestResponse<Comment>>> response) {
                        if (response != null && !CollectionUtils.isEmpty(response.body())
                                && !CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            List<Comment> comments = response.body().get(0).getItems();
                            if (comments == null) {
                                listener.onError(ErrorCode.INVALID_RESPONSE);
                                return;
                            }
                            // Comments are saved before the listener is told, so a listener that
                            // reads the store sees the new data.
                            mDataStorage.saveComments(comments);
                            listener.onSuccess(comments);
                        } else {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<Comment>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void likes(final DataListener<List<Like>> listener, final String id) {
        RestApiServiceManager
                .getInstance()
                .like(id)
                .enqueue(new Callback<List<RestResponse<Like>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<Like>>> call, Response<List<RestResponse<Like>>> response) {
                        // Same first-wrapper rule as the other list fetches: zero likes is
                        // reported as INVALID_RESPONSE, and only a non-empty list is saved and
                        // reported.
                        if (response != null && !CollectionUtils.isEmpty(response.body())
                                && !CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            List<Like> likes = response.body().get(0).getItems();
                            mDataStorage.saveLikes(likes);
                            listener.onSuccess(likes);
                        } else {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<Like>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    /**
     * Creates a feed post. When there is no attachment, or the attachment info is not valid,
     * success is reported as soon as the item comes back. Otherwise success is delayed until
     * uploadAttachment reports that every upload has ended. Upload failures still end in
     * onSuccess, because the uploader counts failures as finished.
     */
    @Override
    public void postToFeed(final DataListener<FeedItem> postListener, PostToFeedRequest request,
                           final AttachmentInfo attachmentInfo) {
        RestApiServiceManager
                .getInstance()
                .postToFeed(request)
                .enqueue(new Callback<FeedItem>() {
                    @Override
                    public void onResponse(Call<FeedItem> call, Response<FeedItem> response) {
                        final FeedItem item = response.body();
                        // A reply without a body, including any non-2xx reply, becomes
                        // INVALID_RESPONSE, and no uploads start.
                        if (item == null) {
                            postListener.onError(ErrorCode.INVALID_RESPONSE);
                        } else {
                            if (attachmentInfo != null && attachmentInfo.isValid()) {
                                // The provider source name comes from the created item's feed data
                                // and is needed only by the service-request upload path.
                                String providerSourceName = ProviderSourceUtils.getProviderSourceName(item.getFeedData());
                                uploadAttachment(new DataProvider.CompletionListener() {
                                    @Override
                                    public void onComplete() {
                                        postListener.onSuccess(item);
                                    }
                                }, ATTACHMENT_TYPE_ACTIVITY, attachmentInfo, providerSourceName, item.getId());
                            }
                            // Set right after creation and before any uploads finish, so a feed
                            // refresh may show the item before its attachments are in place.
                            DataProviderState.getInstance().activityFeedNeedUpdate(true);
                            // Mirrors the condition above, so exactly one of the two branches
                            // reports success.
                            if (attachmentInfo == null || !attachmentInfo.isValid()) {
                                postListener.onSuccess(item);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedItem> call, Throwable t) {
                        postListener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void postComment(final DataListener<List<Comment>> listener, final String id, String text) {
        PostCommentRequest request = new PostCommentRequest(text);
        RestApiServiceManager
                .getInstance()
                .postComment(id, request)
                .enqueue(new Callback<List<RestResponse<Comment>>>() {

                    @Override
                    public void onFailure(Call<List<RestResponse<Comment>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }

                    @Override
                    public void onResponse(Call<List<RestResponse<Comment>>> call, Response<List<RestResponse<Comment>>> response) {
                        // The same first-wrapper check as the comment fetch; an empty reply is
                        // INVALID_RESPONSE.
                        if (response != null && !CollectionUtils.isEmpty(response.body())
                                && !CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            List<Comment> comments = response.body().get(0).getItems();
                            mDataStorage.saveComments(comments);

                            // The first comment returned, together with the number of comments in
                            // the reply, is passed to updateComment under the feed item id.
                            Comment comment = comments.get(0);
                            mDataStorage.updateComment(id, comments.size(), comment);
                            listener.onSuccess(comments);
                        } else {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        }
                    }
                });
    }

    @Override
    public void likeAdd(DataListener<List<Like>> listener, String id) {
        // Like and unlike share likeEdit; they differ only in the endpoint call built here and the
        // flag passed along.
        likeEdit(listener, RestApiServiceManager.getInstance().likeAdd(id), id, SELF_LIKE_ADD);
    }

    @Override
    public void likeRemove(DataListener<List<Like>> listener, String id) {
        likeEdit(listener, RestApiServiceManager.getInstance().likeRemove(id), id, SELF_LIKE_REMOVE);
    }

    @Override
    public void deleteFeedItem(final DataListener<Void> listener, final String id) {
        RestApiServiceManager
                .getInstance()
                .deleteFeedItem(id)
                .enqueue(new Callback<Void>() {

                    // The success branch calls onSuccess with the body of a Void call, which is
                    // null.
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Only a 2xx reply removes the item from storage and is reported as
                        // success.
                        if (!response.isSuccessful()) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }
                        // Removing the item from storage only after the server accepted the delete
                        // keeps the local copy when the delete fails.
                        mDataStorage.deleteFeedItem(id);
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void shareFeedItem(final DataListener<Void> listener, String id, String text, ShareFeedItemFragment.Mention mentionedUser) {
        // The share text and the optional mentioned user travel in one request body.
        ShareFeedItemRequest request = new ShareFeedItemRequest(text, mentionedUser);
        RestApiServiceManager
                .getInstance()
                .shareFeedItem(id, request)
                .enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Any HTTP reply, whatever its status, goes to onSuccess; storage is not
                        // updated.
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void downloadAttachment(final DataListener<DownloadAttachmentResponse> listener, final String itemId, final String attachmentId, final String description) {
        RestApiServiceManager
                .getInstance()
                .downloadAttachment(itemId, attachmentId, description)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // There is no status check here; handleDownloadAttachmentResponse only
                        // rejects a null response.
                        handleDownloadAttachmentResponse(response, listener);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void downloadActivityLogAttachment(final DataListener<DownloadAttachmentResponse> listener, final String itemId,
                                              final String attachmentId, final String description) {
        RestApiServiceManager
                .getInstance()
                .downloadActivityLogAttachment(itemId, attachmentId, description == null ? "" : description)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx reply becomes REQUEST_FAILED, unlike downloadAttachment, which
                        // converts any reply.
                        if (response.isSuccessful()) {
                            handleDownloadAttachmentResponse(response, listener);
                        } else {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void downloadChangeAttachment(final DataListener<DownloadAttachmentResponse> listener, String changeId, String attachmentId) {
        // A null listener means nobody can be told, so the method returns without a request.
        if (listener == null) {
            return;
        }

        // Both ids are required; null or empty values are rejected before any network work.
        if (TextUtils.isEmpty(changeId) || TextUtils.isEmpty(attachmentId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager
                .getInstance()
                .downloadChangeAttachment(changeId, attachmentId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response == null || !response.isSuccessful()) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        } else {
                            handleDownloadAttachmentResponse(response, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // In this method a transport failure is reported as INVALID_RESPONSE, not
                        // REQUEST_FAILED as in the other methods.
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    }
                });
    }

    @Override
    public void markNotificationsAsRead(final DataListener<Void> listener, ArrayList<String> notificationsIds) {
        RestApiServiceManager
                .getInstance()
                .markNotificationAsRead(notificationsIds)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Any reply counts as success, and local notification state is not changed
                        // here.
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void dismissNotification(final DataListener<Void> listener, final String notificationId) {
        // The endpoint takes a list of ids, so the single id is wrapped in a one-element list.
        final List<String> notificationIds = new ArrayList<>();
        notificationIds.add(notificationId);
        RestApiServiceManager
                .getInstance()
                .dismissNotification(notificationIds)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // The local notification is removed only after a 2xx reply, so a
                            // failed dismiss leaves it in storage.
                            mDataStorage.deleteNotification(notificationId);
                            listener.onSuccess(response.body());
                        } else {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void broadcasts(final DataListener<List<Broadcast>> listener) {
        // The request is built with its default settings; this method takes no filter input.
        BroadcastsRequest broadcastsRequest = new BroadcastsRequest();
        RestApiServiceManager
                .getInstance()
                .broadcasts(broadcastsRequest)
                .enqueue(new Callback<List<RestResponse<Broadcast>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<Broadcast>>> call, Response<List<RestResponse<Broadcast>>> responses) {
                        // Unpacking is delegated to ProviderUtils.process with a fixed name.
                        // Whatever list it returns is saved and reported, so this callback never
                        // calls onError.
                        List<Broadcast> broadcasts = ProviderUtils.process(responses, "MYIT_ALL_ACTIVE_USER_BROADCASTS");
                        mDataStorage.saveBroadcasts(broadcasts);
                        listener.onSuccess(broadcasts);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<Broadcast>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    /**
     * Fetches a filtered page of feed items for a timeline view. The items are wrapped with a
     * has-more flag and the request's filter types, and they are not written to storage.
     */
    @Override
    public void timeline(final DataListener<TimelineResponse> listener, final TimelineRequest timelineRequest) {
        // A null listener ends the call silently; a null request is reported as
        // INVALID_INPUT_PARAMETERS.
        if (listener == null) {
            return;
        }

        if (timelineRequest == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // All paging and filter settings come from the TimelineRequest, through
        // QueryParamsBuilder.
        Map<String, String> queryParams = QueryParamsBuilder.buildTimelineParams(timelineRequest);
        RestApiServiceManager
                .getInstance()
                .timeline(queryParams)
                .enqueue(new Callback<List<RestResponse<FeedItem>>>() {

                    @Override
                    public void onFailure(Call<List<RestResponse<FeedItem>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }

                    @Override
                    public void onResponse(Call<List<RestResponse<FeedItem>>> call, Response<List<RestResponse<FeedItem>>> response) {
                        // Only an empty or missing body list is an error; an empty item list in
                        // the first wrapper still goes to onSuccess.
                        if (response != null && !CollectionUtils.isEmpty(response.body())) {
                            List<FeedItem> feedItems = response.body().get(0).getItems();
                            TimelineResponse timelineResponse = new TimelineResponse();
                            timelineResponse.setItems(feedItems);
                            // A full page suggests that more items may be available
                            timelineResponse.setHasMore(feedItems.size() == timelineRequest.getCount() || feedItems.size() == 30);
                            // The request's filter types are copied into the reply so the listener
                            // knows which filter produced these items.
                            timelineResponse.setFilter(timelineRequest.getFilterTypes());
                            listener.onSuccess(timelineResponse);
                        } else {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                        }
                    }
                });
    }

    /**
     * Creates a quick request from a title, a description and files. The attachments are turned
     * into multipart parts and sent with the request in one call. Success is reported with null,
     * and the QuickRequestResponse body is ignored.
     */
    @Override
    public void createQuickRequest(final DataListener<Void> listener, String title, String description, List<String> attachmentsUris) {
        if (listener == null) {
            return;
        }

        // Title and description are both required; a null or empty value stops the call before the
        // attachments are read.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }


        // The file paths are turned into multipart parts by AttachmentHelper before the request is
        // enqueued.
        List<MultipartBody.Part> attachments = AttachmentHelper.createAttachmentsBodyFromPaths(attachmentsUris);
        RestApiServiceManager
                .getInstance()
                .createQuickRequest(new CreateQuickRequest(description, title), attachments)
                .enqueue(new Callback<QuickRequestResponse>() {

                    @Override
                    public void onResponse(Call<QuickRequestResponse> call, Response<QuickRequestResponse> quickRequestResponse) {
                        if (quickRequestResponse == null) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }

                        if (quickRequestResponse.isSuccessful()) {
                            listener.onSuccess(null);
                        } else {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(Call<QuickRequestResponse> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    /**
     * Runs an already built like-add or like-remove call. On a non-empty body list, the first
     * wrapper's likes are counted, and the count, the item id and the add/remove flag go to
     * updateLikesCount before the likes are reported. An empty body list becomes INVALID_RESPONSE.
     */
    private void likeEdit(final DataListener<List<Like>> listener, Call<List<RestResponse<Like>>> call,
                          final String id, final int type) {
        call.enqueue(new Callback<List<RestResponse<Like>>>() {
            @Override
            public void onFailure(Call<List<RestResponse<Like>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<List<RestResponse<Like>>> call, Response<List<RestResponse<Like>>> response) {
                if (response != null && !CollectionUtils.isEmpty(response.body())) {
                    List<Like> likes = response.body().get(0).getItems();
                    mDataStorage.updateLikesCount(id, likes.size(), type);
                    listener.onSuccess(likes);
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }
        });
    }

    /**
     * Picks the upload endpoint for one file. An empty type yields null, which uploadAttachment
     * treats as the end of the uploads. The quick-request type goes to the service-request upload
     * with a null fourth argument and the provider source name; any other type goes to the generic
     * upload with the type passed through.
     */
    private Call<Void> createAttachmentCall(String type, String providerSourceName,
                                            String id, String fileName, RequestBody requestBody) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (type.equals(ATTACHMENT_TYPE_QUICK_REQUEST)) {
            return RestApiServiceManager
                    .getInstance()
                    .uploadServiceRequestAttachment(requestBody, id, fileName, null, providerSourceName);
        } else {
            return RestApiServiceManager
                    .getInstance()
                    .uploadAttachment(requestBody, type, id, fileName);
        }
    }

    /**
     * Uploads each attachment URI of attachmentInfo against itemId and calls listener.onComplete
     * once all enqueued uploads have ended. The counter is a one-element array because the
     * anonymous callbacks can capture only effectively final locals, and the array lets them share
     * and change one count. For example, with 3 URIs the third callback to arrive, success or
     * failure, brings the count to 3 and triggers onComplete.
     */
    private void uploadAttachment(final DataProvider.CompletionListener listener, String type, AttachmentInfo attachmentInfo, String providerSourceName, String itemId) {
        final int attachmentsCount = attachmentInfo.getAttachmentsUris().size();
        final int[] attachmentsUploaded = new int[]{0};

        for (int i = 0; i < attachmentsCount; i++) {
            Uri uri = attachmentInfo.getAttachmentsUris().get(i);
            String fileName = AttachmentHelper.parseName(uri);
            // Each file is sent as an octet-stream body built from its URI, with the name taken
            // from the URI by AttachmentHelper.
            RequestBody requestBody = AttachmentHelper.createAttachmentRequestBodyOctet(uri);
            Call<Void> call = createAttachmentCall(type, providerSourceName, itemId, fileName, requestBody);
            // The type is the same for every file, so a null call can only come on the first pass,
            // before anything has been enqueued; completing right away keeps the caller from
            // waiting on callbacks that will never come.
            if (call == null) {
                listener.onComplete();
                break;
            }
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A reply of any status counts as finished, as does a failure below, so one
                    // bad upload still lets onComplete fire.
                    attachmentsUploaded[0]++;
                    if (attachmentsCount == attachmentsUploaded[0]) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    attachmentsUploaded[0]++;
                    if (attachmentsCount == attachmentsUploaded[0]) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Shared by the three download methods: a null response becomes INVALID_RESPONSE, and anything
     * else is converted through DownloadAttachmentResponse.fromResponse and reported as success.
     */
    private void handleDownloadAttachmentResponse(Response<ResponseBody> response, DataListener<DownloadAttachmentResponse> listener) {
        if (response == null) {
            listener.onError(ErrorCode.INVALID_RESPONSE);
        } else {
            listener.onSuccess(DownloadAttachmentResponse.fromResponse(response));
        }
    }

    /**
     * Builds feed items from a JSON file in the app's assets instead of the network; ENABLED is
     * the compile-time constant false.
     */
    private static class Mock {

        private static final String TAG = ActivityStreamNetworkProvider.class.getSimpleName();
        private static final String MOCK_FILE = "mock/activity_stream_survey.json";
        static final boolean ENABLED = false;

        static List<FeedItem> activityStream() {
            return Mock.mock(MOCK_FILE);
        }

        /**
         * Reads the asset through the application's AssetManager, parses it as an array of
         * wrappers and keeps the first wrapper's items with their dates reset. An IOException is
         * logged and an empty list is returned instead.
         */
        private static List<FeedItem> mock(String fileName) {
            List<FeedItem> feedItems = new ArrayList<>();
            String json = null;
            try {
                InputStream inputStream = MyitApplication.getInstance().getResources().getAssets().open(fileName);
                json = IOUtils.streamToString(inputStream);
                ActivityStreamResponse data = new Gson().fromJson(json, ActivityStreamResponse[].class)[0];
                feedItems.addAll(updateDate(data.items));

            } catch (IOException e) {
                Log.e(TAG, "Error reading mock file", e);
            }

            return feedItems;
        }

        /**
         * Sets the create and modified dates of every parsed item to the current time, so mock
         * entries always look recent. The items are changed in place and then copied into a new
         * list.
         */
        private static List<FeedItem> updateDate(List<FeedItem> items) {
            List<FeedItem> feedItems = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (FeedItem feedItem : items) {
                feedItem.setCreateDate(now);
                feedItem.setModifiedDate(now);
                feedItems.add(feedItem);
            }

            return feedItems;
        }

        /**
         * Gson target for one element of the mock file's top-level array; only the items field is
         * read.
         */
        private class ActivityStreamResponse {
            List<FeedItem> items;
        }
    }
}
