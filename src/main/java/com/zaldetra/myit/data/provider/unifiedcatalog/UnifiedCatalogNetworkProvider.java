/*
 * Wraps the unified catalog REST endpoints (catalog sections, categories, search, SBE profiles and
 * requests, ratings, reviews, attachments, favorites and "my stuff" items) behind asynchronous
 * DataListener callbacks. Each network call is built from the shared RestApiServiceManager
 * instance and enqueued with Retrofit. Its outcome becomes either onSuccess with the parsed body
 * or onError with an ErrorCode. Some methods chain requests: rating and review submission first
 * look up an existing entry to choose POST or PUT, and the ratings-and-reviews lookup only fetches
 * ratings and reviews once a request has reached a finished status. Favorite changes also notify
 * DataProviderState so that cached sections can refresh.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.SBRRequest;
import com.zaldetra.myit.data.model.request.unifiedcatalog.FavoriteRequest;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.FavoriteResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.QueryParamsBuilder;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.spice.model.CatalogSectionResponse;
import com.zaldetra.myit.spice.model.mystuff.ActionPostResponse;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.mystuff.MyStuffAction;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.InitiatedSbeRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CategoryInfo;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.UnifiedCatalogBrowseCategoriesConfig;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Count;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequestData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequestStatus;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequests;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Rating;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Ratings;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RatingsAndReviewsResult;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Reviews;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfileTimelineResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.TimelinesCount;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AttachmentResponse;
import com.zaldetra.myit.spice.util.JsonContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-instance state; the only fields are static constants, so any number of instances
 * behave the same and calls may overlap freely. Errors share a small vocabulary.
 * INVALID_INPUT_PARAMETERS is raised synchronously, before any request, when an argument check
 * fails. REQUEST_FAILED covers transport failures and non-2xx statuses. INVALID_RESPONSE is used
 * where a missing body is checked explicitly.
 */
public class UnifiedCatalogNetworkProvider implements UnifiedCatalogProvider {

    /**
     * Form-field name of the optional free-text part added to multipart attachment uploads by
     * description().
     */
    private static final String NAME_DESCRIPTION = "description";
    /**
     * Form-field name under which the stored CSRF token is sent with each multipart attachment
     * upload.
     */
    private static final String NAME_CSRF = "csrf";
    /**
     * Media type for the raw byte body sent by uploadAttachment; the server receives the bytes
     * as-is with no per-file content type.
     */
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";


    /**
     * Deletes a review by id. A null listener returns before any request is made, so nothing is
     * sent without someone to receive the outcome. Success reports the Void body, which the
     * listener sees as null.
     */
    @Override
    public void deleteReview(final DataListener<Void> listener, String id) {
        if (listener == null) {
            return;
        }
        Call<Void> call = RestApiServiceManager.getInstance().deleteReview(id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }

    /**
     * Fetches two counts one after the other and reports them together as a TimelinesCount. There
     * is no null-listener guard here, unlike most methods in this class.
     */
    @Override
    public void getPostRatingTimelineCount(final DataListener<TimelinesCount> listener, String id) {
        Call<Count> ratingCall = RestApiServiceManager.getInstance().getSbePostTimelineCount(id);
        // Both calls are created up front, but requestCall is only enqueued from inside the first
        // callback, so the two requests never run at the same time.
        final Call<Count> requestCall = RestApiServiceManager.getInstance().getSbeReviewTimelineCount(id);
        ratingCall.enqueue(new Callback<Count>() {
            @Override
            public void onResponse(Call<Count> call, final Response<Count> ratingResponse) {
                // The first response is not checked with isSuccessful. A non-2xx status still
                // proceeds to the second request, and its count simply falls back to zero in
                // parseCountFromBody.
                requestCall.enqueue(new Callback<Count>() {
                    @Override
                    public void onResponse(Call<Count> call, final Response<Count> requestResponse) {
                        // The first constructor argument is the count from
                        // getSbeReviewTimelineCount and the second is from
                        // getSbePostTimelineCount. For example, a post count of 5 with a 404 on
                        // the review count yields TimelinesCount(0, 5), because an unsuccessful
                        // Retrofit response has a null body.
                        TimelinesCount timelinesCount = new TimelinesCount(parseCountFromBody(requestResponse), parseCountFromBody(ratingResponse));
                        listener.onSuccess(timelinesCount);
                    }

                    @Override
                    public void onFailure(Call<Count> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
            }

            @Override
            public void onFailure(Call<Count> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads up to count timeline items for the given id. The server answers with an array of
     * timeline responses, but only the first element's items are used.
     */
    @Override
    public void getSbeRatingTimeline(final DataListener<List<TimelineItem>> listener, String id, int count) {
        if (listener == null) {
            return;
        }
        Call<SbeProfileTimelineResponse[]> call = RestApiServiceManager.getInstance().getSbeRatingTimeline(id, count);
        call.enqueue(new Callback<SbeProfileTimelineResponse[]>() {
            @Override
            public void onResponse(Call<SbeProfileTimelineResponse[]> call, Response<SbeProfileTimelineResponse[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // An empty array maps to a fresh empty list, so the listener receives a list
                // rather than null in that case. Any array elements after index 0 are ignored.
                listener.onSuccess(response.body().length == 0 ? new ArrayList<TimelineItem>() : response.body()[0].getItems());
            }

            @Override
            public void onFailure(Call<SbeProfileTimelineResponse[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Same shape as getSbeRatingTimeline but against the post timeline endpoint. Only the first
     * array element's items are delivered.
     */
    @Override
    public void getSbePostTimeline(final DataListener<List<TimelineItem>> listener, String id, int count) {
        if (listener == null) {
            return;
        }
        Call<SbeProfileTimelineResponse[]> call = RestApiServiceManager.getInstance().getSbePostTimeline(id, count);
        call.enqueue(new Callback<SbeProfileTimelineResponse[]>() {
            @Override
            public void onResponse(Call<SbeProfileTimelineResponse[]> call, Response<SbeProfileTimelineResponse[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body().length == 0 ? new ArrayList<TimelineItem>() : response.body()[0].getItems());
            }

            @Override
            public void onFailure(Call<SbeProfileTimelineResponse[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Starts an SBE request for the given id and passes the server's InitiatedSbeRequestResponse
     * through unchanged.
     */
    @Override
    public void postInitiateSbeRequest(final DataListener<InitiatedSbeRequestResponse> listener, String id) {
        if (listener == null) {
            return;
        }
        Call<InitiatedSbeRequestResponse> call = RestApiServiceManager.getInstance().postInitiateSbeRequest(id);
        call.enqueue(new Callback<InitiatedSbeRequestResponse>() {
            @Override
            public void onResponse(Call<InitiatedSbeRequestResponse> call, Response<InitiatedSbeRequestResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<InitiatedSbeRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Creates or updates the user's review of a service. It reads existing reviews for
     * review.getServiceId() and id, then POSTs a new review when none exist or PUTs over the first
     * one found. The listener gets one result from whichever second call runs.
     */
    @Override
    public void submitReview(final DataListener<JsonContainer> listener, final Review review, final String id) {
        if (listener == null) {
            return;
        }
        // The lookup must finish before the write is chosen. Issuing the write directly would
        // create a duplicate review when one already exists.
        Call<Reviews> reviewsCall = RestApiServiceManager.getInstance().getReviews(review.getServiceId(), id);
        reviewsCall.enqueue(new Callback<Reviews>() {
            @Override
            public void onResponse(Call<Reviews> call, Response<Reviews> response) {
                Call<JsonContainer> ratingCall;
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // With several existing reviews, only the one at index 0 is updated; the rest are
                // left as they are.
                if (response.body().getReviews().size() == 0) {
                    ratingCall = RestApiServiceManager.getInstance().postReview(review);
                } else {
                    ratingCall = RestApiServiceManager.getInstance().putReview(response.body().getReviews().get(0).getId(), review);
                }
                ratingCall.enqueue(new Callback<JsonContainer>() {
                    @Override
                    public void onResponse(Call<JsonContainer> call, Response<JsonContainer> response) {
                        if (!response.isSuccessful()) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                            return;
                        }
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<JsonContainer> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
            }

            @Override
            public void onFailure(Call<Reviews> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Creates or updates a rating using the same lookup-then-write pattern as submitRating's
     * sibling submitReview. The lookup is keyed by rating.getServiceId() and id. With no existing
     * rating it POSTs, otherwise it PUTs over the first rating's id.
     */
    @Override
    public void submitRating(final DataListener<JsonContainer> listener, final Rating rating, final String id) {
        if (listener == null) {
            return;
        }
        Call<Ratings> ratingsCall = RestApiServiceManager.getInstance().getRating(rating.getServiceId(), id);
        ratingsCall.enqueue(new Callback<Ratings>() {
            @Override
            public void onResponse(Call<Ratings> call, Response<Ratings> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // The POST branch returns early after enqueueing, so the PUT below only runs when
                // at least one rating already exists.
                if (response.body().getRatings().size() == 0) {
                    RestApiServiceManager.getInstance().postRating(rating).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful()) {
                                listener.onError(ErrorCode.REQUEST_FAILED);
                                return;
                            }
                            // postRating is typed Call<Void> and carries no body to pass on, so a
                            // JsonContainer is constructed here to satisfy the listener's type.
                            listener.onSuccess(new JsonContainer(""));
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    });
                    return;
                }
                // The PUT branch, unlike the POST branch, forwards the server's JsonContainer body
                // to the listener.
                RestApiServiceManager.getInstance().putRating(response.body().getRatings().get(0).getId(), rating).enqueue(new Callback<JsonContainer>() {
                    @Override
                    public void onResponse(Call<JsonContainer> call, Response<JsonContainer> response) {
                        if (!response.isSuccessful()) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                            return;
                        }
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<JsonContainer> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
            };

            @Override
            public void onFailure(Call<Ratings> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Builds a RatingsAndReviewsResult for a service and user. It first loads the user's SBE
     * requests for the id. Only if one of them is COMPLETED or CLOSED does it fetch reviews and
     * ratings, in parallel. Otherwise it answers immediately with REQUEST_WAS_NOT_SUBMITTED and
     * null ratings and reviews.
     */
    @Override
    public void reviewsAndRatings(final DataListener<RatingsAndReviewsResult> listener, String id, final String userName) {
        if (listener == null) {
            return;
        }
        // All three calls are created here, but reviewsCall and ratingsCall are only enqueued
        // inside the first callback and only on the finished-request path.
        final Call<MySbeRequests> mySbeRequestCall = RestApiServiceManager.getInstance().mySbeRequestsById(id);
        final Call<Reviews> reviewsCall = RestApiServiceManager.getInstance().getReviews(id, userName);
        final Call<Ratings> ratingsCall = RestApiServiceManager.getInstance().getRating(id, userName);
        mySbeRequestCall.enqueue(new Callback<MySbeRequests>() {
            // These two fields live on the outer callback object and are shared by both inner
            // callbacks. Each inner callback stores its result here so that whichever finishes
            // second sees both values.
            Reviews reviews = null;
            Ratings ratings = null;

            @Override
            public void onResponse(Call<MySbeRequests> call, final Response<MySbeRequests> requestResponse) {
                // The requests response is not checked with isSuccessful. A non-2xx status gives a
                // null body, which checkIfAtLeastOneIsCompleted treats as "none completed", so the
                // listener gets REQUEST_WAS_NOT_SUBMITTED rather than an error.
                if (checkIfAtLeastOneIsCompleted(requestResponse.body())) {
                    reviewsCall.enqueue(new Callback<Reviews>() {

                        @Override
                        public void onResponse(Call<Reviews> call, Response<Reviews> reviewsResponse) {
                            if (!reviewsResponse.isSuccessful()) {
                                listener.onError(ErrorCode.REQUEST_FAILED);
                                return;
                            }
                            reviews = reviewsResponse.body();
                            // Called after each of the two parallel responses. The helper only
                            // emits once both reviews and ratings are non-null, so the first
                            // arrival is a no-op and the second produces the single success.
                            onRatingsAndReviewsRequestSuccess(listener, reviews, ratings, requestResponse.body());
                        }

                        @Override
                        public void onFailure(Call<Reviews> call, Throwable t) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    });

                    // Runs concurrently with reviewsCall. If either request fails, its field stays
                    // null and the helper never emits success for this lookup.
                    ratingsCall.enqueue(new Callback<Ratings>() {

                        @Override
                        public void onResponse(Call<Ratings> call, Response<Ratings> ratingsResponse) {
                            if (!ratingsResponse.isSuccessful()) {
                                listener.onError(ErrorCode.REQUEST_FAILED);
                                return;
                            }
                            ratings = ratingsResponse.body();
                            onRatingsAndReviewsRequestSuccess(listener, reviews, ratings, requestResponse.body());
                        }

                        @Override
                        public void onFailure(Call<Ratings> call, Throwable t) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    });
                } else {
                    // requestResponse.body() may be null here when the first call returned a
                    // non-2xx status.
                    listener.onSuccess(new RatingsAndReviewsResult(requestResponse.body(), RatingsAndReviewsResult.Status.REQUEST_WAS_NOT_SUBMITTED, null, null));
                }
            }

            @Override
            public void onFailure(Call<MySbeRequests> call, Throwable t) {

                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


    /**
     * Emits a result only when both reviews and ratings are present and does nothing otherwise;
     * this is what joins the two parallel fetches in reviewsAndRatings.
     */
    private void onRatingsAndReviewsRequestSuccess(final DataListener<RatingsAndReviewsResult> listener, Reviews reviews, Ratings ratings, MySbeRequests mySbeRequests) {
        if (reviews != null && ratings != null) {
            RatingsAndReviewsResult result;
            // The status depends only on whether the user has any rating. Reviews are passed
            // through but never affect the status; for example, one review with zero ratings still
            // gives RATING_WAS_NOT_SUBMITTED.
            if (!ratings.getRatings().isEmpty()) {
                result = new RatingsAndReviewsResult(mySbeRequests, RatingsAndReviewsResult.Status.RATING_WAS_SUBMITTED, ratings, reviews);
            } else {
                result = new RatingsAndReviewsResult(mySbeRequests, RatingsAndReviewsResult.Status.RATING_WAS_NOT_SUBMITTED, ratings, reviews);
            }
            listener.onSuccess(result);
        }
    }

    /**
     * Returns true as soon as any request has status COMPLETED or CLOSED. It returns false for a
     * null container, a non-positive total size, or when every request is in another status.
     */
    private boolean checkIfAtLeastOneIsCompleted(MySbeRequests mySbeRequests) {
        // getTotalSize is checked before iterating, so a zero or negative total short-circuits
        // without reading getData().
        if (mySbeRequests == null || mySbeRequests.getTotalSize() <= 0)
            return false;

        for (MySbeRequestData data : mySbeRequests.getData()) {
            MySbeRequestStatus status = data.getStatus();
            if (status == MySbeRequestStatus.COMPLETED || status == MySbeRequestStatus.CLOSED)
                return true;
        }

        return false;
    }

    /**
     * Fetches the user's SBE requests for an id. This is the same endpoint reviewsAndRatings uses
     * as its gate, exposed here without the status check.
     */
    @Override
    public void mySbeRequestsById(final DataListener<MySbeRequests> listener, String id) {
        if (listener == null) {
            return;
        }
        Call<MySbeRequests> call = RestApiServiceManager.getInstance().mySbeRequestsById(id);
        call.enqueue(new Callback<MySbeRequests>() {
            @Override
            public void onResponse(Call<MySbeRequests> call, Response<MySbeRequests> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<MySbeRequests> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Returns the reviews for a service id and user name. A successful response with no body
     * reaches the listener as null.
     */
    @Override
    public void getReviews(final DataListener<Reviews> listener, String id, String userName) {
        if (listener == null) {
            return;
        }
        Call<Reviews> call = RestApiServiceManager.getInstance().getReviews(id, userName);
        call.enqueue(new Callback<Reviews>() {
            @Override
            public void onResponse(Call<Reviews> call, Response<Reviews> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Reviews> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Returns the ratings for a service id and user name via the same endpoint submitRating uses
     * for its existence check.
     */
    @Override
    public void getRatings(final DataListener<Ratings> listener, String id, String userName) {
        if (listener == null) {
            return;
        }
        Call<Ratings> call = RestApiServiceManager.getInstance().getRating(id, userName);
        call.enqueue(new Callback<Ratings>() {
            @Override
            public void onResponse(Call<Ratings> call, Response<Ratings> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Ratings> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Lists catalog items in a category for the given source type, with the sort field and
     * direction forwarded to the endpoint unchanged.
     */
    @Override
    public void categoryCatalogItems(DataListener<CatalogSectionItem[]> listener, CatalogSourceType sourceType, String id, String sortBy, String sortDirection) {
        if (listener == null) {
            return;
        }

        Call<CatalogSectionItem[]> call = RestApiServiceManager.getInstance().categoryCatalogItems(sourceType, id, sortBy, sortDirection);
        call.enqueue(new Callback<CatalogSectionItem[]>() {
            @Override
            public void onResponse(Call<CatalogSectionItem[]> call, Response<CatalogSectionItem[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogSectionItem[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads metadata for one category. Only a sort direction is forwarded, with no sort field.
     */
    @Override
    public void categoryInfo(DataListener<CategoryInfo> listener, CatalogSourceType sourceType, String id, String sortDirection) {
        if (listener == null) {
            return;
        }

        Call<CategoryInfo> call = RestApiServiceManager.getInstance().categoryInfo(sourceType, id, sortDirection);
        call.enqueue(new Callback<CategoryInfo>() {
            @Override
            public void onResponse(Call<CategoryInfo> call, Response<CategoryInfo> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CategoryInfo> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Lists sub-categories of a category using the same source type and sort arguments as
     * categoryCatalogItems.
     */
    @Override
    public void childrenCategory(DataListener<CatalogCategory[]> listener, CatalogSourceType sourceType, String id, String sortBy, String sortDirection) {
        if (listener == null) {
            return;
        }

        Call<CatalogCategory[]> call = RestApiServiceManager.getInstance().childrenCategory(sourceType, id, sortBy, sortDirection);
        call.enqueue(new Callback<CatalogCategory[]>() {
            @Override
            public void onResponse(Call<CatalogCategory[]> call, Response<CatalogCategory[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogCategory[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads the top-level category list for the given application id.
     */
    @Override
    public void topListCategories(DataListener<CatalogCategory[]> listener, String appId) {
        if (listener == null) {
            return;
        }

        Call<CatalogCategory[]> call = RestApiServiceManager.getInstance().topListCategories(appId);
        call.enqueue(new Callback<CatalogCategory[]>() {
            @Override
            public void onResponse(Call<CatalogCategory[]> call, Response<CatalogCategory[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogCategory[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches the browse-categories configuration. The method takes no parameters beyond the
     * listener.
     */
    @Override
    public void browseCategoriesConfig(DataListener<UnifiedCatalogBrowseCategoriesConfig> listener) {
        if (listener == null) {
            return;
        }

        Call<UnifiedCatalogBrowseCategoriesConfig> call = RestApiServiceManager.getInstance().browseCategoriesConfig();
        call.enqueue(new Callback<UnifiedCatalogBrowseCategoriesConfig>() {
            @Override
            public void onResponse(Call<UnifiedCatalogBrowseCategoriesConfig> call, Response<UnifiedCatalogBrowseCategoriesConfig> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UnifiedCatalogBrowseCategoriesConfig> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


    /**
     * Searches the catalog with a free-text query; an empty or null query is not rejected here and
     * is sent as given.
     */
    @Override
    public void searchCatalog(DataListener<CatalogSectionItem[]> listener, String query, String sortDirection) {
        if (listener == null) {
            return;
        }
        Call<CatalogSectionItem[]> call = RestApiServiceManager.getInstance().searchCatalog(query, sortDirection);
        call.enqueue(new Callback<CatalogSectionItem[]>() {
            @Override
            public void onResponse(Call<CatalogSectionItem[]> call, Response<CatalogSectionItem[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogSectionItem[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches the items of one catalog section identified by favoriteId, sorted by sortDir.
     */
    @Override
    public void getCatalogSectionItems(DataListener<CatalogSectionResponse> listener, final String favoriteId, String sortDir) {
        if (listener == null) {
            return;
        }
        Call<CatalogSectionResponse> call = RestApiServiceManager.getInstance().catalogSectionItems(favoriteId, sortDir);
        call.enqueue(new Callback<CatalogSectionResponse>() {
            @Override
            public void onResponse(Call<CatalogSectionResponse> call, Response<CatalogSectionResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogSectionResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads all catalog sections sorted by sortBy. Non-2xx statuses and transport failures both
     * report REQUEST_FAILED.
     */
    @Override
    public void getCatalog(DataListener<CatalogSection[]> listener, String sortBy) {
        if (listener == null) {
            return;
        }

        Call<CatalogSection[]> call = RestApiServiceManager.getInstance().catalog(sortBy);
        call.enqueue(new Callback<CatalogSection[]>() {
            @Override
            public void onResponse(Call<CatalogSection[]> call, Response<CatalogSection[]> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<CatalogSection[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads several SBE profiles in a single request for the given ids.
     */
    @Override
    public void sbeProfilesById(DataListener<List<SbeProfile>> listener, List<String> ids) {
        if (listener == null) {
            return;
        }

        // Spring's CollectionUtils.isEmpty is true for both null and empty lists, so either case
        // fails fast without a request.
        if (CollectionUtils.isEmpty(ids)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<List<SbeProfile>> call = RestApiServiceManager.getInstance().sbeProfilesById(ids);
        call.enqueue(new Callback<List<SbeProfile>>() {
            @Override
            public void onResponse(Call<List<SbeProfile>> call, Response<List<SbeProfile>> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<SbeProfile>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches the answers recorded for a request and re-keys them by question id. This gives
     * callers direct lookup while keeping the server's order for iteration.
     */
    @Override
    public void requestAnswers(final DataListener<Map<Long, SBERequestAnswer>> listener, String requestId) {
        if (listener == null)
            return;

        // TextUtils.isEmpty rejects both null and zero-length ids before any request is built.
        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<List<SBERequestAnswer>> call = RestApiServiceManager.getInstance().requestAnswers(requestId);
        call.enqueue(new Callback<List<SBERequestAnswer>>() {
            @Override
            public void onResponse(Call<List<SBERequestAnswer>> call, Response<List<SBERequestAnswer>> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                List<SBERequestAnswer> answers = response.body();
                // LinkedHashMap keeps insertion order, so iterating the map follows the order of
                // the server's list; an empty list yields an empty map.
                Map<Long, SBERequestAnswer> map = new LinkedHashMap<>();
                for (SBERequestAnswer answer : answers) {
                    // If two answers share a question id, the later one replaces the earlier
                    // value. The key keeps its original position. For example, answers for ids 7,
                    // 9, 7 give a map ordered 7, 9 whose entry for 7 is the third answer.
                    map.put(answer.getQuestionId(), answer);
                }

                listener.onSuccess(map);
            }

            @Override
            public void onFailure(Call<List<SBERequestAnswer>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Posts a comment on an SBE request and patches the returned activity log before handing it
     * on. There is no null-listener guard, and the wrapper is dereferenced before the call is
     * built.
     */
    @Override
    public void commentSbeRequest(final DataListener<CommentServerWrapper> listener, CommentServerWrapper commentServerWrapper) {
        // The request id is read from the outgoing wrapper before sending, so it can be copied
        // onto the server's returned log.
        final String srId = commentServerWrapper.getServiceRequestActivityLog().getSrId();
        Call<CommentServerWrapper> call = RestApiServiceManager.getInstance().commentSbeRequest(commentServerWrapper);
        call.enqueue(new Callback<CommentServerWrapper>() {
            @Override
            public void onFailure(Call<CommentServerWrapper> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<CommentServerWrapper> call, Response<CommentServerWrapper> response) {
                // There is no isSuccessful check. A non-2xx response has a null body and so lands
                // here as INVALID_RESPONSE rather than REQUEST_FAILED.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    ServiceRequestActivityLog serviceRequestActivityLog = response.body().getServiceRequestActivityLog();
                    // The response log receives the srId taken from the request, so callers can
                    // match it to its request from the returned object alone.
                    serviceRequestActivityLog.setSrId(srId);
                    // The modified date is set equal to the creation date, so a freshly posted
                    // comment reports both timestamps as the same instant.
                    serviceRequestActivityLog.setModifiedDate(serviceRequestActivityLog.getCreateDate());
                    listener.onSuccess(response.body());
                }
            }
        });

    }

    /**
     * Loads the user's "my stuff" sections. A 2xx with no body is reported as INVALID_RESPONSE,
     * keeping it distinct from REQUEST_FAILED for non-2xx statuses. There is no null-listener
     * guard.
     */
    @Override
    public void getMyStuff(final DataListener<List<MyStuff>> listener) {
        Call<List<MyStuff>> call = RestApiServiceManager.getInstance().getMyStuff();
        call.enqueue(new Callback<List<MyStuff>>() {
            @Override
            public void onResponse(Call<List<MyStuff>> call, Response<List<MyStuff>> response) {
                if (response.isSuccessful()) {
                    // This null-body check only applies to successful responses; non-2xx responses
                    // skip it and report REQUEST_FAILED.
                    if (response.body() == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(response.body());
                    }
                } else {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<List<MyStuff>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Reloads a single "my stuff" section, addressed by the source type and id of the section
     * passed in; myStuff must be non-null.
     */
    @Override
    public void getMyStuffSection(final DataListener<MyStuff> listener, MyStuff myStuff) {
        Call<MyStuff> call = RestApiServiceManager.getInstance().getMyStuffSection(myStuff.getSourceType(), myStuff.getId());
        call.enqueue(new Callback<MyStuff>() {
            @Override
            public void onResponse(Call<MyStuff> call, Response<MyStuff> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(response.body());
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<MyStuff> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches the actions available for a catalog item, using the same success, null-body and
     * failure mapping as getMyStuff.
     */
    @Override
    public void getActionsForItem(final DataListener<List<MyStuffAction>> listener, CatalogSectionItem item) {
        // The source type is sent as its enum constant name, so renaming a CatalogSourceType
        // constant changes the value the server receives.
        Call<List<MyStuffAction>> call = RestApiServiceManager.getInstance().getActionsForItem(item.getSourceType().name(), item.getExternalId());
        call.enqueue(new Callback<List<MyStuffAction>>() {
            @Override
            public void onResponse(Call<List<MyStuffAction>> call, Response<List<MyStuffAction>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(response.body());
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<List<MyStuffAction>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Posts to an action URL taken from a previously fetched action. A 2xx with no body becomes
     * INVALID_RESPONSE.
     */
    @Override
    public void postActionForItem(final DataListener<ActionPostResponse> listener, String url) {
        Call<ActionPostResponse> call = RestApiServiceManager.getInstance().postActionForItem(url);
        call.enqueue(new Callback<ActionPostResponse>() {
            @Override
            public void onResponse(Call<ActionPostResponse> call, Response<ActionPostResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(response.body());
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<ActionPostResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Fetches one service broker request by id through the generic serviceBrokerRequest endpoint.
     */
    @Override
    public void sbRequestById(final DataListener<ServiceBrokerRequestResponse> listener, String id) {
        if (listener == null)
            return;

        // The request payload comes from SBRRequest's builder, so the id travels inside the built
        // request rather than as a path argument.
        Call<ServiceBrokerRequestResponse> call = RestApiServiceManager.getInstance().serviceBrokerRequest(
                new SBRRequest.Builder().requestById(id));

        call.enqueue(new Callback<ServiceBrokerRequestResponse>() {
            @Override
            public void onResponse(Call<ServiceBrokerRequestResponse> call, Response<ServiceBrokerRequestResponse> response) {
                if (response.isSuccessful()) {
                    ServiceBrokerRequestResponse answer = response.body();
                    if (answer == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(answer);
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<ServiceBrokerRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads an SBE profile with query parameters derived from relationId. It differs from
     * getSbeProfile only in which QueryParamsBuilder method supplies the parameters.
     */
    @Override
    public void getSbeProfileForId(final DataListener<SbeProfile> listener, String id, String relationId) {
        if (listener == null)
            return;

        // buildRequestForParams turns relationId into the query map sent alongside the profile id.
        Call<SbeProfile> call = RestApiServiceManager.getInstance().getSbeProfile(id, QueryParamsBuilder.buildRequestForParams(relationId));
        call.enqueue(new Callback<SbeProfile>() {
            @Override
            public void onResponse(Call<SbeProfile> call, Response<SbeProfile> response) {
                if (response.isSuccessful()) {
                    SbeProfile item = response.body();
                    if (item == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(item);
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<SbeProfile> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Loads an SBE profile with the query parameters produced by buildImpersonationParams instead
     * of a relation id.
     */
    @Override
    public void getSbeProfile(final DataListener<SbeProfile> listener, String id) {
        if (listener == null)
            return;

        // The parameter map is built on every call, so whatever buildImpersonationParams reads is
        // taken at request time.
        Call<SbeProfile> call = RestApiServiceManager.getInstance().getSbeProfile(id, QueryParamsBuilder.buildImpersonationParams());
        call.enqueue(new Callback<SbeProfile>() {
            @Override
            public void onResponse(Call<SbeProfile> call, Response<SbeProfile> response) {
                if (response.isSuccessful()) {
                    SbeProfile item = response.body();
                    if (item == null) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                    } else {
                        listener.onSuccess(item);
                    }
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<SbeProfile> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


    /**
     * Uploads raw bytes as an attachment for the given id and returns the server's
     * AttachmentResponse. An empty or null id is rejected before the body is built.
     */
    @Override
    public void uploadAttachment(final DataListener<AttachmentResponse> listener, String id, byte[] data) {
        if (listener == null)
            return;

        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The whole byte array goes into one octet-stream body, so the full content is held in
        // memory for the duration of the upload.
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_OCTET_STREAM), data);
        Call<AttachmentResponse> call = RestApiServiceManager.getInstance().uploadAttachment(id, requestBody);
        call.enqueue(new Callback<AttachmentResponse>() {
            @Override
            public void onResponse(Call<AttachmentResponse> call, Response<AttachmentResponse> response) {
                // There is no isSuccessful check. Non-2xx responses carry a null body and so
                // report INVALID_RESPONSE, the same as a 2xx with no body.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<AttachmentResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }

    /**
     * Deletes an attachment by id. An empty id fails with INVALID_INPUT_PARAMETERS before any
     * request is made.
     */
    @Override
    public void deleteAttachment(final DataListener<Void> listener, String attachmentId) {
        if (listener == null)
            return;

        if (TextUtils.isEmpty(attachmentId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<Void> call = RestApiServiceManager.getInstance().deleteAttachment(attachmentId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Convenience overload that favorites an SBE item with no provider source name.
     */
    @Override
    public void favorite(final DataListener<FavoriteResponse> listener, String externalId) {
        favorite(listener, externalId, CatalogSourceType.SBE, null);
    }

    /**
     * Adds a catalog item to favorites. On success it tells DataProviderState which section
     * changed before notifying the listener.
     */
    @Override
    public void favorite(final DataListener<FavoriteResponse> listener, String externalId, CatalogSourceType sourceType, String providerSourceName) {
        if (listener == null)
            return;

        if (TextUtils.isEmpty(externalId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The request carries the external id, source type and provider source name.
        // providerSourceName may be null, as the one-argument overload passes.
        FavoriteRequest request = new FavoriteRequest();
        request.setExternalId(externalId);
        request.setSourceType(sourceType);
        request.setProviderSourceName(providerSourceName);

        Call<FavoriteResponse> call = RestApiServiceManager.getInstance().favorite(request);
        call.enqueue(new Callback<FavoriteResponse>() {
            @Override
            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    // The section update is published before onSuccess, so state observers are
                    // notified first. A non-2xx response never reaches this line because its null
                    // body is caught above as INVALID_RESPONSE.
                    DataProviderState.getInstance().catalogSectionUpdated(response.body().getSectionId());
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }

    /**
     * Removes a favorite by its favorite id, with the same null-body handling and
     * DataProviderState notification as favorite.
     */
    @Override
    public void unFavorite(final DataListener<FavoriteResponse> listener, String favoriteId) {
        if (listener == null)
            return;

        if (TextUtils.isEmpty(favoriteId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<FavoriteResponse> call = RestApiServiceManager.getInstance().unFavorite(favoriteId);
        call.enqueue(new Callback<FavoriteResponse>() {
            @Override
            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    // The section id from the response is what gets refreshed, so callers do not
                    // need to know which section held the removed favorite.
                    DataProviderState.getInstance().catalogSectionUpdated(response.body().getSectionId());
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


    /**
     * Uploads one or more files, plus an optional description, as a multipart post on a service
     * broker request. It maps a server size-limit message to ATTACHMENT_TOO_BIG and reports plain
     * success with a null value.
     */
    @Override
    public void postSbRequestAttachment(final DataListener<Void> listener, String id, String description, List<Uri> filesToAttach) {
        if (listener == null) {
            return;
        }

        // The request needs a non-empty id and at least one file. A null list, an empty list or an
        // empty id fails before any file is read.
        if (TextUtils.isEmpty(id) || filesToAttach == null || filesToAttach.size() <= 0) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        List<MultipartBody.Part> bodyParts = new ArrayList<>();
        // The description part is omitted entirely when empty, rather than sent as a blank field.
        if(!TextUtils.isEmpty(description)) {
            bodyParts.add(description(description));
        }
        // The CSRF token from the preferences manager is always included, placed after the
        // description and before the file parts.
        bodyParts.add(csrfToken(MyitApplication.getPreferencesManager().getCSRFToken()));
        List<MultipartBody.Part> fileParts = AttachmentHelper.createAttachmentsBodyFromUris(filesToAttach);
        // Null when a file's content cannot be read.
        if (fileParts == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // File parts are appended last, so the part order is description (if any), CSRF token,
        // then files in the order of filesToAttach.
        bodyParts.addAll(fileParts);

        Call<Void> call = RestApiServiceManager.getInstance().postSbRequestAttachment(id, bodyParts);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    if (response.isSuccessful()) {
                        // The Void body is never read; success is signalled with null.
                        listener.onSuccess(null);
                    } else {
                        // The error body is read only on non-2xx responses, because it is only
                        // populated in that case.
                        final String errorMessage = getErrorMessage(response);
                        // A substring match on the server message picks out the size error. For
                        // example, a defaultMessage containing "bigger than limit" gives
                        // ATTACHMENT_TOO_BIG, and any other or unparseable message gives
                        // REQUEST_FAILED.
                        if (errorMessage != null && errorMessage.contains("bigger than limit")) {
                            listener.onError(ErrorCode.ATTACHMENT_TOO_BIG);
                            return;
                        }
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Builds the plain text form field named by NAME_DESCRIPTION.
     */
    private MultipartBody.Part description(String description) {
        return MultipartBody.Part.createFormData(NAME_DESCRIPTION, description);
    }

    /**
     * Builds the plain text form field named by NAME_CSRF carrying the given token.
     */
    private MultipartBody.Part csrfToken(String csrfToken) {
        return MultipartBody.Part.createFormData(NAME_CSRF, csrfToken);
    }

    @Override
    public void getSbRequestAttachment(final DataListener<DownloadAttachmentResponse> listener,
                                       @NonNull String url) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<ResponseBody> call = RestApiServiceManager.getInstance().getSbRequestAttachment(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The whole Retrofit response, not just its body, is handed to fromResponse,
                    // so that factory has access to both headers and content.
                    listener.onSuccess(DownloadAttachmentResponse.fromResponse(response));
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

    /**
     * Loads one catalog section from a URL, attaching the standard catalog-section query
     * parameters. An empty URL fails fast.
     */
    @Override
    public void catalogSection(DataListener<CatalogSection> listener, String url) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The query map is rebuilt per call and sent alongside the caller-supplied URL.
        Map<String, String> paramsMap = QueryParamsBuilder.buildCatalogSectionParams();
        final Call<CatalogSection> call = RestApiServiceManager.getInstance().catalogSection(url, paramsMap);
        call.enqueue(new Callback<CatalogSection>() {
            @Override
            public void onResponse(Call<CatalogSection> call, Response<CatalogSection> response) {
                // This ladder checks null first, then non-2xx as REQUEST_FAILED. A 2xx with a null
                // body is passed to onSuccess as null rather than flagged.
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                } else {
                    listener.onSuccess(response.body());
                }

            }

            @Override
            public void onFailure(Call<CatalogSection> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Reads a count from a Count response and falls back to zero when the response, its body or
     * the count itself is null. For example, a 404 has a null body and so yields 0. getCount is
     * compared with null, so it returns a boxed value that is unboxed only after that check.
     */
    private int parseCountFromBody(Response<Count> response) {
        return response != null && response.body() != null && response.body().getCount() != null
                ? response.body().getCount()
                : 0;
    }

    /**
     * Returns the "defaultMessage" field of a JSON error body. It gives null when there is no
     * error body, the body cannot be read, the text is not valid JSON, or the key is missing,
     * since getString throws JSONException for an absent key.
     */
    private String getErrorMessage(Response<Void> response) {
        ResponseBody errorBody;
        if ((errorBody = response.errorBody()) != null) {
            try {
                // OkHttp's ResponseBody.string() consumes the stream, so the error body can be
                // read only once per response; any later reader would find it exhausted.
                return new JSONObject(errorBody.string()).getString("defaultMessage");
            } catch (JSONException | IOException e) {
                return null;
            }
        }
        return null;
    }
}
