/*
 * Declares the server's REST endpoints as a Retrofit interface. A Retrofit instance builds an
 * implementation whose methods each return an unsent Call, and nothing goes over the network until
 * the caller runs execute() or enqueue() on it. Each annotation fixes the HTTP verb and a path
 * relative to the configured base URL, and @Path, @Query, @QueryMap, @Body and @Part parameters
 * fill in the rest of the request from the method's arguments. Many methods share the generic
 * "dwp/rest/search" and "dwp/rest/update" paths, so only the body type tells those requests apart,
 * and the declared return type decides how the converter parses each reply.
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

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit interface containing the REST API methods
 *
 */
public interface RestApiService {
    /**
     * relogin and login share one path, request type and response type and differ only in verb
     * (PUT here, POST below), so changing either annotation makes the two calls identical on the
     * wire.
     */
    @PUT("dwp/rest/users/sessions/login")
    Call<LoginResponse> relogin(@Body LoginRequest request);

    /**
     * Call<Void> makes Retrofit discard any response body, so callers can judge the outcome only
     * from the response status.
     */
    @DELETE("dwp/rest/users/sessions/logout")
    Call<Void> logout();

    @POST("dwp/rest/users/sessions/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * The device token travels in the JSON body built from GcmTokenRequest, not in the URL.
     */
    @POST("dwp/restapi/users/devicetoken")
    Call<GcmTokenResponse> sendGcmToken(@Body GcmTokenRequest request);

    /**
     * The three cancel methods all POST to the shared update path, so the body type is the only
     * thing that separates them on the wire. The two service-request variants also share
     * ServiceRequestCancelResponse for parsing the reply.
     */
    @POST("dwp/rest/update")
    Call<AppointmentCancelResponse> cancelAppointment(@Body AppointmentCancelRequest request);

    @POST("dwp/rest/update")
    Call<ServiceRequestCancelResponse> cancelServiceRequest(@Body ServiceRequestCancelRequest request);

    @POST("dwp/rest/update")
    Call<ServiceRequestCancelResponse> cancelSBEServiceRequest(@Body SBEServiceRequestCancelRequest request);

    /**
     * The shared search path answers in different shapes depending on the request. Each method's
     * generic return type must therefore match what its body asks for: here the reply is parsed as
     * a bare JSON array of SlotUsage.
     */
    @POST("dwp/rest/search")
    Call<List<SlotUsage>> slotUsages(@Body SlotUsageRequest request);

    /**
     * Unlike the list-returning searches, this one and serviceRequests parse the reply as a single
     * response object.
     */
    @POST("dwp/rest/search")
    Call<ServiceBrokerRequestResponse> serviceBrokerRequest(@Body SBRRequest request);

    @POST("dwp/rest/search")
    Call<ServiceRequestsResponse> serviceRequests(@Body SRRequest request);

    /**
     * Each element of the reply is parsed as a RestResponse wrapper around an Appointment, not as
     * a bare Appointment, so callers unwrap one level per item.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<Appointment>>> appointments(@Body AppointmentsRequest request);

    /**
     * Creation has its own path, while cancelling an appointment goes through the generic update
     * endpoint above.
     */
    @POST("dwp/rest/Appointment/create")
    Call<AppointmentCreateResponse> createAppointment(@Body AppointmentCreateRequest request);

    @POST("dwp/rest/search")
    Call<LocationsResponse> locations(@Body LocationsRequest request);

    /**
     * Same request body as contactInfoLockedOut, which posts to a locale-specific path instead of
     * the generic search.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<ContactInfo>>> contactInfo(@Body ContactInfoRequest request);

    /**
     * approval is overloaded. This version searches through the shared endpoint with an
     * ApprovalRequest body; the two-string version below fetches one approval's activity stream by
     * path.
     */
    @POST("dwp/rest/search")
    Call<ApprovalResponse> approval(@Body ApprovalRequest request);

    @GET("dwp/rest/v2/approvals/activity_stream/by_id/{providerSourceName}/{id}")
    Call<ApprovalData> approval(@Path("providerSourceName") String providerSourceName, @Path("id") String id);


    /**
     * The reply is parsed as a JSON array of strings; the sibling SRStatuses parses its statuses
     * as Integer[] instead.
     */
    @GET("dwp/rest/v2/approvals/supported_statuses")
    Call<String[]> AprovalStatuses();

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than below the
     * base URL's own path. alterBundleRequest sends the same AlterRequest body the same way, keyed
     * by a bundle request id.
     */
    @PATCH("/dwp/rest/v2/sbe/services/requests/{requestId}")
    Call<AlterRequestResponse>  alterRequest(@Path("requestId") String requestId, @Body AlterRequest alterRequest);

    @PATCH("/dwp/rest/v2/sbe/bundles/requests/{bundleRequestId}")
    Call<AlterRequestResponse>  alterBundleRequest(@Path("bundleRequestId") String bundleRequestId,@Body AlterRequest alterRequest);

    /**
     * The alternate-approver resource uses one path for all verbs: POST here creates with a body,
     * GET alternate() lists, PUT updateAlternate changes, and cancelAlternateApprover deletes by
     * id.
     */
    @POST("dwp/rest/v2/approvals/alternate")
    Call<ApprovalDelegationResponse> alternate(@Body AlternateRequest request);

    /**
     * The same wrapper type is sent and parsed back. commentSbeRequest does the same against the
     * sbe comments path.
     */
    @POST("dwp/rest/ServiceRequestActivityLog/create")
    Call<CommentServerWrapper> commentRequest(@Body CommentServerWrapper comment);

    @DELETE("dwp/rest/v2/approvals/alternate/{id}")
    Call<Void> cancelAlternateApprover(@Path("id") String id);

    @GET("dwp/rest/{action}/{assetId}/do")
    Call<ResponseBody> processActionServerSide(@Path("action") String action, @Path("assetId") String assetId, @Query("actionId") String itemId);

    /**
     * The search criteria go in the JSON body and the hits come back as a bare list of
     * SupportSearchResult.
     */
    @POST("dwp/rest/knowledgesearch/full")
    Call<List<SupportSearchResult>> knowledgeSearch(@Body KnowledgeSearchRequest knowledgeSearchRequest);

    /**
     * Call<String> relies on a converter registered on the Retrofit instance that can turn the
     * reply into a String; the same holds for getCurrentMode.
     */
    @GET("dwp/rest/serverstates")
    Call<String> ping();

    @GET("dwp/rest/settings/runMode")
    Call<String> getCurrentMode();

    /**
     * As with the other search methods, the element type in the RestResponse list must match what
     * the PersonRequest body selects, or parsing fails or yields empty fields.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<Person>>> person(@Body PersonRequest request);

    @POST("dwp/rest/search")
    Call<List<RestResponse<FeatureSettings>>> featureSettings(@Body FeatureSettingsRequest featureSettingsRequest);

    @POST("dwp/rest/search")
    Call<List<RestResponse<Broadcast>>> broadcasts(@Body BroadcastsRequest request);

    @POST("dwp/rest/search")
    Call<List<RestResponse<Approver>>> approvers(@Body ApproverRequest approverRequest);

    @POST("dwp/rest/search")
    Call<List<RestResponse<UserPreferences>>> userPreferences(@Body UserPreferencesRequest userPreferencesRequest);

    /**
     * Services and calendars below follow the same wrapped-list pattern; only the request type
     * changes what is searched.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<Service>>> services(@Body ServicesRequest request);

    @POST("dwp/rest/search")
    Call<List<RestResponse<AppointmentCalendar>>> calendars(@Body CalendarsRequest appointmentCalendarRequest);

    /**
     * feed_ids is one string, so deleting several items needs their ids combined into this single
     * value by the caller.
     */
    @DELETE("dwp/rest/v2/timeline/tenant")
    Call<Void> deleteFeedItem(@Query("feed_ids") String feedItemIds);

    /**
     * This search and categoriesAndRelationships parse the reply into one response object rather
     * than a wrapped list.
     */
    @POST("dwp/rest/search")
    Call<SRDsAndQuestionsResponse> SRDsAndQuestions(@Body SRDsAndQuestionsRequest srdsQuestionsRequest);

    @POST("dwp/rest/search")
    Call<List<RestResponse<HowTo>>> howTo(@Body HowToRequest request);

    @POST("dwp/rest/search")
    Call<CategoriesAndRelationshipsResponse> categoriesAndRelationships(@Body CategoriesAndRelationshipsRequest request);

    /**
     * Three path segments identify the provider, the definition and the action; the actionId
     * argument fills the {id} segment, and the body carries the action's input.
     */
    @POST("dwp/rest/v2/service_request_definition/{providerSourceName}/{srdId}/action/{id}")
    Call<List<RestResponse<ServiceRequestDefinitionActionExecute>>> executeSRDAction(@Path("providerSourceName") String providerSourceName, @Path("srdId") String srdId, @Path("id") String actionId, @Body ExecuteSRDActionRequest executeSRDActionRequest);

    /**
     * Each map entry becomes one query parameter and an empty map adds none. Retrofit throws
     * IllegalArgumentException if the map itself or any key or value is null.
     */
    @GET("dwp/rest/v2/service_request_definition/{providerSourceName}/{srdId}/query_menu/{questionId}")
    Call<List<RestResponse<SRDQuestionChoiceOption>>> dynamicOptions(@Path("providerSourceName") String providerSourceName, @Path("srdId") String srdId, @Path("questionId") String questionId, @QueryMap Map<String, String> queryParams);

    @POST("dwp/rest/search")
    Call<List<RestResponse<Action>>> serviceActions(@Body ServiceActionsRequest request);

    /**
     * Fetches one section by type and id; getMyStuff returns the full list of sections from the
     * parent path.
     */
    @GET("dwp/rest/my_stuff/sections/{sectionType}/{sectionId}")
    Call<MyStuff> getMyStuffSection(@Path("sectionType") String sectionType, @Path("sectionId") String sectionId);

    @GET("dwp/rest/v2/attachment/content/{type}/{id}/{key}")
    Call<ResponseBody> downloadAttachment(@Path("type") String parentType, @Path("id") String parentId, @Path("key") String attachmentKey);

    /**
     * The same kind of unbuffered raw download as the attachment call above, addressed by
     * provider, activity-log id and attachment id.
     */
    @GET("dwp/rest/v2/service_request/activity_log/{providerSourceName}/{logId}/file/{attachmentId}")
    Call<ResponseBody> downloadActivityLogAttachment(@Path("providerSourceName") String providerSourceName, @Path("logId") String logId, @Path("attachmentId") String attachmentId);

    @GET
    @Streaming
    Call<ResponseBody> downloadAttachment(@Url String url);

    /**
     * The locale becomes a path segment, e.g. "en_US" gives "contactInfo/search/en_US"; the body
     * has the same type as the generic contactInfo search.
     */
    @POST("dwp/rest/contactInfo/search/{locale}")
    Call<List<RestResponse<ContactInfo>>> contactInfoLockedOut(@Path("locale") String locale, @Body ContactInfoRequest request);

    /**
     * The raw body is returned unparsed for the caller to interpret and close.
     */
    @GET("dwp/rest/HowToServerUrl")
    Call<ResponseBody> processHowToServerSide(@Query("howToId") String howToId);

    @POST
    Call<ActionPostResponse> postActionForItem(@Url String url);

    /**
     * Lists the actions for one item, addressed by source type and item id.
     */
    @GET("dwp/rest/my_stuff/items/{sourceType}/{itemId}/actions")
    Call<List<MyStuffAction>> getActionsForItem(@Path("sourceType") String sourceType, @Path("itemId") String itemId);

    /**
     * The RequestBody is sent as-is, without a converter, so its media type becomes the request's
     * content type. The file name, notes and provider go as query parameters, and any of them that
     * is null is left off.
     */
    @POST("dwp/rest/ServiceRequestActivityLog/{id}/putfile/raw")
    Call<Void> uploadServiceRequestAttachment(@Body RequestBody content, @Path("id") String id, @Query("filename") String fileName, @Query("notes") String notes, @Query("providerSourceName") String providerSourceName);

    /**
     * The "request" part is serialized by the converter under that part name. Each
     * MultipartBody.Part in the list is added unchanged with whatever name and file name it was
     * built with, and an empty list sends only the request part.
     */
    @Multipart
    @POST("dwp/rest/v2/service_request/create")
    Call<ServiceRequestResponse> createServiceRequest(@Part("request") CreateServiceRequest serviceRequest, @Part List<MultipartBody.Part> attachments);

    /**
     * Removes content by id under the same sbe/content path that the two-argument uploadAttachment
     * posts to.
     */
    @DELETE("dwp/rest/v2/sbe/content/{contentId}")
    Call<Void> deleteAttachment(@Path("contentId") String contentId);

    /**
     * follow and unFollow use the same path and query names and differ only in verb; only follow
     * declares a parsed reply.
     */
    @POST("dwp/rest/v2/following")
    Call<List<RestResponse<SocialProfileVO>>> follow(@Query("follow_type") String followType, @Query("following_id") String followingId);

    @DELETE("dwp/rest/v2/following")
    Call<Void> unFollow(@Query("follow_type") String followType, @Query("following_id") String followingId);

    /**
     * type and user fill the two path segments; following appends "/following" to the same profile
     * address.
     */
    @GET("dwp/rest/v2/profile/{type}/{user}")
    Call<List<RestResponse<SocialProfileVO>>> profile( @Path("type") String type, @Path("user") String userId);

    @GET("dwp/rest/v2/profile/{type}/{id}/following")
    Call<List<RestResponse<SocialProfileVO>>> following( @Path("type") String type, @Path("id") String elementId);

    /**
     * Every map entry becomes a query parameter, so paging and filtering are decided entirely by
     * the caller's map.
     */
    @GET("dwp/rest/v2/timeline")
    Call<List<RestResponse<FeedItem>>>  timeline(@QueryMap Map<String, String> queries);

    /**
     * The ids are serialized by the converter as the JSON body; dismissNotification sends the same
     * shape to a different path.
     */
    @POST("dwp/rest/in_app_notifications/read")
    Call<Void>  markNotificationAsRead(@Body List<String> ids);

    @POST("dwp/rest/in_app_notifications/dismiss")
    Call<Void>  dismissNotification(@Body List<String> ids);

    /**
     * The leading slash resolves this path from the host root. Like lookups, adds and removes
     * share one activity path: GET lists, POST (likeAdd) adds and DELETE (likeRemove) removes, and
     * all three are declared to return a list of Like.
     */
    @GET("/dwp/rest/v2/activity/{id}/like")
    Call<List<RestResponse<Like>>> like(@Path("id") String elementId);

    @POST("dwp/rest/v2/activity/{id}/like")
    Call<List<RestResponse<Like>>> likeAdd(@Path("id") String elementId);

    /**
     * Also resolved from the host root. postComment reaches the same activity path without the
     * slash, POSTing a PostCommentRequest body.
     */
    @GET("/dwp/rest/v2/activity/{id}/comment")
    Call<List<RestResponse<Comment>>> comment(@Path("id") String elementId);

    @POST("dwp/rest/v2/activity/{id}/comment")
    Call<List<RestResponse<Comment>>> postComment(@Path("id") String elementId, @Body PostCommentRequest request);

    @DELETE("dwp/rest/v2/activity/{id}/like")
    Call<List<RestResponse<Like>>> likeRemove(@Path("id") String elementId);

    /**
     * The target profile is chosen by the element_id query parameter, not by a path segment.
     */
    @PUT("dwp/rest/v2/profile")
    Call<List<RestResponse<SocialProfileVO>>>  updateProfile(@Query("element_id") String elementId, @Body UpdateProfileRequest request);

    @GET("dwp/rest/v2/profile/search")
    Call<List<SearchAtResponse>>  searchAt(@QueryMap Map<String, String> queries);

    /**
     * checkIn and checkOut take the same three query parameters and differ only in verb.
     */
    @POST("dwp/rest/v2/checkin")
    Call<List<RestResponse<SocialProfileVO>>>  checkIn(@Query("type") String type, @Query("user_id") String userId, @Query("element_id") String elementId);

    @DELETE("dwp/rest/v2/checkin")
    Call<List<RestResponse<SocialProfileVO>>>  checkOut(@Query("type") String type, @Query("user_id") String userId, @Query("element_id") String elementId);

    /**
     * The partial tag goes in the query and matches come back as a bare list of strings.
     */
    @GET("dwp/rest/v2/tag/search")
    Call<List<String>> searchHashTags(@Query("tag") String tag);

    @GET("dwp/rest/v2/activity/{id}")
    Call<List<RestResponse<FeedItem>>>  feedItem(@Path("id") String elementId);

    /**
     * The raw image body is sent without conversion, so its media type must be set on the
     * RequestBody; uploadProfileAvatar does the same against the thumbnail path.
     */
    @PUT("dwp/rest/v2/profile/image")
    Call<Void> uploadProfilePhoto(@Body RequestBody content);

    /**
     * Like timeline, all filtering comes from the caller's map; the notifications variant takes no
     * parameters.
     */
    @GET("dwp/rest/v2/activity_stream")
    Call<List<RestResponse<FeedItem>>> activityStream(@QueryMap Map<String, String> queries);

    @GET("dwp/rest/v2/activity_stream/notifications")
    Call<List<RestResponse<FeedItem>>> activityStreamNotifications();

    @PUT("dwp/rest/v2/profile/thumbnail")
    Call<Void>  uploadProfileAvatar(@Body RequestBody content);

    /**
     * createGroup POSTs and updateGroup PUTs the same GroupCreateRequest body; update and delete
     * address the group by id in the path.
     */
    @POST("dwp/rest/v2/profile/group")
    Call<List<RestResponse<SocialProfileVO>>> createGroup(@Body GroupCreateRequest request);

    @PUT("dwp/rest/v2/profile/group/{id}")
    Call<List<RestResponse<SocialProfileVO>>> updateGroup(@Path("id") String elementId, @Body GroupCreateRequest request);

    @DELETE("dwp/rest/v2/profile/group/{id}")
    Call<Void> deleteGroup(@Path("id") String elementId);

    /**
     * Retrofit appends scale and floor_map_id after the fixed fields list, converting the double
     * with toString(), e.g. 0.5 gives "scale=0.5".
     */
    @GET("dwp/rest/v2/image_tile?fields=floorMapId,scale,column,row,tile,id,width,height")
    Call<List<RestResponse<FloorMap>>> floorMap( @Query("scale") double scale, @Query("floor_map_id") String floorMapId);

    /**
     * uploadAttachment is overloaded. This form PUTs a raw body under a parent type and id with a
     * file name query; the other form POSTs to sbe/content.
     */
    @PUT("dwp/rest/v2/attachment/{type}/{id}")
    Call<Void> uploadAttachment(@Body RequestBody file, @Path("type") String parentType, @Path("id") String parentId, @Query("filename") String fileName);

    /**
     * The boolean is sent as the text "true" or "false" in the circularThumbnail query parameter.
     */
    @PUT("dwp/rest/v2/attachment/{type}/{id}/profileImage")
    Call<Void> uploadProfileImage(@Body RequestBody file, @Path("type") String parentType, @Path("id") String parentId, @Query("filename") String fileName, @Query("circularThumbnail") boolean circularThumbnail);

    @PUT("dwp/rest/v2/activity/{id}/share")
    Call<Void> shareFeedItem(@Path("id") String activityId, @Body ShareFeedItemRequest body);

    /**
     * Membership calls address the group by id: adding sends one users query value, and removing
     * puts the user in the path.
     */
    @GET("dwp/rest/v2/profile/group/{id}/members")
    Call<List<RestResponse<SocialProfileVO>>> groupMembers(@Path("id") String elementId);

    @PUT("dwp/rest/v2/profile/group/{id}/addmember")
    Call<List<RestResponse<SocialProfileVO>>> groupAddMember(@Path("id") String elementId, @Query("users") String userId);

    @DELETE("dwp/rest/v2/profile/group/{id}/remove/{user}")
    Call<List<RestResponse<SocialProfileVO>>> groupRemoveMember(@Path("id") String elementId, @Path("user") String userId);

    /**
     * unFavorite later removes the favorite by id through DELETE on a sub-path of this address.
     */
    @POST("dwp/rest/v2/unified_catalog/favorite")
    Call<FavoriteResponse> favorite(@Body FavoriteRequest request);

    /**
     * SRFeatures and SRStatuses below are plain GETs that return bare arrays of names and numeric
     * codes.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<SRDSettings>>> SRDSettings(@Body SRDSettingsRequest request);

    @GET("dwp/rest/v2/service_request/supported_features")
    Call<String[]> SRFeatures();

    @GET("dwp/rest/v2/service_request/supported_statuses")
    Call<Integer[]> SRStatuses();

    /**
     * Cart calls all target the "default" cart. Items are added by POST here, changed by PUT and
     * removed by DELETE on items/{id}, and deleteShoppingCart clears the cart itself.
     */
    @POST("dwp/rest/v2/carts/default/items")
    Call<ShoppingCartWrapperItem> addShoppingCartItem(@Body ShoppingCartSbeItemData itemData);

    @GET("dwp/rest/v2/approvals/alternate")
    Call<List<ApprovalDelegationResponse>> alternate();

    /**
     * Looks up approvals by provider and request id; sbApproval does the same for sbe requests
     * with only a request id.
     */
    @GET("dwp/rest/v2/service_request/{providerSourceName}/{requestId}/approval")
    Call<List<ApprovalDetails>> approvalByRequestId(@Path("providerSourceName") String providerSourceName, @Path("requestId") String requestId);

    @GET("dwp/rest/v2/unified_catalog/category/config")
    Call<UnifiedCatalogBrowseCategoriesConfig> browseCategoriesConfig();

    /**
     * The fixed query string repeats includeType, so all eight listed types are sent; Retrofit
     * appends requestedfor after them and omits it when null.
     */
    @GET("dwp/rest/v2/unified_catalog/section?supportAIF=false&platformType=ANDROID&itemsPerSection=8&includeType=SRM&includeType=QUICK_LINK&includeType=HOW_TO&includeType=SBE&includeType=COMBO&includeType=HRCM_SRD&includeType=HRCM_KA&includeType=RKM")
    Call<CatalogSection[]> catalog(@Query("requestedfor") String requestedFor);

    /**
     * The leading slash resolves this path from the host root, and the caller's map supplies every
     * query parameter.
     */
    @GET("/dwp/rest/v2/unified_catalog/section/{id}")
    Call<CatalogSection> catalogSection(@Path("id") String sectionId, @QueryMap Map<String, String> queries);

    /**
     * The path {sectionId} and the id query parameter come from separate arguments. The fixed type
     * list omits HRCM_KA, which catalog includes.
     */
    @GET("dwp/rest/v2/unified_catalog/section/{sectionId}?platformType=ANDROID&itemsPerSection=8&supportAIF=false&includeType=SRM&includeType=QUICK_LINK&includeType=HOW_TO&includeType=SBE&includeType=COMBO&includeType=HRCM_SRD&includeType=RKM")
    Call<CatalogSectionResponse> catalogSectionItems(@Path("sectionId") String sectionId, @Query("id") String id);

    /**
     * The enum fills the path through Retrofit's string conversion, which by default is the
     * value's toString(); the fixed supportAIF=false comes before the two appended query
     * parameters.
     */
    @GET("dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{categoryId}/items?supportAIF=false")
    Call<CatalogSectionItem[]> categoryCatalogItems(@Path("sourceType") CatalogSourceType sourceType, @Path("categoryId") String categoryId, @Query("providerSourceName") String providerSourceName, @Query("id") String id);

    /**
     * Same addressing as categoryCatalogItems, but returns one CategoryInfo and takes no id query.
     */
    @GET("dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{categoryId}/info")
    Call<CategoryInfo> categoryInfo(@Path("sourceType") CatalogSourceType sourceType, @Path("categoryId") String categoryId, @Query("providerSourceName") String providerSourceName);

    /**
     * Fetches one change by id; downloadChangeAttachment reads its activity-log files as raw
     * bodies.
     */
    @GET("dwp/rest/v2/change/{id}")
    Call<ChangeRequest> changeRequest(@Path("id") String id);

    /**
     * The categoryId argument fills the {id} path segment, while the separate id argument becomes
     * the id query parameter; the two are never linked by this code.
     */
    @GET("dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{id}?includeType=SRM&includeType=QUICK_LINK&includeType=HOW_TO&includeType=SBE&includeType=COMBO&includeType=HRCM_SRD&includeType=HRCM_KA&includeType=RKM")
    Call<CatalogCategory[]> childrenCategory(@Path("sourceType") CatalogSourceType sourceType, @Path("id") String categoryId, @Query("providerSourceName") String providerSourceName, @Query("id") String id);

    /**
     * The same ServiceRequestActivityLog type is sent as the body and parsed from the reply.
     */
    @POST("dwp/rest/v2/approvals/{providerSourceName}/{approvalId}/activity_log")
    Call<ServiceRequestActivityLog> commentApproval(@Path("providerSourceName") String providerSourceName, @Path("approvalId") String approvalId, @Body ServiceRequestActivityLog activityLog);

    @POST("dwp/rest/v2/sbe/services/requests/comments")
    Call<CommentServerWrapper> commentSbeRequest(@Body CommentServerWrapper comment);

    /**
     * Creation has its own path, while updateLocationFloorMapAsset changes assets through the
     * generic update endpoint.
     */
    @POST("dwp/rest/LocationFloorMapAsset/create")
    Call<LocationFloorMapAsset> createLocationFloorMapAsset(@Body LocationFloorMapAsset asset);

    /**
     * The order is built from the body alone; the path carries no ids.
     */
    @POST("dwp/rest/v2/sbe/orders")
    Call<CreateOrderResponse> createOrder(@Body CreateOrderRequest request);

    /**
     * Same multipart layout as createServiceRequest: a converter-serialized "request" part plus
     * the prebuilt attachment parts.
     */
    @Multipart
    @POST("dwp/rest/v2/quick_request")
    Call<QuickRequestResponse> createQuickRequest(@Part("request") CreateQuickRequest request, @Part List<MultipartBody.Part> attachments);

    /**
     * Reviews: postReview creates, putReview replaces by id and this call deletes by id.
     */
    @DELETE("dwp/rest/v2/sbe/reviews/{reviewId}")
    Call<Void> deleteReview(@Path("reviewId") String reviewId);

    @DELETE("dwp/rest/v2/carts/default")
    Call<Void> deleteShoppingCart();

    @DELETE("dwp/rest/v2/carts/default/items/{id}")
    Call<Void> deleteShoppingCartItem(@Path("id") String itemId);

    @GET("dwp/rest/v2/change/activity_log/{logId}/file/{attachmentId}")
    Call<ResponseBody> downloadChangeAttachment(@Path("logId") String logId, @Path("attachmentId") String attachmentId);

    @GET("dwp/rest/my_stuff/sections")
    Call<List<MyStuff>> getMyStuff();

    /**
     * Ratings and reviews are both looked up by service id and user id query parameters; a null
     * value leaves that parameter off.
     */
    @GET("dwp/rest/v2/sbe/ratings")
    Call<Ratings> getRating(@Query("serviceId") String serviceId, @Query("userId") String userId);

    /**
     * Leading slash resolves from the host root. It reaches the same requests path as request()
     * but with a RequestNowRequest body and a requestedfor query parameter.
     */
    @POST("/dwp/rest/v2/sbe/services/requests")
    Call<RequestResponse> getRequestIds(@Query("requestedfor") String requestedFor, @Body RequestNowRequest request);

    @GET("dwp/rest/v2/sbe/reviews")
    Call<Reviews> getReviews(@Query("serviceId") String serviceId, @Query("userId") String userId);

    /**
     * The attachment body is returned raw and must be closed by the reader.
     */
    @GET("dwp/rest/v2/sbe/services/attachments/{attachmentId}/content")
    Call<ResponseBody> getSbRequestAttachment(@Path("attachmentId") String attachmentId);

    /**
     * The fixed query fixes sort order and type; element_id and top are appended, with top sent as
     * a decimal integer.
     */
    @GET("dwp/rest/v2/timeline?sort=-modifiedDate&type=sbe_service")
    Call<SbeProfileTimelineResponse[]> getSbePostTimeline(@Query("element_id") String elementId, @Query("top") int top);

    /**
     * Counts posts for the same type filter as getSbePostTimeline so the two stay in step.
     */
    @GET("dwp/rest/v2/timeline/count?type=sbe_service")
    Call<Count> getSbePostTimelineCount(@Query("element_id") String elementId);

    /**
     * The service id picks the profile, and the caller's map adds any query parameters.
     */
    @GET("dwp/rest/v2/sbe/services/{serviceId}")
    Call<SbeProfile> getSbeProfile(@Path("serviceId") String serviceId, @QueryMap Map<String, String> queries);

    /**
     * The rating timeline and its count both fix type and filter_types to sbe_review.
     */
    @GET("dwp/rest/v2/timeline?filter_types=sbe_review&sort=-modifiedDate&type=sbe_review")
    Call<SbeProfileTimelineResponse[]> getSbeRatingTimeline(@Query("element_id") String elementId, @Query("top") int top);

    @GET("dwp/rest/v2/timeline/count?type=sbe_review&filter_types=sbe_review")
    Call<Count> getSbeReviewTimelineCount(@Query("element_id") String elementId);

    /**
     * submitSurvey POSTs answers to this address plus "/complete", and its path starts at the host
     * root.
     */
    @GET("dwp/rest/survey/{providerSourceName}/{id}")
    Call<SurveyResponse> getSurveyById(@Path("providerSourceName") String providerSourceName, @Path("id") String id);

    /**
     * Every search parameter comes from the caller's map.
     */
    @GET("dwp/rest/v2/global_search")
    Call<GlobalSearchResponse> globalSearch(@QueryMap Map<String, String> queries);

    /**
     * Both OBO searches go through the shared search endpoint, differing only in request and
     * element types.
     */
    @POST("dwp/rest/search")
    Call<List<RestResponse<OBOPrivileges>>> hasOBOPrivileges(@Body HasOBOPrivilegesRequest request);

    /**
     * The request and question ids pick the lookup, and the body carries its input.
     */
    @POST("dwp/rest/v2/sbe/services/requests/{requestId}/questions/{questionId}/lookup")
    Call<LookupResponse> lookUp(@Path("requestId") String requestId, @Path("questionId") String questionId, @Body LookUpRequest request);

    @GET("dwp/rest/v2/sbe/services/{serviceId}/myrequests")
    Call<MySbeRequests> mySbeRequestsById(@Path("serviceId") String serviceId);

    @POST("dwp/rest/v2/sbe/services/{requestId}/requests")
    Call<InitiatedSbeRequestResponse> postInitiateSbeRequest(@Path("requestId") String requestId);

    /**
     * postRating discards the reply, while putRating parses it into a JsonContainer.
     */
    @POST("dwp/rest/v2/sbe/ratings")
    Call<Void> postRating(@Body Rating rating);

    @POST("dwp/rest/v2/sbe/reviews")
    Call<JsonContainer> postReview(@Body Review review);

    /**
     * Only the prebuilt attachment parts are sent, with no converter-serialized part.
     */
    @Multipart
    @POST("dwp/rest/v2/sbe/services/requests/{requestId}/attachments")
    Call<Void> postSbRequestAttachment(@Path("requestId") String requestId, @Part List<MultipartBody.Part> attachments);

    /**
     * The leading slash resolves this path from the host root.
     */
    @POST("/dwp/rest/v2/activity")
    Call<FeedItem> postToFeed(@Body PostToFeedRequest request);

    @PUT("dwp/rest/v2/sbe/ratings/{id}")
    Call<JsonContainer> putRating(@Path("id") String ratingId, @Body Rating rating);

    @PUT("dwp/rest/v2/sbe/reviews/{id}")
    Call<JsonContainer> putReview(@Path("id") String reviewId, @Body Review review);

    /**
     * prefillRequestIds is one string and is left off the URL when null.
     */
    @GET("dwp/rest/v2/sbe/services/requests/{requestId}/questionnaire")
    Call<QuestionnaireRequestResponse> questionnaire(@Path("requestId") String requestId, @Query("prefillRequestIds") String prefillRequestIds);

    @POST("dwp/rest/search")
    Call<List<RestResponse<RebrandingSettings>>> rebrandingSettings(@Body RebrandingSettingsRequest request);

    /**
     * The issue report is posted in the body; matching assets come back as a wrapped list.
     */
    @POST("dwp/rest/v2/asset_issue")
    Call<List<RestResponse<LocationFloorMapAsset>>> reportAssetIssue(@Body AssetIssueReportRequest request);

    /**
     * The same path that getRequestIds posts to, but with a Request body and no query parameters.
     */
    @POST("dwp/rest/v2/sbe/services/requests")
    Call<RequestResponse> request(@Body Request request);

    @GET("dwp/rest/v2/sbe/services/requests/{id}/answers")
    Call<List<SBERequestAnswer>> requestAnswers(@Path("id") String requestId);

    /**
     * reserveAsset posts the booking. The two searches below pass times as long values and filters
     * as query parameters, all converted with toString().
     */
    @POST("dwp/rest/v2/calendar/conference/reservation")
    Call<Void> reserveAsset(@Body ReserveAssetRequest request);

    @GET("dwp/rest/v2/sbe/services/requests/{requestId}/approval")
    Call<List<ApprovalDetails>> sbApproval(@Path("requestId") String requestId);

    @POST("dwp/rest/v2/sbe/services")
    Call<List<SbeProfile>> sbeProfilesById(@Body List<String> serviceIds);

    @GET("dwp/rest/v2/calendar/conference/search")
    Call<List<RestResponse<ReserveAssetInfo>>> searchAssetReservation(@Query("location_id") String locationId, @Query("start_window") long startWindow, @Query("end_window") long endWindow, @Query("with_whiteboard") boolean withWhiteboard, @Query("with_projector") boolean withProjector, @Query("min_capacity") int minCapacity);

    /**
     * The asset id, start date, number of days and slot period are all sent as query parameters;
     * the schedule comes back as a wrapped list of Slot.
     */
    @GET("dwp/rest/v2/calendar/conference/schedule")
    Call<List<RestResponse<Slot>>> searchAssetSchedule(@Query("asset_id") String assetId, @Query("date") long date, @Query("number_of_days") int numberOfDays, @Query("slot_period") int slotPeriod);

    @GET("dwp/rest/v2/unified_catalog/item/search?&platformType=ANDROID&itemsPerSection=8&includeType=SRM&includeType=QUICK_LINK&includeType=HOW_TO&includeType=SBE&includeType=COMBO&includeType=HRCM_SRD")
    Call<CatalogSectionItem[]> searchCatalog(@Query("searchText") String searchText, @Query("id") String id);

    @POST("dwp/rest/search")
    Call<List<RestResponse<OBOPerson>>> searchOBOPerson(@Body OBOPersonSearchRequest request);

    /**
     * The provider and request id go in the path, and the SRReopenRequest body carries the reopen
     * details.
     */
    @POST("dwp/rest/v2/service_request/{providerSourceName}/{id}/reopen")
    Call<SRReopenResponse> serviceRequestReopen(@Path("providerSourceName") String providerSourceName, @Path("id") String requestId, @Body SRReopenRequest request);

    /**
     * Status is read with a plain GET and no parameters.
     */
    @GET("dwp/rest/sessionstatus")
    Call<SessionStatusResponse> sessionStatus();

    @GET("dwp/rest/v2/carts/default")
    Call<ShoppingCart> shoppingCart();

    /**
     * Returns every cart as an array, while shoppingCart reads only the default one.
     */
    @GET("dwp/rest/v2/carts")
    Call<ShoppingCart[]> shoppingCarts();

    /**
     * Posts one answer for a service; submitQuestionnaire then posts a submission for a specific
     * request.
     */
    @POST("dwp/rest/v2/sbe/services/{serviceId}/questionnaire/answers")
    Call<SubmitAnswerResponse> submitAnswer(@Path("serviceId") String serviceId, @Body QuestionAnswer answer);

    /**
     * The body is declared as Object, so its JSON shape depends entirely on the runtime type the
     * caller passes to the converter.
     */
    @POST("dwp/rest/v2/sbe/services/{serviceId}/requests/{requestId}/submissions")
    Call<Void> submitQuestionnaire(@Path("serviceId") String serviceId, @Path("requestId") String requestId, @Body Object body);

    /**
     * PATCH on the default cart sends only the comment body.
     */
    @PATCH("dwp/rest/v2/carts/default")
    Call<Void> submitShoppingCartDescription(@Body ShoppingCartComment comment);

    @POST("/dwp/rest/survey/{providerSourceName}/{id}/complete")
    Call<SurveyResponse> submitSurvey(@Path("providerSourceName") String providerSourceName, @Path("id") String id, @Body SurveyRequest request);

    /**
     * Top-level categories use the same eight-type list as catalog and childrenCategory.
     */
    @GET("dwp/rest/v2/unified_catalog/category/sources?includeType=SRM&includeType=QUICK_LINK&includeType=HOW_TO&includeType=SBE&includeType=COMBO&includeType=HRCM_SRD&includeType=HRCM_KA&includeType=RKM")
    Call<CatalogCategory[]> topListCategories(@Query("id") String id);

    @DELETE("dwp/rest/v2/unified_catalog/favorite/{favoriteId}")
    Call<FavoriteResponse> unFavorite(@Path("favoriteId") String favoriteId);

    /**
     * PUT on the alternate path replaces an existing delegation with the new body.
     */
    @PUT("dwp/rest/v2/approvals/alternate")
    Call<ApprovalDelegationResponse> updateAlternate(@Body AlternateRequest request);

    /**
     * The remaining update calls share the generic update endpoint; only the body type and
     * declared reply type distinguish them.
     */
    @POST("dwp/rest/update")
    Call<UpdateApproval> updateApproval(@Body UpdateApprovalRequest request);

    @POST("dwp/rest/update")
    Call<List<LocationFloorMapAsset>> updateAsset(@Body UpdateAssetRequest request);

    @POST("dwp/rest/update")
    Call<Void> updateLocationFloorMapAsset(@Body LocationFloorMapAssetUpdateRequest request);

    @POST("dwp/rest/update")
    Call<UpdateServiceResponse> updateService(@Body UpdateServiceRequest request);

    @PUT("dwp/rest/v2/carts/default/items/{id}")
    Call<UpdateCartResponse> updateShoppingCartItem(@Path("id") String itemId, @Body ShoppingCartSbeItemData itemData);

    @POST("dwp/rest/update")
    Call<Void> updateUserPreferences(@Body UpdateUserPreferencesRequest request);

    /**
     * Overloads resolve by argument types: this form takes the file name first and POSTs to
     * sbe/content, while the other PUTs under a parent type and id.
     */
    @POST("dwp/rest/v2/sbe/content")
    Call<AttachmentResponse> uploadAttachment(@Query("filename") String fileName, @Body RequestBody file);

}
