/*
 * Declares the catalog data operations the app can ask for, grouped as follows: browsing and
 * searching categories and items, SBE profiles and requests, my-stuff sections, favorites, reviews
 * and ratings, attachments, timelines and request comments. Each method returns void and takes a
 * DataListener as its first argument, so results and errors reach the caller through that listener
 * rather than through a return value. The listener's type parameter names the model each call
 * delivers, which ranges from single objects to arrays, lists and a map.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog;

import android.net.Uri;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.FavoriteResponse;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer;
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
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Rating;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Ratings;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RatingsAndReviewsResult;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Reviews;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.TimelinesCount;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AttachmentResponse;
import com.zaldetra.myit.spice.util.JsonContainer;

import java.util.List;

public interface UnifiedCatalogProvider {
    /**
     * Delivers the top-level categories as an array and, unlike categoryInfo and childrenCategory,
     * takes no CatalogSourceType.
     */
    void topListCategories(DataListener<CatalogCategory[]> listener, String context);

    void browseCategoriesConfig(DataListener<UnifiedCatalogBrowseCategoriesConfig> listener);

    void categoryInfo(DataListener<CategoryInfo> listener, CatalogSourceType sourceType, String context, String categoryId);

    /**
     * The offset is passed as a String here and in categoryCatalogItems, unlike the timeline calls
     * further down, which page with an int.
     */
    void childrenCategory(DataListener<CatalogCategory[]> listener, CatalogSourceType sourceType, String context, String categoryId, String offset);

    void categoryCatalogItems(DataListener<CatalogSectionItem[]> listener, CatalogSourceType sourceType, String context, String categoryId, String offset);

    void searchCatalog(DataListener<CatalogSectionItem[]> listener, String context, String searchTerm);

    void getSbeProfile(DataListener<SbeProfile> listener, String context);

    void getSbeProfileForId(DataListener<SbeProfile> listener, String context, String consumerId);

    /**
     * Takes a list of strings under the name context and delivers a list of profiles, in contrast
     * to the single-id getSbeProfileForId above.
     */
    void sbeProfilesById(DataListener<java.util.List<SbeProfile>> listener, List<String> context);

    void sbRequestById(DataListener<com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse> listener, String requestId);

    void getCatalog(DataListener<CatalogSection[]> listener, String context);

    void getCatalogSectionItems(DataListener<CatalogSectionResponse> listener, String tenantId, String sectionId);

    void catalogSection(DataListener<CatalogSection> listener, String sectionId);

    void getMyStuff(DataListener<java.util.List<MyStuff>> listener);

    /**
     * Takes a MyStuff section object rather than an id and delivers a single MyStuff for it.
     */
    void getMyStuffSection(DataListener<MyStuff> listener, MyStuff mystuffSection);

    void mySbeRequestsById(DataListener<com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequests> listener, String context);

    void favorite(DataListener<FavoriteResponse> listener, String id);

    /**
     * This favorite overload also carries the source type and context, while the two-argument
     * favorite and unFavorite take only the id.
     */
    void favorite(DataListener<FavoriteResponse> listener, String id, CatalogSourceType sourceType, String context);

    void unFavorite(DataListener<FavoriteResponse> listener, String id);

    void submitReview(DataListener<JsonContainer> listener, Review review, String catalogItemId);

    void submitRating(DataListener<JsonContainer> listener, Rating rating, String catalogItemId);

    /**
     * Delivers ratings and reviews together in one result, while getReviews and getRatings below
     * fetch each part separately with the same tenantId and catalogItemId arguments.
     */
    void reviewsAndRatings(DataListener<RatingsAndReviewsResult> listener, String tenantId, String catalogItemId);

    void getReviews(DataListener<Reviews> listener, String tenantId, String catalogItemId);

    void getRatings(DataListener<Ratings> listener, String tenantId, String catalogItemId);

    void postActionForItem(DataListener<ActionPostResponse> listener, String catalogItemId);

    /**
     * Takes the whole CatalogSectionItem rather than an id, unlike postActionForItem above, and
     * delivers a list of actions.
     */
    void getActionsForItem(DataListener<java.util.List<MyStuffAction>> listener, CatalogSectionItem item);

    /**
     * Takes a file name and the raw bytes already in memory. postSbRequestAttachment below instead
     * takes a list of content Uris together with a request id and a content id.
     */
    void uploadAttachment(DataListener<AttachmentResponse> listener, String filename, byte[] data);

    void getSbRequestAttachment(DataListener<DownloadAttachmentResponse> listener, String attachmentUrl);

    void postInitiateSbeRequest(DataListener<InitiatedSbeRequestResponse> listener, String catalogItemId);

    void postSbRequestAttachment(DataListener<Void> listener, String requestId, String contentId, java.util.List<Uri> data);

    /**
     * Delivers the answers of one request as a map keyed by Long.
     */
    void requestAnswers(DataListener<java.util.Map<Long, SBERequestAnswer>> listener, String requestId);

    void deleteReview(DataListener<Void> listener, String reviewId);

    void deleteAttachment(DataListener<Void> listener, String attachmentId);

    /**
     * Both timeline calls use the same serviceOfferingId and an int page.
     * getPostRatingTimelineCount delivers the counts for that id in a single TimelinesCount.
     */
    void getSbePostTimeline(DataListener<java.util.List<TimelineItem>> listener, String serviceOfferingId, int page);

    void getSbeRatingTimeline(DataListener<java.util.List<TimelineItem>> listener, String serviceOfferingId, int page);

    void getPostRatingTimelineCount(DataListener<TimelinesCount> listener, String serviceOfferingId);

    /**
     * Sends a CommentServerWrapper and delivers a value of the same type back through the
     * listener.
     */
    void commentSbeRequest(DataListener<CommentServerWrapper> listener, CommentServerWrapper comment);
}
