/*
 * Serves RestApiService from fixed in-memory data through Retrofit's mock BehaviorDelegate instead
 * of contacting a server. Only shoppingCart and requestAnswers produce a Call. Each parses a
 * hard-coded JSON payload with Gson into the model type, passes the object to
 * delegate.returningResponse, and calls the same endpoint on the proxy that comes back. That
 * proxy's Call delivers the object under the delegate's simulated network behaviour. Every other
 * endpoint returns null and ignores its arguments. The only state is the final delegate, so
 * methods may be called in any order and from any number of places.
 */
package com.zaldetra.myit.data.network;

import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.Broadcast;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.OBOPrivileges;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.approval.ApprovalData;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.location.FloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.request.AppointmentCancelRequest;
import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;
import com.zaldetra.myit.data.model.request.AppointmentsRequest;
import com.zaldetra.myit.data.model.request.ApprovalRequest;
import com.zaldetra.myit.data.model.request.ApproverRequest;
import com.zaldetra.myit.data.model.request.AssetIssueReportRequest;
import com.zaldetra.myit.data.model.request.BroadcastsRequest;
import com.zaldetra.myit.data.model.request.CalendarsRequest;
import com.zaldetra.myit.data.model.request.CategoriesAndRelationshipsRequest;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.ContactInfoRequest;
import com.zaldetra.myit.data.model.request.CreateQuickRequest;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.request.ExecuteSRDActionRequest;
import com.zaldetra.myit.data.model.request.FeatureSettingsRequest;
import com.zaldetra.myit.data.model.request.GcmTokenRequest;
import com.zaldetra.myit.data.model.request.GroupCreateRequest;
import com.zaldetra.myit.data.model.request.HasOBOPrivilegesRequest;
import com.zaldetra.myit.data.model.request.HowToRequest;
import com.zaldetra.myit.data.model.request.KnowledgeSearchRequest;
import com.zaldetra.myit.data.model.request.LocationFloorMapAssetUpdateRequest;
import com.zaldetra.myit.data.model.request.LocationsRequest;
import com.zaldetra.myit.data.model.request.OBOPersonSearchRequest;
import com.zaldetra.myit.data.model.request.PersonRequest;
import com.zaldetra.myit.data.model.request.PostCommentRequest;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.request.RebrandingSettingsRequest;
import com.zaldetra.myit.data.model.request.ReserveAssetRequest;
import com.zaldetra.myit.data.model.request.SBRRequest;
import com.zaldetra.myit.data.model.request.SRDSettingsRequest;
import com.zaldetra.myit.data.model.request.SRDsAndQuestionsRequest;
import com.zaldetra.myit.data.model.request.SRReopenRequest;
import com.zaldetra.myit.data.model.request.SRRequest;
import com.zaldetra.myit.data.model.request.ShareFeedItemRequest;
import com.zaldetra.myit.data.model.request.SlotUsageRequest;
import com.zaldetra.myit.data.model.request.SurveyRequest;
import com.zaldetra.myit.data.model.request.UpdateApprovalRequest;
import com.zaldetra.myit.data.model.request.UpdateAssetRequest;
import com.zaldetra.myit.data.model.request.UpdateProfileRequest;
import com.zaldetra.myit.data.model.request.UpdateUserPreferencesRequest;
import com.zaldetra.myit.data.model.request.UserPreferencesRequest;
import com.zaldetra.myit.data.model.request.login.LoginRequest;
import com.zaldetra.myit.data.model.request.servicerequest.SBEServiceRequestCancelRequest;
import com.zaldetra.myit.data.model.request.servicerequest.ServiceActionsRequest;
import com.zaldetra.myit.data.model.request.servicerequest.ServiceRequestCancelRequest;
import com.zaldetra.myit.data.model.request.servicerequest.ServicesRequest;
import com.zaldetra.myit.data.model.request.servicerequest.UpdateServiceRequest;
import com.zaldetra.myit.data.model.request.unifiedcatalog.CreateOrderRequest;
import com.zaldetra.myit.data.model.request.unifiedcatalog.FavoriteRequest;
import com.zaldetra.myit.data.model.request.unifiedcatalog.LookUpRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.model.response.AppointmentCancelResponse;
import com.zaldetra.myit.data.model.response.AppointmentCreateResponse;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.GcmTokenResponse;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.model.response.QuickRequestResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.model.response.SessionStatusResponse;
import com.zaldetra.myit.data.model.response.SurveyResponse;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.FavoriteResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.model.servicerequest.RequestNowRequest;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswerMock;
import com.zaldetra.myit.search.support.SupportSearchResult;
import com.zaldetra.myit.spice.model.CatalogSectionResponse;
import com.zaldetra.myit.spice.model.mystuff.ActionPostResponse;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.mystuff.MyStuffAction;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.InitiatedSbeRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CategoryInfo;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.UnifiedCatalogBrowseCategoriesConfig;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Count;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequests;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Rating;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Ratings;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Reviews;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfileTimelineResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AttachmentResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.LookupResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartComment;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartWrapperItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.spice.util.JsonContainer;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.ReserveAssetInfo;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.mock.BehaviorDelegate;

public class MockService implements RestApiService {

    /**
     * Produces the Calls for the two canned endpoints. returningResponse(x) gives back a
     * RestApiService proxy whose methods answer with x, applying the delay and failure settings of
     * the network behaviour the delegate was built with.
     */
    private final BehaviorDelegate<RestApiService> delegate;

    /**
     * The delegate is stored without a null check. A null delegate only surfaces as a
     * NullPointerException when shoppingCart or requestAnswers is called, because no other method
     * touches it.
     */
    public MockService(final BehaviorDelegate<RestApiService> delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a fresh cart on every call by reparsing the same JSON, so a caller that edits the
     * returned cart never changes what the next call sees. Traced through the payload, the cart
     * holds two items for external id "704" with sourceType "SBE". The first has quantity 4 and a
     * requestIds map with two entries; the second has quantity 1 and no requestIds. The cart
     * itself is marked "default": true.
     */
    @Override
    public Call<ShoppingCart> shoppingCart() {
        // Each item's "content" is a nested object carrying the on-behalf-of user, quantity,
        // removed bundle items and source type. Because the second item's content has no
        // "requestIds" key, Gson leaves that field as the item class initialises it rather than
        // setting an empty map.
        final String json = "{\n" +
                "  \"id\": \"48ad07d3-7a9b-48f8-b45f-e9d83d6ba116\",\n" +
                "  \"title\":default,\n" +
                "  \"items\": [\n" +
                "    {\n" +
                "      \"id\": \"36ea5182-4c19-4dac-8d41-a6650b4422c5\",\n" +
                 "      \"content\": {" +
                "               \"externalId\":\"704\"," +
                "               \"oboUser\":{\"email\":\"J.Sample@mail.example\",\"firstName\":\"Jamie\",\"isMyself\":false,\"lastName\":\"Sample\",\"phone\":\"1 555 010-0199 (00)\",\"userId\":\"Jamie\"}," +
                "               \"quantity\":4," +
                "               \"removedBundleItems\":[]," +
                "               \"sourceType\":\"SBE\",\n" +
                 "               \"requestIds\": { \"404\": \"1016\", \"406\": \"1017\"}" +
                "       },\n" +
                "      \"createDate\": 1499441187193,\n" +
                "      \"modifiedDate\": 1499442179973\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": \"31d1d8b4-d570-4cbc-80a7-e9ebb72ea48c\",\n" +
                "      \"content\": {\"externalId\":\"704\",\"oboUser\":{\"email\":\"J.Sample@mail.example\",\"firstName\":\"Jamie\",\"isMyself\":false,\"lastName\":\"Sample\",\"phone\":\"1 555 010-0199 (00)\",\"userId\":\"Jamie\"},\"quantity\":1,\"removedBundleItems\":[],\"sourceType\":\"SBE\"},\n" +
                "      \"createDate\": 1499441205803,\n" +
                "      \"modifiedDate\": 1499441205803\n" +
                "    }\n" +
                "  ],\n" +
                "  \"default\": true,\n" +
                "  \"createDate\": 1499441187193,\n" +
                "  \"modifiedDate\": 1499441187193\n" +
                "}";
        // Gson fills fields whose names, or serialized names, match the JSON keys and skips keys
        // the ShoppingCart model lacks. Renaming a model field without updating the payload
        // silently drops that value from the mock.
        final ShoppingCart result = new Gson().fromJson(json, ShoppingCart.class);
        // shoppingCart() here is invoked on the proxy returned by returningResponse, not on this
        // object, so it does not recurse. The proxy wraps the parsed cart in a Call that honours
        // the delegate's simulated latency and failures.
        return delegate.returningResponse(result).shoppingCart();
    }

    /**
     * cartItemId never selects data. Every id, including null or an id absent from shoppingCart's
     * payload, receives the same answer list parsed from SBERequestAnswerMock.JSON.
     */
    @Override
    public Call<List<SBERequestAnswer>> requestAnswers(@Path("id") String cartItemId) {
        final String json = SBERequestAnswerMock.JSON;
        // The anonymous TypeToken subclass keeps the full generic type List<SBERequestAnswer> at
        // runtime. Passing List.class instead would make Gson build a list of generic maps rather
        // than SBERequestAnswer objects.
        final Type type = new TypeToken<List<SBERequestAnswer>>() {}.getType();
        final List<SBERequestAnswer> result = new Gson().fromJson(json, type);
        // The id is forwarded to the proxy only to satisfy the method signature; the proxy's
        // answer is fixed to the parsed list.
        return delegate.returningResponse(result).requestAnswers(cartItemId);
    }

    /**
     * From here to the end of the class each method returns null instead of a delegate-built Call.
     * A caller that invokes execute() or enqueue() on the result would get a NullPointerException,
     * so tests using this class can only exercise shoppingCart and requestAnswers end to end.
     */
    @Override
    public Call<String[]> AprovalStatuses() {
        return null;
    }

    @Override
    public Call<UpdateServiceResponse> updateService(@Body UpdateServiceRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SRDSettings>>> SRDSettings(@Body SRDSettingsRequest request) {
        return null;
    }

    @Override
    public Call<SRDsAndQuestionsResponse> SRDsAndQuestions(@Body SRDsAndQuestionsRequest request) {
        return null;
    }

    @Override
    public Call<String[]> SRFeatures() {
        return null;
    }

    @Override
    public Call<Integer[]> SRStatuses() {
        return null;
    }

    @Override
    public Call<UnifiedCatalogBrowseCategoriesConfig> browseCategoriesConfig() {
        return null;
    }

    /**
     * The query map is ignored, so paging or filter parameters make no difference to the null
     * result.
     */
    @Override
    public Call<List<RestResponse<FeedItem>>> activityStream(@QueryMap Map<String, String> queryParams) {
        return null;
    }

    @Override
    public Call<List<RestResponse<FeedItem>>> activityStreamNotifications() {
        return null;
    }

    /**
     * Adding an item does not affect shoppingCart(), which always rebuilds the same two-item cart
     * from its JSON.
     */
    @Override
    public Call<ShoppingCartWrapperItem> addShoppingCartItem(@Body ShoppingCartSbeItemData item) {
        return null;
    }

    @Override
    public Call<AlterRequestResponse> alterBundleRequest(String itemId, AlterRequest alterRequest) {
        return null;
    }

    @Override
    public Call<AlterRequestResponse> alterRequest(@Path("requestId") String requestId, @Body AlterRequest alterRequest) {
        return null;
    }

    /**
     * alternate() and alternate(AlternateRequest) are overloads of the interface method. Both
     * return null, so which one a caller picks never changes the outcome.
     */
    @Override
    public Call<List<ApprovalDelegationResponse>> alternate() {
        return null;
    }

    @Override
    public Call<ApprovalDelegationResponse> alternate(AlternateRequest alternateRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Appointment>>> appointments(@Body AppointmentsRequest request) {
        return null;
    }

    /**
     * approval has two overloads, one taking a request body and one taking a provider source name
     * and approval id; neither consults its arguments.
     */
    @Override
    public Call<ApprovalResponse> approval(@Body ApprovalRequest request) {
        return null;
    }

    @Override
    public Call<ApprovalData> approval(@Path("providerSourceName") String providerSourceName, @Path("id") String approvalIdValue) {
        return null;
    }

    @Override
    public Call<List<ApprovalDetails>> approvalByRequestId(@Path("providerSourceName") String providerSourceName, @Path("requestId") String requestId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Approver>>> approvers(@Body ApproverRequest approverRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Broadcast>>> broadcasts(@Body BroadcastsRequest brRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<AppointmentCalendar>>> calendars(@Body CalendarsRequest request) {
        return null;
    }

    /**
     * Call<Void> endpoints carry no response body even when served normally. Here the Call itself
     * is null.
     */
    @Override
    public Call<Void> cancelAlternateApprover(String body) {
        return null;
    }

    @Override
    public Call<AppointmentCancelResponse> cancelAppointment(@Body AppointmentCancelRequest cancelRequest) {
        return null;
    }

    @Override
    public Call<ServiceRequestCancelResponse> cancelSBEServiceRequest(@Body SBEServiceRequestCancelRequest cancelRequest) {
        return null;
    }

    @Override
    public Call<ServiceRequestCancelResponse> cancelServiceRequest(@Body ServiceRequestCancelRequest cancelRequest) {
        return null;
    }

    /**
     * The catalogue id is ignored, and no sections are produced for any id.
     */
    @Override
    public Call<CatalogSection[]> catalog(String catalogId) {
        return null;
    }

    @Override
    public Call<CatalogSection> catalogSection(@Path("id") String catalogId, @QueryMap Map<String, String> params) {
        return null;
    }

    @Override
    public Call<CatalogSectionResponse> catalogSectionItems(String catalogId, String sectionId) {
        return null;
    }

    @Override
    public Call<CategoriesAndRelationshipsResponse> categoriesAndRelationships(@Body CategoriesAndRelationshipsRequest request) {
        return null;
    }

    /**
     * Receives the source type plus three ids, all unused. The CatalogSourceType value, including
     * null, has no bearing on the result.
     */
    @Override
    public Call<CatalogSectionItem[]> categoryCatalogItems(CatalogSourceType fromSourceType, String unifiedCatalogId, String nodeId, String sourceCatalogId) {
        return null;
    }

    @Override
    public Call<CategoryInfo> categoryInfo(CatalogSourceType fromSourceType, String unifiedCatalogId, String categoryId) {
        return null;
    }

    @Override
    public Call<ChangeRequest> changeRequest(@Path("id") String requestIdValue) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> checkIn(@Query("type") String type, @Query("user_id") String userId, @Query("element_id") String elementId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> checkOut(@Query("type") String type, @Query("user_id") String userId, @Query("element_id") String elementId) {
        return null;
    }

    @Override
    public Call<CatalogCategory[]> childrenCategory(CatalogSourceType fromSourceType, String unifiedCatalogId, String categoryId, String parentCategoryId) {
        return null;
    }

    /**
     * The request id is not looked up; every id yields null.
     */
    @Override
    public Call<List<RestResponse<Comment>>> comment(@Path("id") String requestId) {
        return null;
    }

    @Override
    public Call<ServiceRequestActivityLog> commentApproval(@Path("providerSourceName") String providerSourceName, @Path("approvalId") String approvalId, @Body ServiceRequestActivityLog activityLog) {
        return null;
    }

    @Override
    public Call<CommentServerWrapper> commentRequest(@Body CommentServerWrapper comment) {
        return null;
    }

    @Override
    public Call<CommentServerWrapper> commentSbeRequest(@Body CommentServerWrapper comment) {
        return null;
    }

    @Override
    public Call<List<RestResponse<ContactInfo>>> contactInfo(@Body ContactInfoRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<ContactInfo>>> contactInfoLockedOut(@Path("locale") String locale, @Body ContactInfoRequest request) {
        return null;
    }

    @Override
    public Call<AppointmentCreateResponse> createAppointment(@Body AppointmentCreateRequest appointmentCreateRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> createGroup(@Body GroupCreateRequest request) {
        return null;
    }

    @Override
    public Call<LocationFloorMapAsset> createLocationFloorMapAsset(@Body LocationFloorMapAsset locationFloorMapAsset) {
        return null;
    }

    @Override
    public Call<CreateOrderResponse> createOrder(@Body CreateOrderRequest createOrderRequest) {
        return null;
    }

    /**
     * Takes the request object as one multipart part and the files as a list of parts. Neither the
     * request nor any file part is read, and an empty or null list behaves the same.
     */
    @Override
    public Call<QuickRequestResponse> createQuickRequest(@Part("request") CreateQuickRequest request, @Part List<MultipartBody.Part> filesToUpload) {
        return null;
    }

    /**
     * Same shape as createQuickRequest: a request part plus file parts, all ignored.
     */
    @Override
    public Call<ServiceRequestResponse> createServiceRequest(@Part("request") CreateServiceRequest request, @Part List<MultipartBody.Part> filesToUpload) {
        return null;
    }

    @Override
    public Call<Void> deleteAttachment(@Path("contentId") String contentId) {
        return null;
    }

    @Override
    public Call<Void> deleteFeedItem(@Query("feed_ids") String feedIds) {
        return null;
    }

    @Override
    public Call<Void> deleteGroup(@Path("id") String id) {
        return null;
    }

    @Override
    public Call<Void> deleteReview(String reviewId) {
        return null;
    }

    /**
     * Deleting the cart leaves the mock unchanged. A later shoppingCart() call still returns the
     * two items parsed from the fixed JSON.
     */
    @Override
    public Call<Void> deleteShoppingCart() {
        return null;
    }

    /**
     * The item id is not checked against the ids in shoppingCart's payload, and no item is
     * removed.
     */
    @Override
    public Call<Void> deleteShoppingCartItem(@Path("id") String itemId) {
        return null;
    }

    @Override
    public Call<Void> dismissNotification(@Body List<String> dismissNotificationIds) {
        return null;
    }

    @Override
    public Call<ResponseBody> downloadActivityLogAttachment(@Path("providerSourceName") String providerSourceName, @Path("logId") String logId, @Path("attachmentId") String attachmentId) {
        return null;
    }

    /**
     * One of two downloadAttachment overloads. This one takes a single filename and the other
     * takes a type, id and key; both return null.
     */
    @Override
    public Call<ResponseBody> downloadAttachment(String filename) {
        return null;
    }

    @Override
    public Call<ResponseBody> downloadAttachment(@Path("type") String type, @Path("id") String id, @Path("key") String key) {
        return null;
    }

    @Override
    public Call<ResponseBody> downloadChangeAttachment(@Path("logId") String logId, @Path("attachmentId") String attachmentId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SRDQuestionChoiceOption>>> dynamicOptions(@Path("providerSourceName") String providerSourceName, @Path("srdId") String srdId, @Path("questionId") String questionId, @QueryMap Map<String, String> params) {
        return null;
    }

    @Override
    public Call<List<RestResponse<ServiceRequestDefinitionActionExecute>>> executeSRDAction(@Path("providerSourceName") String providerSourceName, @Path("srdId") String srdId, @Path("id") String actionId, @Body ExecuteSRDActionRequest request) {
        return null;
    }

    @Override
    public Call<FavoriteResponse> favorite(@Body FavoriteRequest favoriteRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<FeatureSettings>>> featureSettings(@Body FeatureSettingsRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<FeedItem>>> feedItem(@Path("id") String feedID) {
        return null;
    }

    /**
     * The double scale and floor map id are not used, so no scaling or id check happens.
     */
    @Override
    public Call<List<RestResponse<FloorMap>>> floorMap(@Query("scale") double scale, @Query("floor_map_id") String floorMapId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> follow(@Query("follow_type") String type, @Query("following_id") String followingId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> following(@Path("type") String type, @Path("id") String id) {
        return null;
    }

    @Override
    public Call<List<MyStuffAction>> getActionsForItem(String sectionName, String actionId) {
        return null;
    }

    @Override
    public Call<String> getCurrentMode() {
        return null;
    }

    @Override
    public Call<List<MyStuff>> getMyStuff() {
        return null;
    }

    @Override
    public Call<MyStuff> getMyStuffSection(@Path("sectionType") String section, @Path("sectionType") String sectionName) {
        return null;
    }

    @Override
    public Call<Ratings> getRating(String integrationId, String type) {
        return null;
    }

    @Override
    public Call<RequestResponse> getRequestIds(@Query("requestedfor") String userid, @Body RequestNowRequest request) {
        return null;
    }

    @Override
    public Call<Reviews> getReviews(String integrationId, String type) {
        return null;
    }

    @Override
    public Call<ResponseBody> getSbRequestAttachment(String requestId) {
        return null;
    }

    /**
     * The int offset is ignored, so a negative or out-of-range offset behaves like zero.
     */
    @Override
    public Call<SbeProfileTimelineResponse[]> getSbePostTimeline(String integrationId, int offset) {
        return null;
    }

    @Override
    public Call<Count> getSbePostTimelineCount(String integrationId) {
        return null;
    }

    @Override
    public Call<SbeProfile> getSbeProfile(@Path("serviceId") String serviceId, @QueryMap Map<String, String> queryMap) {
        return null;
    }

    /**
     * Shares getSbePostTimeline's shape: an integration id and an int offset, both unused.
     */
    @Override
    public Call<SbeProfileTimelineResponse[]> getSbeRatingTimeline(String integrationId, int offset) {
        return null;
    }

    @Override
    public Call<Count> getSbeReviewTimelineCount(String integrationId) {
        return null;
    }

    @Override
    public Call<SurveyResponse> getSurveyById(@Path("providerSourceName") String surveySource, @Path("id") String surveyID) {
        return null;
    }

    @Override
    public Call<GlobalSearchResponse> globalSearch(@QueryMap Map<String, String> params) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> groupAddMember(@Path("id") String groupId, @Query("users") String usersToAdd) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> groupMembers(@Path("id") String groupId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> groupRemoveMember(@Path("id") String groupId, @Path("user") String userId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<OBOPrivileges>>> hasOBOPrivileges(@Body HasOBOPrivilegesRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<HowTo>>> howTo(@Body HowToRequest request) {
        return null;
    }

    @Override
    public Call<List<SupportSearchResult>> knowledgeSearch(@Body KnowledgeSearchRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Like>>> like(@Path("id") String broadcastId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Like>>> likeAdd(@Path("id") String feedId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Like>>> likeRemove(@Path("id") String feedId) {
        return null;
    }

    @Override
    public Call<LocationsResponse> locations(@Body LocationsRequest locationsRequest) {
        return null;
    }

    /**
     * No credentials in the LoginRequest are inspected, and no LoginResponse is built.
     */
    @Override
    public Call<LoginResponse> login(@Body LoginRequest loginRequest) {
        return null;
    }

    @Override
    public Call<Void> logout() {
        return null;
    }

    @Override
    public Call<LookupResponse> lookUp(@Path("requestId") String requestId, @Path("questionId") String questionId, @Body LookUpRequest lookUpRequest) {
        return null;
    }

    @Override
    public Call<Void> markNotificationAsRead(@Body List<String> markNotificationIds) {
        return null;
    }

    @Override
    public Call<MySbeRequests> mySbeRequestsById(String orderId) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Person>>> person(@Body PersonRequest request) {
        return null;
    }

    /**
     * Returns null for ping as well, so a connectivity check routed through this class gets no
     * Call to run.
     */
    @Override
    public Call<String> ping() {
        return null;
    }

    @Override
    public Call<ActionPostResponse> postActionForItem(String bodyString) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Comment>>> postComment(@Path("id") String feedId, @Body PostCommentRequest postCommentRequest) {
        return null;
    }

    @Override
    public Call<InitiatedSbeRequestResponse> postInitiateSbeRequest(String serviceId) {
        return null;
    }

    @Override
    public Call<Void> postRating(Rating rating) {
        return null;
    }

    @Override
    public Call<JsonContainer> postReview(Review review) {
        return null;
    }

    @Override
    public Call<Void> postSbRequestAttachment(String requestId, List<MultipartBody.Part> filesToUpload) {
        return null;
    }

    @Override
    public Call<FeedItem> postToFeed(@Body PostToFeedRequest request) {
        return null;
    }

    @Override
    public Call<ResponseBody> processActionServerSide(@Path("action") String action, @Path("assetId") String assetId, @Query("actionId") String actionId) {
        return null;
    }

    @Override
    public Call<ResponseBody> processHowToServerSide(@Query("howToId") String howToID) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> profile(@Path("type") String type, @Path("user") String user) {
        return null;
    }

    @Override
    public Call<JsonContainer> putRating(String userId, Rating rating) {
        return null;
    }

    @Override
    public Call<JsonContainer> putReview(String reviewId, Review review) {
        return null;
    }

    @Override
    public Call<QuestionnaireRequestResponse> questionnaire(@Path("requestId") String requestId, @Query("prefillRequestIds") String prefillRequestIds) {
        return null;
    }

    @Override
    public Call<List<RestResponse<RebrandingSettings>>> rebrandingSettings(@Body RebrandingSettingsRequest request) {
        return null;
    }

    /**
     * Behaves like login: the request is ignored and no response is built.
     */
    @Override
    public Call<LoginResponse> relogin(@Body LoginRequest loginRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<LocationFloorMapAsset>>> reportAssetIssue(@Body AssetIssueReportRequest request) {
        return null;
    }

    @Override
    public Call<RequestResponse> request(@Body Request request) {
        return null;
    }

    @Override
    public Call<Void> reserveAsset(@Body ReserveAssetRequest reserveAssetRequest) {
        return null;
    }

    @Override
    public Call<List<ApprovalDetails>> sbApproval(@Path("requestId") String requestId) {
        return null;
    }

    @Override
    public Call<List<SbeProfile>> sbeProfilesById(@Body List<String> integrationIds) {
        return null;
    }

    /**
     * The window bounds are long values and the capacity is an int. None is range-checked here, so
     * an end window before the start window or a negative capacity still yields null.
     */
    @Override
    public Call<List<RestResponse<ReserveAssetInfo>>> searchAssetReservation(@Query("location_id") String locationId, @Query("start_window") long startWindow, @Query("end_window") long endWindow, @Query("with_whiteboard") boolean whiteboardRequired, @Query("with_projector") boolean projectorRequired, @Query("min_capacity") int minCapacity) {
        return null;
    }

    /**
     * Takes an asset id, a date as a long, a day count and a slot period; all are ignored.
     */
    @Override
    public Call<List<RestResponse<Slot>>> searchAssetSchedule(@Query("asset_id") String assetId, @Query("date") long date, @Query("number_of_days") int daysSchedule, @Query("slot_period") int slotPeriod) {
        return null;
    }

    @Override
    public Call<List<SearchAtResponse>> searchAt(@QueryMap Map<String, String> searchAtRequest) {
        return null;
    }

    @Override
    public Call<CatalogSectionItem[]> searchCatalog(String catalogId, String query) {
        return null;
    }

    @Override
    public Call<List<String>> searchHashTags(@Query("tag") String query) {
        return null;
    }

    @Override
    public Call<List<RestResponse<OBOPerson>>> searchOBOPerson(@Body OBOPersonSearchRequest request) {
        return null;
    }

    @Override
    public Call<GcmTokenResponse> sendGcmToken(@Body GcmTokenRequest gcmTokenRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Action>>> serviceActions(@Body ServiceActionsRequest actionsRequest) {
        return null;
    }

    @Override
    public Call<ServiceBrokerRequestResponse> serviceBrokerRequest(@Body SBRRequest sbrRequest) {
        return null;
    }

    @Override
    public Call<SRReopenResponse> serviceRequestReopen(@Path("providerSourceName") String providerSourceName, @Path("id") String requestId, @Body SRReopenRequest request) {
        return null;
    }

    @Override
    public Call<ServiceRequestsResponse> serviceRequests(@Body SRRequest srRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<Service>>> services(@Body ServicesRequest servicesRequest) {
        return null;
    }

    /**
     * No session is tracked by this class, so there is no status to report.
     */
    @Override
    public Call<SessionStatusResponse> sessionStatus() {
        return null;
    }

    @Override
    public Call<Void> shareFeedItem(@Path("id") String broadcastId, @Body ShareFeedItemRequest request) {
        return null;
    }

    /**
     * The plural endpoint returns null even though the singular shoppingCart() has a canned cart.
     * Code that lists carts cannot reuse that data through this method.
     */
    @Override
    public Call<ShoppingCart[]> shoppingCarts() {
        return null;
    }

    @Override
    public Call<List<SlotUsage>> slotUsages(@Body SlotUsageRequest slotRequest) {
        return null;
    }

    @Override
    public Call<SubmitAnswerResponse> submitAnswer(@Path("requestId") String requestId, @Body QuestionAnswer questionAnswer) {
        return null;
    }

    /**
     * Declares the answers as Object, so any value, including null, is accepted and ignored.
     */
    @Override
    public Call<Void> submitQuestionnaire(@Path("serviceId") String serviceId, @Path("requestId") String requestId, @Body Object answers) {
        return null;
    }

    @Override
    public Call<Void> submitShoppingCartDescription(ShoppingCartComment shoppingCartComment) {
        return null;
    }

    @Override
    public Call<SurveyResponse> submitSurvey(@Path("providerSourceName") String surveySource, @Path("id") String surveyID, @Body SurveyRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<FeedItem>>> timeline(@QueryMap Map<String, String> queryparams) {
        return null;
    }

    @Override
    public Call<CatalogCategory[]> topListCategories(String sourceCatalogId) {
        return null;
    }

    @Override
    public Call<FavoriteResponse> unFavorite(@Path("favoriteId") String favoriteId) {
        return null;
    }

    @Override
    public Call<Void> unFollow(@Query("follow_type") String followType, @Query("following_id") String followingId) {
        return null;
    }

    @Override
    public Call<ApprovalDelegationResponse> updateAlternate(AlternateRequest approvalDelegationRequest) {
        return null;
    }

    @Override
    public Call<UpdateApproval> updateApproval(@Body UpdateApprovalRequest updateApprovalRequest) {
        return null;
    }

    @Override
    public Call<List<LocationFloorMapAsset>> updateAsset(@Body UpdateAssetRequest updateAssetRequest) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> updateGroup(@Path("id") String groupId, @Body GroupCreateRequest request) {
        return null;
    }

    @Override
    public Call<Void> updateLocationFloorMapAsset(@Body LocationFloorMapAssetUpdateRequest request) {
        return null;
    }

    @Override
    public Call<List<RestResponse<SocialProfileVO>>> updateProfile(@Query("element_id") String elementId, @Body UpdateProfileRequest profile) {
        return null;
    }

    /**
     * Updating an item does not change the quantities 4 and 1 that shoppingCart() keeps reparsing.
     */
    @Override
    public Call<UpdateCartResponse> updateShoppingCartItem(@Path("id") String itemId, @Body ShoppingCartSbeItemData item) {
        return null;
    }

    @Override
    public Call<Void> updateUserPreferences(@Body UpdateUserPreferencesRequest updateUserPreferencesRequest) {
        return null;
    }

    /**
     * uploadAttachment is overloaded: this version takes a filename path and a raw body, and the
     * next adds a type and id. The RequestBody is not read in either version.
     */
    @Override
    public Call<AttachmentResponse> uploadAttachment(@Path("filename") String filename, @Body RequestBody body) {
        return null;
    }

    @Override
    public Call<Void> uploadAttachment(@Body RequestBody body, @Path("type") String type, @Path("id") String id, @Query("filename") String filename) {
        return null;
    }

    @Override
    public Call<Void> uploadProfileAvatar(@Body RequestBody file) {
        return null;
    }

    /**
     * The circularThumbnail flag and the filename query are both ignored along with the image
     * body.
     */
    @Override
    public Call<Void> uploadProfileImage(@Body RequestBody file, @Path("type") String imageType, @Path("id") String entityId, @Query("filename") String filename, @Query("circularThumbnail") boolean circularThumbnail) {
        return null;
    }

    @Override
    public Call<Void> uploadProfilePhoto(@Body RequestBody file) {
        return null;
    }

    /**
     * All five arguments, from the raw body to the provider source name, are unused.
     */
    @Override
    public Call<Void> uploadServiceRequestAttachment(@Body RequestBody body, @Path("id") String id, @Query("filename") String filename, @Query("notes") String notes, @Query("providerSourceName") String providerSourceName) {
        return null;
    }

    /**
     * Like the rest of the endpoints after requestAnswers, returns null regardless of the
     * preferences request.
     */
    @Override
    public Call<List<RestResponse<UserPreferences>>> userPreferences(@Body UserPreferencesRequest userPreferencesRequest) {
        return null;
    }

}
