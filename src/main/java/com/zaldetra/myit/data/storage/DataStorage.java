/*
 * Declares the storage contract the app uses to save, update, delete and read cached data: social
 * profiles and following lists, the activity stream and notifications, services and service
 * request definitions with their questions, categories, locations and floor maps, approvals,
 * appointments and settings. Every method returns void, so reads such as profile, service and srd
 * hand their result to a CompleteListener instead of returning it. Several bulk saves and deletes
 * also take a listener, only to signal completion. Where that listener is raw, the result type is
 * not fixed, so one MultiTaskListener can be passed to several calls and fire once after all of
 * them have reported.
 */
package com.zaldetra.myit.data.storage;

import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.Approver;
import com.zaldetra.myit.data.model.Broadcast;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.approval.Approval;
import com.zaldetra.myit.data.model.approval.ApprovalComment;
import com.zaldetra.myit.data.model.approval.ApprovalProcess;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.location.Location;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.location.LocationFloorMapAssetType;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.model.servicerequest.Category;
import com.zaldetra.myit.data.model.servicerequest.CategoryHierarchyMap;
import com.zaldetra.myit.data.model.servicerequest.CategorySRDMap;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDActions;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoice;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionConditionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionDate;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionNumber;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionText;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

/**
 * Nothing in these signatures says when or on which thread a listener is called, so callers should
 * act on a result only inside the callback and not right after the call returns.
 */
public interface DataStorage {

    /**
     * Single-method callback through which an operation hands back its outcome; Type is the result
     * type, and operations with nothing to return use Void.
     */
    interface CompleteListener<Type> {
        void onOperationCompleted(Type result);
    }

    /**
     * The profile for userEmail arrives through listener rather than as a return value.
     */
    void profile(CompleteListener<SocialProfileVO> listener, String userEmail);

    void saveProfile(SocialProfileVO profile);

    /**
     * Single-profile form; the overload below takes a whole list.
     */
    void saveFollowing(SocialProfileVO profile);

    void saveFollowing(List<SocialProfileVO> following);

    void cleanAndSaveFollowing(List<SocialProfileVO> following);

    void updateFollowing(List<SocialProfileVO> profiles);

    void saveActivityStream(List<FeedItem> feedItems);

    void cleanAndSaveActivityStream(List<FeedItem> feedItems);

    /**
     * Completion is reported through listener with a Void result; the flag is passed on to the
     * implementation unchanged.
     */
    void deleteStreamAndSocial(CompleteListener<Void> listener, boolean social);

    void updateProfile(SocialProfileVO contact);

    void deleteActivityLogs(List<ServiceRequestActivityLog> logs);

    void deleteAttachments(List<ServiceRequestActivityLogAttachment> logs);

    void deleteCategory();

    void deleteContactInfo();

    /**
     * The only argument is a Void completion listener and no filter is given, so which comments
     * are removed is decided entirely by the implementation.
     */
    void deleteComments(CompleteListener<Void> comments);

    void deleteFeedItem(String sourceId);

    void deleteFollower(String userId);

    void saveServices(List<Service> services);

    /**
     * Like srd below, looks an item up by id and delivers it through the typed listener.
     */
    void service(CompleteListener<Service> listener, String id);

    void updateService(Service service);

    /**
     * Takes a raw listener, so the type of the value it receives is not fixed here and it can
     * share a MultiTaskListener with the other raw-listener saves.
     */
    void saveSRD(CompleteListener listener, SRD service);

    void srd(CompleteListener<SRD> listener, String id);

    void deleteAll();

    void updateLikesCount(String id, int oldCount, int newCount);

    void saveHowTo(List<HowTo> howToList);

    void saveContactInfo(List<ContactInfo> list);

    void saveServiceActions(List<Action> actions);

    void saveServiceRequests(List<ServiceRequest> serviceRequests);

    void saveServiceRequest(ServiceRequest serviceRequest);

    void updateServiceRequests(List<ServiceRequest> serviceRequests);

    void updateServiceRequestStatus(ServiceRequest serviceRequest);

    void saveServiceRequestAnswers(List<ServiceRequestAnswer> answers);

    /**
     * This save and the SRD, category, question and map saves that follow each take a raw
     * listener. A caller that issues n of them can pass one MultiTaskListener built with count n
     * and get a single callback after the last one completes.
     */
    void saveSRDActions(CompleteListener listener, List<SRDActions> srds);

    void saveSRDs(CompleteListener listener,  List<SRD> srds);

    void saveCategories(CompleteListener listener, List<Category> categories);

    void saveComments(List<Comment> comments);

    void saveApprovers(List<Approver> approver);

    void updateCheckInStatus(SocialProfileVO profile);

    void updateContainmentInfo();

    void deleteSRDSettings();

    void saveSRDSettings(List<SRDSettings> settingsList);

    void saveSRDQuestionTexts(CompleteListener listener, List<SRDQuestionText> texts);

    void saveSRDQuestionNumbers(CompleteListener listener, List<SRDQuestionNumber> srdQuestionNumbers);

    void saveSRDQuestionConditionMaps(CompleteListener listener, List<SRDQuestionConditionMap> srdQuestionConditionMaps);

    void saveSRDQuestionDates(CompleteListener listener, List<SRDQuestionDate> srdQuestionDates);

    void saveSRDQuestionChoices(CompleteListener listener, List<SRDQuestionChoice> choices);

    void saveSRDQuestionChoiceOptions(CompleteListener listener, List<SRDQuestionChoiceOption> options);

    void saveSRDQuestionMaps(CompleteListener listener, List<SRDQuestionMap> maps);

    void saveCategoryHierarchyMap(CompleteListener listener, List<CategoryHierarchyMap> categoryHierarchyMaps);

    void saveCategorySRDMap(CompleteListener listener, List<CategorySRDMap> categorySRDMaps);

    void saveLocations(List<Location> locations);

    void saveUserPreferences(List<UserPreferences> preferences);

    void updateUserPreferences(UserPreferences preference);

    void saveBroadcasts(List<Broadcast> broadcasts);

    void saveServiceRequestActivityLogs(List<ServiceRequestActivityLog> activityLogs);

    void saveServiceRequestActivityLogAttachments(List<ServiceRequestActivityLogAttachment> attachments);

    void saveLocationFloorMaps(List<LocationFloorMap> floorMap);

    void updateLocationFloorMap(LocationFloorMap floorMap);

    void saveLocationFloorMapAssets(List<LocationFloorMapAsset> floorMapAssets);

    void updateLocationFloorMapAsset(LocationFloorMapAsset floorMapAsset);

    void updateLocationFloorMapAssets(List<LocationFloorMapAsset> floorMapAssets);

    void saveLocationFloorMapAsset(LocationFloorMapAsset floorMapAsset);

    void saveLocationFloorMapAssetActions(List<Action> actions);

    void saveLocationFloorMapAssetTypes(List<LocationFloorMapAssetType> floorMapAssetTypes);

    void saveActivityStreamNotifications(List<FeedItem> feedItems);

    void deleteNotification(String feedItemId);

    void saveComment(ServiceRequestActivityLog commentLog);

    /**
     * The int status travels with the sourceId and Comment; its meaning is defined by the
     * implementation.
     */
    void updateComment(String sourceId, int status, Comment comment);

    void savePeople(List<Person> people);

    void saveFeatureSettings(List<FeatureSettings> featureSettingsList);

    void saveApprovals(List<Approval> approvals);

    void saveApprovalProcess(List<ApprovalProcess> approvalProcesses);

    void saveApprovalComments(List<ApprovalComment> approvalComments);

    /**
     * needToDeleteComments tells the implementation whether removing comments belongs to this
     * update.
     */
    void updateApproval(UpdateApproval updateApproval, boolean needToDeleteComments);

    void saveLikes(List<Like> likes);

    void saveAppointments(List<Appointment> appointments);

    void saveCalendars(List<AppointmentCalendar> calendars);

    void saveAppointment(Appointment appointment);

    /**
     * The id is passed separately from the Appointment itself, and completion comes back through a
     * raw listener.
     */
    void updateAppointment(CompleteListener listener, Appointment appointment, String appointmentId);

    void saveRebrandingSettings(List<RebrandingSettings> settings);

    /**
     * Also takes a raw listener, so it can join a MultiTaskListener group with the other saves.
     */
    void saveSlotUsages(CompleteListener listener, List<SlotUsage> slotUsages);
}
