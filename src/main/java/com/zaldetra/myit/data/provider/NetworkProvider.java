/*
 * Implements DataProvider as one facade that routes requests to eighteen domain providers:
 * session, activity stream, settings, service requests, appointments, support, locations,
 * services, profiles, groups, sync, images, assets, actions, surveys, shopping cart, unified
 * catalog and conditional questions. Twelve of them are built over a single DatabaseStorage
 * created with this instance, so they all hold the same storage object; the other six take no
 * arguments. Most methods pass their arguments through unchanged, and their results come back
 * through the DataListener they were given rather than as a return value. A few methods return a
 * value directly instead: getProtocol, relogin and the two floor-map lookups. Logout adds one step
 * of its own before forwarding.
 */
package com.zaldetra.myit.data.provider;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.Broadcast;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.location.FloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.request.ImageRequest;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.request.SlotUsageRequest;
import com.zaldetra.myit.data.model.request.SurveyRequest;
import com.zaldetra.myit.data.model.request.TimelineRequest;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.response.DynamicOptionsResponse;
import com.zaldetra.myit.data.model.response.GcmTokenResponse;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.HowToServerSideResponse;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.model.response.SessionStatusResponse;
import com.zaldetra.myit.data.model.response.SurveyResponse;
import com.zaldetra.myit.data.model.response.TimelineResponse;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.FavoriteResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.model.servicerequest.RequestNowRequest;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.action.ActionNetworkProvider;
import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamManager;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamProvider;
import com.zaldetra.myit.data.provider.appointment.AppointmentManager;
import com.zaldetra.myit.data.provider.appointment.AppointmentProvider;
import com.zaldetra.myit.data.provider.asset.AssetManager;
import com.zaldetra.myit.data.provider.asset.AssetProvider;
import com.zaldetra.myit.data.provider.group.GroupManager;
import com.zaldetra.myit.data.provider.group.GroupProvider;
import com.zaldetra.myit.data.provider.image.ImageNetworkProvider;
import com.zaldetra.myit.data.provider.image.ImageProvider;
import com.zaldetra.myit.data.provider.location.LocationManager;
import com.zaldetra.myit.data.provider.location.LocationProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileManager;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileProvider;
import com.zaldetra.myit.data.provider.service.ServiceNetworkProvider;
import com.zaldetra.myit.data.provider.service.ServiceProvider;
import com.zaldetra.myit.data.provider.servicerequest.ServiceRequestManager;
import com.zaldetra.myit.data.provider.servicerequest.ServiceRequestProvider;
import com.zaldetra.myit.data.provider.session.SessionNetworkProvider;
import com.zaldetra.myit.data.provider.session.SessionProvider;
import com.zaldetra.myit.data.provider.settings.SettingsNetworkProvider;
import com.zaldetra.myit.data.provider.settings.SettingsProvider;
import com.zaldetra.myit.data.provider.support.SupportNetworkProvider;
import com.zaldetra.myit.data.provider.support.SupportProvider;
import com.zaldetra.myit.data.provider.survey.SurveyNetworkProvider;
import com.zaldetra.myit.data.provider.survey.SurveyProvider;
import com.zaldetra.myit.data.provider.sync.SyncManager;
import com.zaldetra.myit.data.provider.sync.SyncProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.UnifiedCatalogNetworkProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.UnifiedCatalogProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.conditionalquestions.ConditionalQuestionsNetworkProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.conditionalquestions.ConditionalQuestionsProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart.ShoppingCartManager;
import com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart.ShoppingCartProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.data.storage.DatabaseStorage;
import com.zaldetra.myit.fragments.ShareFeedItemFragment;
import com.zaldetra.myit.search.support.SupportSearchResult;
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
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequests;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Rating;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Ratings;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RatingsAndReviewsResult;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Reviews;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.TimelinesCount;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AttachmentResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.LookupResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.spice.util.JsonContainer;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.ReserveAssetInfo;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkProvider implements DataProvider {

    /**
     * This field must exist before any provider below is built. Java rejects a simple-name forward
     * reference in a field initializer, so moving this declaration below the provider fields would
     * not compile. It is final, so the twelve providers built from it keep pointing at one object
     * for the life of this instance.
     */
    private final DataStorage mDataStorage = new DatabaseStorage();

    /**
     * Each field from here down holds one domain provider, created when this object is
     * constructed. The ones given mDataStorage share that storage. ImageNetworkProvider,
     * ActionNetworkProvider, SurveyNetworkProvider, ShoppingCartManager,
     * UnifiedCatalogNetworkProvider and ConditionalQuestionsNetworkProvider are built with no
     * arguments. None of these fields is final, but nothing in this class reassigns them after
     * construction.
     */
    private SessionProvider mSessionProvider = new SessionNetworkProvider(mDataStorage);
    /**
     * Typed as ActivityStreamProvider, this field serves more than the feed. It also handles
     * hashtag and @ searches, global search, comments, likes, notifications, broadcasts, timeline,
     * attachment downloads and quick requests.
     */
    private ActivityStreamProvider mActivityFeedProvider = new ActivityStreamManager(mDataStorage);
    private SettingsProvider mSettingsProvider = new SettingsNetworkProvider(mDataStorage);
    private ServiceRequestProvider mServiceRequestProvider = new ServiceRequestManager(mDataStorage);
    private AppointmentProvider mAppointmentProvider = new AppointmentManager(mDataStorage);
    private SupportProvider mSupportProvider = new SupportNetworkProvider(mDataStorage);
    private LocationProvider mLocationProvider = new LocationManager(mDataStorage);
    private ServiceProvider mServiceProvider = new ServiceNetworkProvider(mDataStorage);
    /**
     * Handles social profiles, following, OBO person search and profile updates. Avatar and photo
     * uploads also go here, while uploadProfileImage goes to mImageProvider instead.
     */
    private PeopleProfileProvider mPeopleProfileProvider = new PeopleProfileManager(mDataStorage);
    private GroupProvider mGroupProvider = new GroupManager(mDataStorage);
    /**
     * Built over the same mDataStorage object that the service request, service, location,
     * activity stream and support providers receive.
     */
    private SyncProvider mSyncProvider = new SyncManager(mDataStorage);
    private ImageProvider mImageProvider = new ImageNetworkProvider();
    private AssetProvider mAssetProvider = new AssetManager(mDataStorage);
    /**
     * assetAction and serviceAction are routed to this provider rather than to mAssetProvider or
     * mServiceProvider.
     */
    private ActionProvider mActionProvider = new ActionNetworkProvider();
    private SurveyProvider mSurveyProvider = new SurveyNetworkProvider();
    /**
     * Besides the cart methods, this provider also receives request, alterRequest and
     * alterBundleRequest. Questionnaire, lookup and order calls go to
     * mConditionalQuestionsProvider instead.
     */
    private ShoppingCartProvider mShoppingCartProvider = new ShoppingCartManager();
    /**
     * Beyond catalog browsing, favorites, reviews and ratings, this provider also receives
     * commentSbeRequest, the My Stuff calls and SB request attachments.
     */
    private UnifiedCatalogProvider mUnifiedCatalogProvider = new UnifiedCatalogNetworkProvider();
    private ConditionalQuestionsProvider mConditionalQuestionsProvider = new ConditionalQuestionsNetworkProvider();

    /**
     * Session calls run from here through relogin, and each passes its listener and arguments
     * straight to mSessionProvider. This class adds no checking or transformation of its own, so
     * any caching or retry belongs to the session provider.
     */
    @Override
    public void ping(DataListener<String> listener) {
        mSessionProvider.ping(listener);
    }

    /**
     * The force flag is passed through untouched; what it changes is decided by the session
     * provider.
     */
    @Override
    public void sessionStatus(DataListener<SessionStatusResponse> listener, boolean force) {
        mSessionProvider.sessionStatus(listener, force);
    }

    /**
     * The Intent is handed over exactly as received; this class neither reads nor modifies it.
     */
    @Override
    public void login(DataListener<LoginResponse> listener, Intent intent) {
        mSessionProvider.login(listener, intent);
    }

    @Override
    public void sendGcmToken(DataListener<GcmTokenResponse> listener, String token) {
        mSessionProvider.sendGcmToken(listener, token);
    }

    /**
     * RestApiServiceManager.cancelAllRequests runs before the session provider's logout is
     * started. It is a static call, so it acts on the manager as a whole rather than on anything
     * owned by this instance. Swapping the two lines would start logout before that cancellation.
     */
    @Override
    public void logout(DataListener<Void> listener) {
        RestApiServiceManager.cancelAllRequests();
        mSessionProvider.logout(listener);
    }

    @Override
    public void getCurrentMode(DataListener<String> listener) {
        mSessionProvider.getCurrentMode(listener);
    }

    /**
     * Unlike the listener-based calls, this returns its value directly to the caller with whatever
     * the session provider reports.
     */
    @Override
    public String getProtocol() {
        return mSessionProvider.getProtocol();
    }

    /**
     * Returns the LoginResponse directly rather than through a listener, so the caller blocks
     * until the session provider produces it.
     */
    @Override
    public LoginResponse relogin() {
        return mSessionProvider.relogin();
    }

    /**
     * The time, count and query arguments go through in the same order. activityStreamUpdate below
     * takes the same time and count but no query.
     */
    @Override
    public void activityStream(DataListener<List<FeedItem>> listener, long time, int count, String query) {
        mActivityFeedProvider.activityStream(listener, time, count, query);
    }

    @Override
    public void activityStreamUpdate(DataListener<List<FeedItem>> listener, long time, int count) {
        mActivityFeedProvider.activityStreamUpdate(listener, time, count);
    }

    /**
     * Takes only a listener; any filtering of which notifications appear is done inside the
     * activity stream provider.
     */
    @Override
    public void activityStreamNotifications(DataListener<List<FeedItem>> listener) {
        mActivityFeedProvider.activityStreamNotifications(listener);
    }

    @Override
    public void searchHashTags(DataListener<List<String>> listener, String query) {
        mActivityFeedProvider.searchHashTags(listener, query);
    }

    /**
     * Results use the SearchAtResponse type, the same element type that searchMembers returns from
     * the group provider. The two calls go to different providers, and searchMembers takes no
     * scope.
     */
    @Override
    public void searchAt(DataListener<List<SearchAtResponse>> listener, String query, String scope) {
        mActivityFeedProvider.searchAt(listener, query, scope);
    }

    /**
     * Global search is served by the activity stream provider, not by the support or unified
     * catalog providers.
     */
    @Override
    public void globalSearch(DataListener<GlobalSearchResponse> listener, String query) {
        mActivityFeedProvider.globalSearch(listener, query);
    }

    /**
     * Fetches a single feed item by id. comments and likes below take the same id form and list
     * that item's comments and likes.
     */
    @Override
    public void feedItem(DataListener<FeedItem> listener, String id) {
        mActivityFeedProvider.feedItem(listener, id);
    }

    @Override
    public void comments(DataListener<List<Comment>> listener, String id) {
        mActivityFeedProvider.comments(listener, id);
    }

    @Override
    public void likes(DataListener<List<Like>> listener, String id) {
        mActivityFeedProvider.likes(listener, id);
    }

    /**
     * The post request and its AttachmentInfo are passed as two separate arguments; this class
     * does not merge them.
     */
    @Override
    public void postToFeed(DataListener<FeedItem> listener, PostToFeedRequest request, AttachmentInfo attachmentInfo) {
        mActivityFeedProvider.postToFeed(listener, request, attachmentInfo);
    }

    /**
     * Posting a comment reports back a List<Comment>, the same type that comments() delivers, and
     * both go through the activity stream provider. The service-request comment calls further down
     * use other types and providers.
     */
    @Override
    public void postComment(DataListener<List<Comment>> listener, String feedItemId, String comment) {
        mActivityFeedProvider.postComment(listener, feedItemId, comment);
    }

    /**
     * Both like operations answer with a List<Like>, the same type that likes() delivers.
     */
    @Override
    public void likeAdd(DataListener<List<Like>> listener, String id) {
        mActivityFeedProvider.likeAdd(listener, id);
    }

    @Override
    public void likeRemove(DataListener<List<Like>> listener, String id) {
        mActivityFeedProvider.likeRemove(listener, id);
    }

    /**
     * From here to userFullName, profile and following calls go to mPeopleProfileProvider. The
     * SocialItemType argument is forwarded unchanged.
     */
    @Override
    public void profile(DataListener<SocialProfileVO> listener, String userId, SocialItemType type) {
        mPeopleProfileProvider.profile(listener, userId, type);
    }

    @Override
    public void uploadProfileAvatar(DataListener<Void> listener, ImageRequest info) {
        mPeopleProfileProvider.uploadProfileAvatar(listener, info);
    }

    @Override
    public void uploadProfilePhoto(DataListener<Void> listener, ImageRequest info) {
        mPeopleProfileProvider.uploadProfilePhoto(listener, info);
    }

    /**
     * There are two overloads. This one takes only a userId; the next also takes a query string.
     * Each reaches the people profile provider's matching overload.
     */
    @Override
    public void following(DataListener<List<SocialProfileVO>> listener, String userId) {
        mPeopleProfileProvider.following(listener, userId);
    }

    @Override
    public void following(DataListener<List<SocialProfileVO>> listener, String userId, String query) {
        mPeopleProfileProvider.following(listener, userId, query);
    }

    /**
     * userInfo is passed as one free-form string; this class does no splitting or validation of
     * it.
     */
    @Override
    public void searchOBOPerson(DataListener<List<OBOPerson>> listener, String userInfo) {
        mPeopleProfileProvider.searchOBOPerson(listener, userInfo);
    }

    @Override
    public void follow(DataListener<SocialProfileVO> listener, String userId, String peopleId) {
        // follow answers with the followed profile, while unFollow below answers with Void. Both
        // take userId before peopleId, and swapping the two strings still compiles.
        mPeopleProfileProvider.follow(listener, userId, peopleId);
    }

    @Override
    public void unFollow(DataListener<Void> listener, String userId, String peopleId) {
        mPeopleProfileProvider.unFollow(listener, userId, peopleId);
    }

    /**
     * The field string and the byte array are forwarded as-is. A null or empty array is not
     * checked here.
     */
    @Override
    public void updateProfile(DataListener<SocialProfileVO> listener, String userId, String field, byte[] data) {
        mPeopleProfileProvider.updateProfile(listener, userId, field, data);
    }

    /**
     * This is the only method here that takes a CompletionListener instead of a DataListener. That
     * type has no import, so Java resolves it from this package or as a member type reachable
     * through DataProvider.
     */
    @Override
    public void updateFollowing(CompletionListener listener, boolean isFollowing, SocialItemType type, String id) {
        mPeopleProfileProvider.updateFollowing(listener, isFollowing, type, id);
    }

    /**
     * Routed through the same people profile provider as profile(); which source it reads from is
     * decided there, not here.
     */
    @Override
    public void localProfile(DataListener<SocialProfileVO> listener, String userId) {
        mPeopleProfileProvider.localProfile(listener, userId);
    }

    /**
     * Takes a login id rather than the userId used by the calls above, and yields only a name
     * string.
     */
    @Override
    public void userFullName(DataListener<String> listener, String userLoginId) {
        mPeopleProfileProvider.userFullName(listener, userLoginId);
    }

    /**
     * Feed item operations resume here after the profile block and go back to
     * mActivityFeedProvider.
     */
    @Override
    public void deleteFeedItem(DataListener<Void> listener, String id) {
        mActivityFeedProvider.deleteFeedItem(listener, id);
    }

    /**
     * The mention parameter is a nested type of ShareFeedItemFragment, so this data class compiles
     * against that fragment class.
     */
    @Override
    public void shareFeedItem(DataListener<Void> listener, String id, String description, ShareFeedItemFragment.Mention mention) {
        mActivityFeedProvider.shareFeedItem(listener, id, description, mention);
    }

    /**
     * Three download variants go to the activity stream provider, and each reports a
     * DownloadAttachmentResponse. They differ in which ids identify the attachment: feed,
     * attachment and change id here; activity, attachment and entry id next; and change and
     * attachment id last.
     */
    @Override
    public void downloadAttachment(DataListener<DownloadAttachmentResponse> listener, String feedId, String attachmentId, String changeId) {
        mActivityFeedProvider.downloadAttachment(listener, feedId, attachmentId, changeId);
    }

    @Override
    public void downloadActivityLogAttachment(DataListener<DownloadAttachmentResponse> listener,
                                              String activityId,
                                              String attachmentId,
                                              String entryId) {
        mActivityFeedProvider.downloadActivityLogAttachment(listener, activityId, attachmentId, entryId);
    }

    @Override
    public void downloadChangeAttachment(DataListener<DownloadAttachmentResponse> listener,
                                         String changeId,
                                         String attachmentId) {
        mActivityFeedProvider.downloadChangeAttachment(listener, changeId, attachmentId);
    }

    /**
     * Takes a concrete ArrayList rather than a List, so a caller holding another List type must
     * copy it into an ArrayList first.
     */
    @Override
    public void markNotificationsAsRead(DataListener<Void> listener, ArrayList<String> ids) {
        mActivityFeedProvider.markNotificationsAsRead(listener, ids);
    }

    @Override
    public void dismissNotification(DataListener<Void> listener, String id) {
        mActivityFeedProvider.dismissNotification(listener, id);
    }

    @Override
    public void broadcasts(DataListener<List<Broadcast>> listener) {
        mActivityFeedProvider.broadcasts(listener);
    }

    /**
     * The TimelineRequest object is passed through whole; the TimelineResponse comes back through
     * the activity stream provider.
     */
    @Override
    public void timeline(DataListener<TimelineResponse> listener, TimelineRequest request) {
        mActivityFeedProvider.timeline(listener, request);
    }

    /**
     * Attachments are given here as path strings, whereas createServiceRequest takes Uri objects.
     * The quick request is handled by the activity stream provider, not the service request
     * provider.
     */
    @Override
    public void createQuickRequest(DataListener<Void> listener, String title, String description, List<String> attachmentPaths) {
        mActivityFeedProvider.createQuickRequest(listener, title, description, attachmentPaths);
    }

    /**
     * Settings calls from here through srSupportedStatuses go to mSettingsProvider. Each takes
     * only a listener, except updateUserPreferences and personById.
     */
    @Override
    public void rebrandingSettings(DataListener<List<RebrandingSettings>> listener) {
        mSettingsProvider.rebrandingSettings(listener);
    }

    @Override
    public void featureSettings(DataListener<List<FeatureSettings>> listener) {
        mSettingsProvider.featureSettings(listener);
    }

    @Override
    public void userPreferences(DataListener<List<UserPreferences>> listener) {
        mSettingsProvider.userPreferences(listener);
    }

    @Override
    public void updateUserPreferences(DataListener<Void> listener, UserPreferences preference) {
        mSettingsProvider.updateUserPreferences(listener, preference);
    }

    @Override
    public void person(DataListener<Person> listener) {
        mSettingsProvider.person(listener);
    }

    /**
     * person takes no id, while personById names the person explicitly; both yield a Person.
     */
    @Override
    public void personById(DataListener<Person> listener, String id) {
        mSettingsProvider.personById(listener, id);
    }

    @Override
    public void hasOBOPrivileges(DataListener<Boolean> listener) {
        mSettingsProvider.hasOBOPrivileges(listener);
    }

    /**
     * srSupportedFeatures and approvalSupportedStatuses deliver String arrays, while
     * srSupportedStatuses delivers an Integer array. Callers comparing statuses therefore handle
     * two different element types.
     */
    @Override
    public void srSupportedFeatures(DataListener<String[]> listener) {
        mSettingsProvider.srSupportedFeatures(listener);
    }

    @Override
    public void approvalSupportedStatuses(DataListener<String[]> listener) {
        mSettingsProvider.approvalSupportedStatuses(listener);
    }

    @Override
    public void srSupportedStatuses(DataListener<Integer[]> listener) {
        mSettingsProvider.srSupportedStatuses(listener);
    }

    /**
     * Service request and approval calls run from here to cancelAlternateApprover. All go to
     * mServiceRequestProvider except commentSbeRequest and the My Stuff calls, which go to
     * mUnifiedCatalogProvider.
     */
    @Override
    public void sbApproval(DataListener<List<ApprovalDetails>> listener, String id) {
        mServiceRequestProvider.sbApproval(listener, id);
    }

    /**
     * This approval overload takes only a listener and yields an ApprovalResponse. The later
     * overload with oboPerson and requestId yields ApprovalData.
     */
    @Override
    public void approval(DataListener<ApprovalResponse> listener) {
        mServiceRequestProvider.approval(listener);
    }

    @Override
    public void approvers(DataListener<List<Approver>> listener) {
        mServiceRequestProvider.approvers(listener);
    }

    @Override
    public void SRDSettings(DataListener<List<SRDSettings>> listener) {
        mServiceRequestProvider.SRDSettings(listener);
    }

    @Override
    public void categoriesAndRelationships(DataListener<CategoriesAndRelationshipsResponse> listener) {
        mServiceRequestProvider.categoriesAndRelationships(listener);
    }

    /**
     * SRDsAndQuestions, SRDs and SRDById all report an SRDsAndQuestionsResponse, so one response
     * type carries all three results.
     */
    @Override
    public void SRDsAndQuestions(DataListener<SRDsAndQuestionsResponse> listener) {
        mServiceRequestProvider.SRDsAndQuestions(listener);
    }

    @Override
    public void SRDs(DataListener<SRDsAndQuestionsResponse> listener) {
        mServiceRequestProvider.SRDs(listener);
    }

    @Override
    public void SRDById(DataListener<SRDsAndQuestionsResponse> listener, String id, String version) {
        mServiceRequestProvider.SRDById(listener, id, version);
    }

    /**
     * Unlike SRDById, this yields a single SRD object and takes no version argument.
     */
    @Override
    public void localSRDById(DataListener<SRD> listener, String srdId) {
        mServiceRequestProvider.localSRDById(listener, srdId);
    }

    @Override
    public void serviceRequests(DataListener<ServiceRequestsResponse> listener) {
        mServiceRequestProvider.serviceRequests(listener);
    }

    /**
     * The whole definition and the specific question are both forwarded unchanged to the service
     * request provider.
     */
    @Override
    public void dynamicOptions(DataListener<DynamicOptionsResponse> listener, ServiceRequestDefinition srd, ServiceRequestDefinitionQuestion srdQuestion) {
        mServiceRequestProvider.dynamicOptions(listener, srd, srdQuestion);
    }

    /**
     * serviceRequestById and serviceRequestByRequestId share a signature and a response type but
     * call different provider methods. Calling the wrong one still compiles and passes the id to
     * the other lookup. oboPerson is forwarded as given.
     */
    @Override
    public void serviceRequestById(DataListener<ServiceRequestsResponse> listener, String id, String oboPerson) {
        mServiceRequestProvider.serviceRequestById(listener, id, oboPerson);
    }

    @Override
    public void serviceRequestByRequestId(DataListener<ServiceRequestsResponse> listener, String id, String oboPerson) {
        mServiceRequestProvider.serviceRequestByRequestId(listener, id, oboPerson);
    }

    @Override
    public void commentRequest(DataListener<CommentServerWrapper> listener, CommentServerWrapper wrapper) {
        mServiceRequestProvider.commentRequest(listener, wrapper);
    }

    /**
     * Uses the same wrapper and listener types as commentRequest above but is routed to the
     * unified catalog provider. Because the types match, swapping the two calls would compile and
     * send the comment through the other provider.
     */
    @Override
    public void commentSbeRequest(DataListener<CommentServerWrapper> listener, CommentServerWrapper wrapper) {
        mUnifiedCatalogProvider.commentSbeRequest(listener, wrapper);
    }

    /**
     * The My Stuff list, its sections and item actions all come from the unified catalog provider.
     * getMyStuffSection takes an existing MyStuff and answers with a MyStuff.
     */
    @Override
    public void getMyStuff(DataListener<List<MyStuff>> listener) {
        mUnifiedCatalogProvider.getMyStuff(listener);
    }

    @Override
    public void getMyStuffSection(DataListener<MyStuff> listener, MyStuff stuff) {
        mUnifiedCatalogProvider.getMyStuffSection(listener, stuff);
    }

    @Override
    public void getActionsForItem(DataListener<List<MyStuffAction>> listener, CatalogSectionItem catalogCategoryItem) {
        mUnifiedCatalogProvider.getActionsForItem(listener, catalogCategoryItem);
    }

    /**
     * Takes only an id string, while getActionsForItem takes a whole CatalogSectionItem.
     */
    @Override
    public void postActionForItem(DataListener<ActionPostResponse> listener, String id) {
        mUnifiedCatalogProvider.postActionForItem(listener, id);
    }

    /**
     * Approval comments use ServiceRequestActivityLog as both input and result, unlike
     * commentRequest's CommentServerWrapper.
     */
    @Override
    public void commentApproval(DataListener<ServiceRequestActivityLog> listener, ServiceRequestActivityLog wrapper) {
        mServiceRequestProvider.commentApproval(listener, wrapper);
    }

    @Override
    public void changeRequest(DataListener<ChangeRequest> listener, String changeId) {
        mServiceRequestProvider.changeRequest(listener, changeId);
    }

    @Override
    public void approval(DataListener<ApprovalData> listener, String oboPerson, String requestId) {
        mServiceRequestProvider.approval(listener, oboPerson, requestId);
    }

    @Override
    public void updateApproval(DataListener<UpdateApproval> listener, UpdateApprovalRequest request) {
        mServiceRequestProvider.updateApproval(listener, request);
    }

    @Override
    public void approvalByRequestId(DataListener<List<ApprovalDetails>> listener, String oboPerson, String requestId) {
        mServiceRequestProvider.approvalByRequestId(listener, oboPerson, requestId);
    }

    /**
     * requestId, impNumber and reason are positional strings of the same type. Passing them out of
     * order compiles but reaches the provider mismatched.
     */
    @Override
    public void serviceRequestReopen(DataListener<SRReopenResponse> listener, String requestId, String impNumber, String reason) {
        mServiceRequestProvider.serviceRequestReopen(listener, requestId, impNumber, reason);
    }

    /**
     * Five values follow the listener, four of them strings. The order ownerId, answers,
     * requestId, srdId, actionName is kept exactly when forwarding.
     */
    @Override
    public void executeSRDAction(DataListener<List<ServiceRequestDefinitionActionExecute>> listener, String ownerId, List<ServiceRequestDefinitionAnswer> answers, String requestId, String srdId, String actionName) {
        mServiceRequestProvider.executeSRDAction(listener, ownerId, answers, requestId, srdId, actionName);
    }

    /**
     * Sends one comment with one attachment Uri. postAttachment below sends an attachment with no
     * comment, and createServiceRequest accepts a list of Uris.
     */
    @Override
    public void postCommentWithAttachment(DataListener<Void> listener,
                                          String requestId,
                                          String workInfoType,
                                          String comment,
                                          Uri attachmentUri) {
        mServiceRequestProvider.postCommentWithAttachment(listener, requestId, workInfoType, comment, attachmentUri);
    }

    @Override
    public void postAttachment(DataListener<Void> listener, String requestId, String workInfoType, Uri attachment) {
        mServiceRequestProvider.postAttachment(listener, requestId, workInfoType, attachment);
    }

    @Override
    public void createServiceRequest(DataListener<ServiceRequestResponse> listener, CreateServiceRequest createServiceRequest, List<Uri> attachments) {
        mServiceRequestProvider.createServiceRequest(listener, createServiceRequest, attachments);
    }

    /**
     * asManager is a boxed Boolean, so a null can be passed through. This class neither unboxes
     * nor checks it.
     */
    @Override
    public void cancelServiceRequest(DataListener<ServiceRequestCancelResponse> listener, Boolean asManager, String requestId, String reason) {
        mServiceRequestProvider.cancelServiceRequest(listener, asManager, requestId, reason);
    }

    /**
     * With only a listener this yields a list of delegations. With an AlternateRequest it yields a
     * single ApprovalDelegationResponse. updateAlternate takes the same request type and reports
     * the same result type.
     */
    @Override
    public void alternate(DataListener<List<ApprovalDelegationResponse>> listener) {
        mServiceRequestProvider.alternate(listener);
    }

    @Override
    public void alternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        mServiceRequestProvider.alternate(listener, request);
    }

    @Override
    public void updateAlternate(DataListener<ApprovalDelegationResponse> listener, AlternateRequest request) {
        mServiceRequestProvider.updateAlternate(listener, request);
    }

    @Override
    public void cancelAlternateApprover(DataListener<Void> listener, String id) {
        mServiceRequestProvider.cancelAlternateApprover(listener, id);
    }

    /**
     * Sync calls from here through syncSupport go to mSyncProvider. Only syncAll carries the
     * silent flag, which is passed as given.
     */
    @Override
    public void syncAll(DataListener<Void> listener, boolean silent) {
        mSyncProvider.syncAll(listener, silent);
    }

    @Override
    public void syncSRDs(DataListener<Void> listener) {
        mSyncProvider.syncSRDs(listener);
    }

    @Override
    public void syncServices(DataListener<Void> listener) {
        mSyncProvider.syncServices(listener);
    }

    @Override
    public void syncLocations(DataListener<Void> listener) {
        mSyncProvider.syncLocations(listener);
    }

    @Override
    public void syncActivityStream(DataListener<Void> listener) {
        mSyncProvider.syncActivityStream(listener);
    }

    @Override
    public void syncSupport(DataListener<Void> listener) {
        mSyncProvider.syncSupport(listener);
    }

    /**
     * Appointment calls through createAppointment go to mAppointmentProvider. slotUsages and
     * createAppointment take nested parameter types of their request classes rather than the
     * request objects themselves.
     */
    @Override
    public void appointments(DataListener<List<Appointment>> listener) {
        mAppointmentProvider.appointments(listener);
    }

    @Override
    public void calendars(DataListener<List<AppointmentCalendar>> listener) {
        mAppointmentProvider.calendars(listener);
    }

    @Override
    public void slotUsages(DataListener<List<SlotUsage>> listener, SlotUsageRequest.InputParameters inputParameters) {
        mAppointmentProvider.slotUsages(listener, inputParameters);
    }

    /**
     * Takes the whole Appointment rather than its id, together with a reason, and reports a
     * List<String>.
     */
    @Override
    public void cancelAppointment(DataListener<List<String>> listener, Appointment appointment, String reason) {
        mAppointmentProvider.cancelAppointment(listener, appointment, reason);
    }

    @Override
    public void appointment(DataListener<Appointment> listener, String id) {
        mAppointmentProvider.appointment(listener, id);
    }

    @Override
    public void createAppointment(DataListener<Appointment> listener, AppointmentCreateRequest.AppointmentParameters parameters) {
        mAppointmentProvider.createAppointment(listener, parameters);
    }

    /**
     * Support calls through processHowToServerSide go to mSupportProvider. contactInfoLockedOut is
     * a separate provider call with the same result type as contactInfo.
     */
    @Override
    public void contactInfo(DataListener<List<ContactInfo>> listener) {
        mSupportProvider.contactInfo(listener);
    }

    @Override
    public void contactInfoLockedOut(DataListener<List<ContactInfo>> listener) {
        mSupportProvider.contactInfoLockedOut(listener);
    }

    @Override
    public void howTo(DataListener<List<HowTo>> listener) {
        mSupportProvider.howTo(listener);
    }

    @Override
    public void knowledgeSearch(DataListener<List<SupportSearchResult>> listener, String query) {
        mSupportProvider.knowledgeSearch(listener, query);
    }

    @Override
    public void processHowToServerSide(DataListener<HowToServerSideResponse> listener, String id) {
        mSupportProvider.processHowToServerSide(listener, id);
    }

    /**
     * Location calls through updateLocationFloorMapAsset go to mLocationProvider, which also
     * handles check-in and check-out.
     */
    @Override
    public void locations(DataListener<LocationsResponse> listener) {
        mLocationProvider.locations(listener);
    }

    @Override
    public void floorMap(DataListener<List<FloorMap>> listener, String locationId) {
        mLocationProvider.floorMap(listener, locationId);
    }

    /**
     * checkIn and checkOut share the parameters profileId, type, location and asset. location and
     * asset are adjacent strings, so swapping them compiles but forwards mismatched values.
     */
    @Override
    public void checkIn(DataListener<SocialProfileVO> listener, String profileId, SocialItemType type, String location, String asset) {
        mLocationProvider.checkIn(listener, profileId, type, location, asset);
    }

    @Override
    public void checkOut(DataListener<SocialProfileVO> listener, String profileId, SocialItemType type, String location, String asset) {
        mLocationProvider.checkOut(listener, profileId, type, location, asset);
    }

    /**
     * Takes a boolean and a checkInId instead of location and asset strings. It yields the same
     * SocialProfileVO type as checkIn and checkOut.
     */
    @Override
    public void updateCheckIn(DataListener<SocialProfileVO> listener, boolean isCheckedIn, SocialItemType type, String checkInId) {
        mLocationProvider.updateCheckIn(listener, isCheckedIn, type, checkInId);
    }

    /**
     * This lookup runs synchronously. It works on the floor map list the caller supplies, together
     * with a levelId, and returns the result directly instead of through a listener.
     */
    @Override
    public LocationFloorMap locationFloorMap(List<LocationFloorMap> floorMaps, String levelId) {
        return mLocationProvider.locationFloorMap(floorMaps, levelId);
    }

    /**
     * The same direct-return form as locationFloorMap, keyed by assetId over a list of floor map
     * assets.
     */
    @Override
    public LocationFloorMapAsset locationFloorMapAsset(List<LocationFloorMapAsset> floorMaps, String assetId) {
        return mLocationProvider.locationFloorMapAsset(floorMaps, assetId);
    }

    /**
     * Create and update take the same asset and image bytes. The array reference is passed on
     * without copying or checks here.
     */
    @Override
    public void createLocationFloorMapAsset(DataListener<Void> listener, LocationFloorMapAsset asset, byte[] image) {
        mLocationProvider.createLocationFloorMapAsset(listener, asset, image);
    }

    @Override
    public void updateLocationFloorMapAsset(DataListener<Void> listener, LocationFloorMapAsset asset, byte[] image) {
        mLocationProvider.updateLocationFloorMapAsset(listener, asset, image);
    }

    /**
     * Service calls through localService go to mServiceProvider. serviceActions lists Action
     * objects, but running an action goes through mActionProvider instead.
     */
    @Override
    public void services(DataListener<List<Service>> listener) {
        mServiceProvider.services(listener);
    }

    @Override
    public void updateService(DataListener<UpdateServiceResponse> listener, Service service) {
        mServiceProvider.updateService(listener, service);
    }

    @Override
    public void serviceActions(DataListener<List<Action>> listener) {
        mServiceProvider.serviceActions(listener);
    }

    @Override
    public void localService(DataListener<Service> listener, String id) {
        mServiceProvider.localService(listener, id);
    }

    /**
     * Group calls through searchMembers go to mGroupProvider. createGroup and updateGroup both
     * take a list of ids and image bytes, and updateGroup also takes groupId first.
     */
    @Override
    public void createGroup(DataListener<List<SocialProfileVO>> listener, String name, String description, List<String> ids, byte[] image) {
        mGroupProvider.createGroup(listener, name, description, ids, image);
    }

    @Override
    public void groupMembers(DataListener<List<SocialProfileVO>> listener, String groupId) {
        mGroupProvider.groupMembers(listener, groupId);
    }

    /**
     * Takes only a personId, with no groupId, and answers with a member list. removeGroupMember
     * answers with a single profile.
     */
    @Override
    public void addGroupMember(DataListener<List<SocialProfileVO>> listener, String personId) {
        mGroupProvider.addGroupMember(listener, personId);
    }

    @Override
    public void removeGroupMember(DataListener<SocialProfileVO> listener, String personId) {
        mGroupProvider.removeGroupMember(listener, personId);
    }

    @Override
    public void updateGroup(DataListener<List<SocialProfileVO>> listener, String groupId, String name, String about, List<String> ids, byte[] image) {
        mGroupProvider.updateGroup(listener, groupId, name, about, ids, image);
    }

    @Override
    public void deleteGroup(DataListener<Void> listener, String groupId) {
        mGroupProvider.deleteGroup(listener, groupId);
    }

    @Override
    public void searchMembers(DataListener<List<SearchAtResponse>> listener, String query) {
        mGroupProvider.searchMembers(listener, query);
    }

    /**
     * Raw bytes with a file name and MIME type go to mImageProvider. This is separate from the
     * ImageRequest-based avatar and photo uploads on the people profile provider.
     */
    @Override
    public void uploadProfileImage(DataListener<Void> listener, byte[] bytes, String fileName, String mimeType) {
        mImageProvider.uploadProfileImage(listener, bytes, fileName, mimeType);
    }

    /**
     * Asset calls through searchAssetReservation go to mAssetProvider. The start and end values
     * are longs passed through without conversion, so they must already be in the form the asset
     * provider expects.
     */
    @Override
    public void reserveAsset(DataListener<String> listener, String id, long startDate, long endDate) {
        mAssetProvider.reserveAsset(listener, id, startDate, endDate);
    }

    @Override
    public void updateAsset(DataListener<List<LocationFloorMapAsset>> listener, String id, int status) {
        mAssetProvider.updateAsset(listener, id, status);
    }

    /**
     * date is a long while duration and bufferTime are ints. All three are passed unchanged, with
     * no range checks here.
     */
    @Override
    public void searchAssetSchedule(DataListener<List<Slot>> listener, String id, long date,
                                    int duration, int bufferTime) {
        mAssetProvider.searchAssetSchedule(listener, id, date, duration, bufferTime);
    }

    @Override
    public void reportAssetIssue(DataListener<List<LocationFloorMapAsset>> listener, String id,
                                 String summary, String details) {
        mAssetProvider.reportAssetIssue(listener, id, summary, details);
    }

    /**
     * The booleans onlyMyReservations and expired sit side by side, so swapping them compiles.
     * limit goes last and is not bounded here.
     */
    @Override
    public void searchAssetReservation(DataListener<List<ReserveAssetInfo>> listener, String id,
                                       long startDate, long endDate, boolean onlyMyReservations, boolean expired, int limit) {
        mAssetProvider.searchAssetReservation(listener, id, startDate, endDate, onlyMyReservations, expired, limit);
    }

    /**
     * Both action calls take locationId then actionId and yield a String.
     */
    @Override
    public void assetAction(DataListener<String> listener, String locationId, String actionId) {
        mActionProvider.assetAction(listener, locationId, actionId);
    }

    @Override
    public void serviceAction(DataListener<String> listener, String locationId, String actionId) {
        mActionProvider.serviceAction(listener, locationId, actionId);
    }

    /**
     * Survey calls take submitterId before requestId. submitSurvey adds the SurveyRequest body
     * last and yields the same SurveyResponse type as the fetch.
     */
    @Override
    public void getSurveyById(DataListener<SurveyResponse> listener, String submitterId, String requestId) {
        mSurveyProvider.getSurveyById(listener, submitterId, requestId);
    }

    @Override
    public void submitSurvey(DataListener<SurveyResponse> listener, String submitterId, String requestId, SurveyRequest surveyRequest) {
        mSurveyProvider.submitSurvey(listener, submitterId, requestId, surveyRequest);
    }

    /**
     * Unified catalog calls resume here. Request lookup, SBE profiles, attachment upload and
     * delete, and favorites all go to mUnifiedCatalogProvider.
     */
    @Override
    public void sbRequestById(DataListener<ServiceBrokerRequestResponse> listener, String id) {
        mUnifiedCatalogProvider.sbRequestById(listener, id);
    }

    @Override
    public void getSbeProfile(DataListener<SbeProfile> listener, String id) {
        mUnifiedCatalogProvider.getSbeProfile(listener, id);
    }

    @Override
    public void getSbeProfileForId(DataListener<SbeProfile> listener, String userId, String sourceId) {
        mUnifiedCatalogProvider.getSbeProfileForId(listener, userId, sourceId);
    }

    /**
     * Upload and delete are addressed by a URL string rather than by an id. The data array
     * reference is passed on as is.
     */
    @Override
    public void uploadAttachment(DataListener<AttachmentResponse> listener, String url, byte[] data) {
        mUnifiedCatalogProvider.uploadAttachment(listener, url, data);
    }

    @Override
    public void deleteAttachment(DataListener<Void> listener, String url) {
        mUnifiedCatalogProvider.deleteAttachment(listener, url);
    }

    /**
     * There are two favorite overloads: the id alone, or the id with a CatalogSourceType and a
     * source id. unFavorite has only the id form.
     */
    @Override
    public void favorite(DataListener<FavoriteResponse> listener, String id) {
        mUnifiedCatalogProvider.favorite(listener, id);
    }

    @Override
    public void favorite(DataListener<FavoriteResponse> listener, String id, CatalogSourceType sourceType, String sourceId) {
        mUnifiedCatalogProvider.favorite(listener, id, sourceType, sourceId);
    }

    @Override
    public void unFavorite(DataListener<FavoriteResponse> listener, String id) {
        mUnifiedCatalogProvider.unFavorite(listener, id);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public SessionProvider getSessionProvider() {
        return mSessionProvider;
    }

    /**
     * Review, rating and timeline calls through getRatings go to mUnifiedCatalogProvider.
     */
    @Override
    public void deleteReview(DataListener<Void> listener, String id) {
        mUnifiedCatalogProvider.deleteReview(listener, id);
    }

    @Override
    public void getPostRatingTimelineCount(DataListener<TimelinesCount> listener, String id) {
        mUnifiedCatalogProvider.getPostRatingTimelineCount(listener, id);
    }

    /**
     * Both timeline calls take a requestId and a size, forwarded unchanged; size is not bounded
     * here.
     */
    @Override
    public void getSbeRatingTimeline(DataListener<List<TimelineItem>> listener, String requestId, int size) {
        mUnifiedCatalogProvider.getSbeRatingTimeline(listener, requestId, size);
    }

    @Override
    public void getSbePostTimeline(DataListener<List<TimelineItem>> listener, String requestId, int size) {
        mUnifiedCatalogProvider.getSbePostTimeline(listener, requestId, size);
    }

    @Override
    public void postInitiateSbeRequest(DataListener<InitiatedSbeRequestResponse> listener, String requestId) {
        mUnifiedCatalogProvider.postInitiateSbeRequest(listener, requestId);
    }

    /**
     * Review and rating submissions both report a JsonContainer, and each takes its object before
     * the requestId.
     */
    @Override
    public void submitReview(DataListener<JsonContainer> listener, Review review, String requestId) {
        mUnifiedCatalogProvider.submitReview(listener, review, requestId);
    }

    @Override
    public void submitRating(DataListener<JsonContainer> listener, Rating rating, String requestId) {
        mUnifiedCatalogProvider.submitRating(listener, rating, requestId);
    }

    /**
     * A combined call taking an id and a sourceId. getReviews and getRatings below take the same
     * pair and fetch each part separately.
     */
    @Override
    public void reviewsAndRatings(DataListener<RatingsAndReviewsResult> listener, String id, String sourceId) {
        mUnifiedCatalogProvider.reviewsAndRatings(listener, id, sourceId);
    }

    @Override
    public void mySbeRequestsById(DataListener<MySbeRequests> listener, String id) {
        mUnifiedCatalogProvider.mySbeRequestsById(listener, id);
    }

    @Override
    public void getReviews(DataListener<Reviews> listener, String id, String sourceId) {
        mUnifiedCatalogProvider.getReviews(listener, id, sourceId);
    }

    @Override
    public void getRatings(DataListener<Ratings> listener, String id, String sourceId) {
        mUnifiedCatalogProvider.getRatings(listener, id, sourceId);
    }

    /**
     * Category browsing calls pass the CatalogSourceType before the id. categoryCatalogItems and
     * childrenCategory also take a trailing locale string.
     */
    @Override
    public void categoryCatalogItems(DataListener<CatalogSectionItem[]> listener, CatalogSourceType catalogSourceType, String id, String category, String locale) {
        mUnifiedCatalogProvider.categoryCatalogItems(listener, catalogSourceType, id, category, locale);
    }

    @Override
    public void categoryInfo(DataListener<CategoryInfo> listener, CatalogSourceType catalogSourceType, String id, String info) {
        mUnifiedCatalogProvider.categoryInfo(listener, catalogSourceType, id, info);
    }

    @Override
    public void childrenCategory(DataListener<CatalogCategory[]> listener, CatalogSourceType type, String id, String children, String locale) {
        mUnifiedCatalogProvider.childrenCategory(listener, type, id, children, locale);
    }

    /**
     * Takes only an id, with no source type or locale. browseCategoriesConfig below takes no
     * arguments at all.
     */
    @Override
    public void topListCategories(DataListener<CatalogCategory[]> listener, String id) {
        mUnifiedCatalogProvider.topListCategories(listener, id);
    }

    @Override
    public void browseCategoriesConfig(DataListener<UnifiedCatalogBrowseCategoriesConfig> listener) {
        mUnifiedCatalogProvider.browseCategoriesConfig(listener);
    }

    /**
     * Search and section calls return arrays or a CatalogSectionResponse rather than Lists.
     */
    @Override
    public void searchCatalog(DataListener<CatalogSectionItem[]> listener, String id, String search) {
        mUnifiedCatalogProvider.searchCatalog(listener, id, search);
    }

    @Override
    public void getCatalogSectionItems(DataListener<CatalogSectionResponse> listener, String id, String children) {
        mUnifiedCatalogProvider.getCatalogSectionItems(listener, id, children);
    }

    @Override
    public void getCatalog(DataListener<CatalogSection[]> listener, String id) {
        mUnifiedCatalogProvider.getCatalog(listener, id);
    }

    /**
     * The id list is forwarded as one batch; empty or duplicate ids are not filtered here.
     */
    @Override
    public void sbeProfilesById(DataListener<List<SbeProfile>> listener, List<String> ids) {
        mUnifiedCatalogProvider.sbeProfilesById(listener, ids);
    }

    /**
     * The answers come back as a map keyed by Long values.
     */
    @Override
    public void requestAnswers(DataListener<Map<Long, SBERequestAnswer>> listener, String id) {
        mUnifiedCatalogProvider.requestAnswers(listener, id);
    }

    /**
     * Shopping cart calls through alterBundleRequest go to mShoppingCartProvider, apart from
     * shoppingCart itself.
     */
    @Override
    public void shoppingCarts(DataListener<ShoppingCart[]> listener) {
        mShoppingCartProvider.shoppingCarts(listener);
    }

    @Override
    public void shoppingCartItems(DataListener<List<ShoppingCartItem>> listener) {
        mShoppingCartProvider.shoppingCartItems(listener);
    }

    @Override
    public void shoppingCart(DataListener<ShoppingCart> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteShoppingCart(DataListener<Void> listener) {
        mShoppingCartProvider.deleteShoppingCart(listener);
    }

    @Override
    public void deleteShoppingCartItem(DataListener<Void> listener, String id) {
        mShoppingCartProvider.deleteShoppingCartItem(listener, id);
    }

    /**
     * Adding an item yields a String, while updating yields an UpdateCartResponse and also takes
     * the item id.
     */
    @Override
    public void addShoppingCartItem(DataListener<String> listener, ShoppingCartSbeItemData item) {
        mShoppingCartProvider.addShoppingCartItem(listener, item);
    }

    @Override
    public void updateShoppingCartItem(DataListener<UpdateCartResponse> listener, String id, ShoppingCartSbeItemData item) {
        mShoppingCartProvider.updateShoppingCartItem(listener, id, item);
    }

    /**
     * Submits a Request and reports a RequestResponse, the same response type that getRequestIds
     * on the conditional questions provider reports.
     */
    @Override
    public void request(DataListener<RequestResponse> listener, Request request) {
        mShoppingCartProvider.request(listener, request);
    }

    /**
     * Plain and bundle alterations share parameter and result types but call different provider
     * methods.
     */
    @Override
    public void alterRequest(DataListener<AlterRequestResponse> listener, String id, AlterRequest request) {
        mShoppingCartProvider.alterRequest(listener, id, request);
    }

    @Override
    public void alterBundleRequest(DataListener<AlterRequestResponse> listener, String id, AlterRequest request) {
        mShoppingCartProvider.alterBundleRequest(listener, id, request);
    }

    /**
     * Conditional question calls through questionnaire go to mConditionalQuestionsProvider. lookUp
     * takes three strings in the order shoppingCartId, questionId, requestId.
     */
    @Override
    public void lookUp(DataListener<LookupResponse> listener, String shoppingCartId, String questionId, String requestId) {
        mConditionalQuestionsProvider.lookUp(listener, shoppingCartId, questionId, requestId);
    }

    /**
     * Takes a shoppingCartId with a QuestionAnswer object, and getRequestIds below takes a
     * RequestNowRequest; both are forwarded unchanged.
     */
    @Override
    public void submitAnswer(DataListener<SubmitAnswerResponse> listener, String shoppingCartId, QuestionAnswer answer) {
        mConditionalQuestionsProvider.submitAnswer(listener, shoppingCartId, answer);
    }

    @Override
    public void getRequestIds(DataListener<RequestResponse> listener, RequestNowRequest request) {
        mConditionalQuestionsProvider.getRequestIds(listener, request);
    }

    /**
     * There are two createOrder overloads. One takes a list of cart items with a requestId; the
     * other takes a shoppingCartId and a question string. Both report a CreateOrderResponse.
     */
    @Override
    public void createOrder(DataListener<CreateOrderResponse> listener, List<ShoppingCartItem> shoppingCartItemList, String requestId) {
        mConditionalQuestionsProvider.createOrder(listener, shoppingCartItemList, requestId);
    }

    @Override
    public void createOrder(DataListener<CreateOrderResponse> listener, String shoppingCartId, String question) {
        mConditionalQuestionsProvider.createOrder(listener, shoppingCartId, question);
    }

    /**
     * Both this call and submitQuestionnaire below report only completion through a Void listener.
     */
    @Override
    public void submitShoppingCartComment(DataListener<Void> listener, String id) {
        mConditionalQuestionsProvider.submitShoppingCartComment(listener, id);
    }

    @Override
    public void submitQuestionnaire(DataListener<Void> listener, String shoppingCartId, String question) {
        mConditionalQuestionsProvider.submitQuestionnaire(listener, shoppingCartId, question);
    }

    /**
     * There are two questionnaire overloads: a single question string, or an id with a list of
     * question ids.
     */
    @Override
    public void questionnaire(DataListener<QuestionnaireRequestResponse> listener, String question) {
        mConditionalQuestionsProvider.questionnaire(listener, question);
    }

    @Override
    public void questionnaire(DataListener<QuestionnaireRequestResponse> listener, String id, List<String> questionIds) {
        mConditionalQuestionsProvider.questionnaire(listener, id, questionIds);
    }

    /**
     * Posting takes a list of Uris with an entryId and an infoType, and fetching takes an
     * attachment URL. Both go back to mUnifiedCatalogProvider.
     */
    @Override
    public void postSbRequestAttachment(DataListener<Void> listener, String entryId, String infoType, List<Uri> uris) {
        mUnifiedCatalogProvider.postSbRequestAttachment(listener, entryId, infoType, uris);
    }

    @Override
    public void getSbRequestAttachment(DataListener<DownloadAttachmentResponse> listener, String attachmentUrl) {
        mUnifiedCatalogProvider.getSbRequestAttachment(listener, attachmentUrl);
    }

    /**
     * Returns one CatalogSection for a sectionId, while getCatalog yields an array of sections for
     * an id.
     */
    @Override
    public void catalogSection(DataListener<CatalogSection> listener, String sectionId) {
        mUnifiedCatalogProvider.catalogSection(listener, sectionId);
    }


}
