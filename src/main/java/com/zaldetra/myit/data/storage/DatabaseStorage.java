/*
 * Implements DataStorage by turning model objects into ContentValues through the table classes and
 * passing each read and write to the content provider through the application's ContentResolver.
 * Each database call runs as a task on one shared thread pool, so the public methods return at
 * once and report back later. Background tasks signal completion or hand over query cursors by
 * posting to the main thread's Handler. Chained steps such as delete-then-save are ordered this
 * way: the second step is queued only from that posted callback. Four write styles recur:
 * per-entry update-or-insert by ID, bulk insert, and either one preceded by a delete of every row
 * behind the URI. Two counter fields let a single listener fire only after several parallel
 * operations have all reported.
 */
package com.zaldetra.myit.data.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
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
import com.zaldetra.myit.database.ActivityCommentTable;
import com.zaldetra.myit.database.ActivityLikeTable;
import com.zaldetra.myit.database.ActivityStreamTable;
import com.zaldetra.myit.database.AppointmentScheduleTable;
import com.zaldetra.myit.database.AppointmentTable;
import com.zaldetra.myit.database.ApprovalInlineCommentsTable;
import com.zaldetra.myit.database.ApprovalProcessTable;
import com.zaldetra.myit.database.ApprovalTable;
import com.zaldetra.myit.database.ApproverTable;
import com.zaldetra.myit.database.BroadcastNotificationTable;
import com.zaldetra.myit.database.CategoryHierarchyMapTable;
import com.zaldetra.myit.database.CategoryServiceRequestDefinitionMapTable;
import com.zaldetra.myit.database.CategoryTable;
import com.zaldetra.myit.database.ContactInfoTable;
import com.zaldetra.myit.database.FeatureSettingsTable;
import com.zaldetra.myit.database.FollowingTable;
import com.zaldetra.myit.database.HowToTable;
import com.zaldetra.myit.database.LocationFloormapAssetActionTable;
import com.zaldetra.myit.database.LocationFloormapAssetTable;
import com.zaldetra.myit.database.LocationFloormapAssetTypeTable;
import com.zaldetra.myit.database.LocationFloormapTable;
import com.zaldetra.myit.database.LocationTable;
import com.zaldetra.myit.database.PersonTable;
import com.zaldetra.myit.database.ProfileTable;
import com.zaldetra.myit.database.RebrandingSettingsTable;
import com.zaldetra.myit.database.ScheduleSlotUsageTable;
import com.zaldetra.myit.database.ServiceActionTable;
import com.zaldetra.myit.database.ServiceAvailabilityTable;
import com.zaldetra.myit.database.ServiceRequestActivityLogAttachmentTable;
import com.zaldetra.myit.database.ServiceRequestActivityLogTable;
import com.zaldetra.myit.database.ServiceRequestAnswerTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionActionsTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionChoiceOptionTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionChoiceTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionDateTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionMapTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionNumberTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionQuestionTextTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionSettingsTable;
import com.zaldetra.myit.database.ServiceRequestDefinitionTable;
import com.zaldetra.myit.database.ServiceRequestDefnitionQuestionConditionMap;
import com.zaldetra.myit.database.ServiceRequestTable;
import com.zaldetra.myit.database.UserPreferencesTable;
import com.zaldetra.myit.util.CategorySrdRelationshipHelper;
import com.zaldetra.myit.util.DatabaseHelper;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.vo.feeddata.AppointmentFeedData;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseStorage implements DataStorage {

	private static final String TAG = "DatabaseStorage";

	/**
	 * Number of deletes that deleteStreamAndSocial queues when only the stream tables are cleared:
	 * stream, notifications, comments and likes.
	 */
	private static final int STREAM_COUNT = 4;
	/**
	 * Delete count when the three social tables (following, other users' following and profile)
	 * are cleared as well, so 4 + 3 = 7.
	 */
	private static final int STREAM_AND_SOCIAL_COUNT = 7;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 15;
	private static final int KEEP_ALIVE_TIME = 30;

	/**
	 * Cut-off for how many ids go into one delete statement. Lists at or above it are split into
	 * chunks of 999 or handled by reading the table, so a single WHERE clause never chains 1000 or
	 * more terms.
	 */
	private static final int SQLITE_MAX_EXPR_DEPTH = 1000;
	/**
	 * Completed-delete counter for the current deleteStreamAndSocial call. It is reset to 0 at the
	 * start of each call and incremented only from callbacks posted to the main thread.
	 */
	private int mDeleteCount;
	/**
	 * Counts the two feed-table callbacks of the current updateAppointment call. It is reset to 0
	 * before those two tasks are queued.
	 */
	private int mFeedDataUpdatesCount;

	/**
	 * Work queue of the pool, holding at most 15 waiting tasks.
	 */
	private BlockingQueue<Runnable> mThreadsQueue;
	/**
	 * Runs every background read and write of this class. All public methods share it, so tasks
	 * from different calls can run at the same time on different threads.
	 */
	private ThreadPoolExecutor mExecutor;

	public DatabaseStorage() {
		// The queue capacity reuses MAX_POOL_SIZE, so up to 15 tasks can wait on top of the ones
		// already running.
		mThreadsQueue = new ArrayBlockingQueue<Runnable>(MAX_POOL_SIZE);
		// Up to 5 core threads run requests. ThreadPoolExecutor starts threads beyond the core
		// only once the 15-slot queue is full, up to 15 in all, and those extra threads end after
		// 30 idle seconds. When the queue is full and all 15 threads are busy, CallerRunsPolicy
		// runs the task on the calling thread, so no save, delete or query is lost and every
		// listener fires.
		mExecutor = new ThreadPoolExecutor(
				CORE_POOL_SIZE,
				MAX_POOL_SIZE,
				KEEP_ALIVE_TIME,
				TimeUnit.SECONDS,
				mThreadsQueue,
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

    ///////////////
    /////// SAVE
	@Override
	public void saveActivityStream(List<FeedItem> feedItems) {
		// Each save method has the same shape. The table class maps the models to ContentValues on
		// the caller's thread, and a helper below does the write in the background. Here each
		// entry is updated or inserted by its ID, and stored rows that are not in the list stay.
		List<ContentValues> feedItemValues = ActivityStreamTable.createContentValues(feedItems);
		save(feedItemValues, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
	}

	@Override
	public void cleanAndSaveActivityStream(List<FeedItem> feedItems) {
		// Unlike saveActivityStream, every existing stream row is deleted first, so the table ends
		// up holding only these items.
		List<ContentValues> feedItemValues = ActivityStreamTable.createContentValues(feedItems);
		cleanAndSave(feedItemValues, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
	}

	@Override
	public void saveActivityStreamNotifications(List<FeedItem> feedItems) {
		List<ContentValues> feedItemValues = ActivityStreamTable.createContentValues(feedItems);
		// Notifications are wiped and then bulk inserted, so this list replaces the whole
		// notification table.
		cleanAndInsert(feedItemValues, MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI);
	}

	@Override
	public void saveComments(List<Comment> comments) {
		List<ContentValues> commentValues = ActivityCommentTable.createContentValues(comments);
		// Comments replace the table as a whole: everything is deleted, then each comment is
		// upserted by ID. saveLikes below does the same for likes.
		cleanAndSave(commentValues, MyitContentProvider.CONTENT_ACTIVITY_COMMENT_URI);
	}

	@Override
	public void saveLikes(List<Like> likes) {
		List<ContentValues> likeValues = ActivityLikeTable.createContentValues(likes);
		cleanAndSave(likeValues, MyitContentProvider.CONTENT_ACTIVITY_LIKE_URI);
	}

	@Override
	public void saveProfile(SocialProfileVO profile) {
		// A single profile is upserted without clearing the table, so the stored profiles of other
		// users stay.
		ContentValues profileValues = ProfileTable.createContentValues(profile);
		save(profileValues, MyitContentProvider.CONTENT_PROFILE_URI);
	}

	@Override
	public void saveRebrandingSettings(List<RebrandingSettings> rebrandingSettings) {
		List<ContentValues> settingsValues = RebrandingSettingsTable.createContentValues(rebrandingSettings);
		// The settings list replaces its table entirely. Feature settings, user preferences and
		// people below are handled the same way.
		cleanAndSave(settingsValues, MyitContentProvider.CONTENT_REBRANDINGSETTINGS_URI);
	}

	@Override
	public void saveFeatureSettings(List<FeatureSettings> featureSettings) {
		List<ContentValues> settingsValues = FeatureSettingsTable.createContentValues(featureSettings);
		cleanAndSave(settingsValues, MyitContentProvider.CONTENT_FEATURESETTINGS_URI);
	}

	@Override
	public void saveUserPreferences(List<UserPreferences> userPref) {
		List<ContentValues> prefValues = UserPreferencesTable.createContentValues(userPref);
		cleanAndSave(prefValues, MyitContentProvider.CONTENT_USERPREFERENCES_URI);
	}

	@Override
	public void savePeople(List<Person> people) {
		List<ContentValues> peopleValues = PersonTable.createContentValues(people);
		cleanAndSave(peopleValues, MyitContentProvider.CONTENT_PERSON_URI);
	}

	@Override
	public void saveApprovals(List<Approval> approvals){
		List<ContentValues> approvalsValues = ApprovalTable.createContentValues(approvals);
		// Approvals are bulk inserted with no prior delete and no lookup by ID. Approval processes
		// below take the same path.
		insert(approvalsValues , MyitContentProvider.CONTENT_APPROVAL_URI);
	}

	@Override
	public void saveApprovalProcess(List<ApprovalProcess> approvalProcesses){
		List<ContentValues> approvalProcessValues = ApprovalProcessTable.createContentValues(approvalProcesses);
		insert(approvalProcessValues, MyitContentProvider.CONTENT_APPROVAL_PROCESS_URI);
	}

	@Override
	public void saveApprovalComments(List<ApprovalComment> inlineComments){
		List<ContentValues> approvalCommentsValues = ApprovalInlineCommentsTable.createContentValues(inlineComments);
		// Inline approval comments replace the whole approval comment table through a delete
		// followed by a bulk insert.
		cleanAndInsert(approvalCommentsValues, MyitContentProvider.CONTENT_APPROVAL_COMMENT_URI);
	}

	@Override
	public void saveApprovers(List<Approver> approvers) {
		List<ContentValues> approverValues = ApproverTable.createContentValues(approvers);
		// Approvers are upserted one by one by ID, and rows missing from the list are left as they
		// are.
		save(approverValues, MyitContentProvider.CONTENT_APPROVER_URI);
	}

	@Override
	public void saveSRDSettings(List<SRDSettings> srds) {
		List<ContentValues> srdSettingsValues = ServiceRequestDefinitionSettingsTable
				.createContentValues(srds);
		// Definition settings are upserted by ID without clearing, unlike the category and
		// definition lists below.
		save(srdSettingsValues, MyitContentProvider.CONTENT_SRDSETTINGS_URI);
	}

	@Override
	public void saveCategories(CompleteListener listener, List<Category> categories) {
		List<ContentValues> categoryValues = CategoryTable.createContentValues(categories);
		// The listener is posted to the main thread only after the bulk insert that follows the
		// delete has run. Passing null skips notification.
		cleanAndInsert(categoryValues, MyitContentProvider.CONTENT_CATEGORY_URI, listener);
	}

	@Override
	public void saveCategoryHierarchyMap(CompleteListener listener, List<CategoryHierarchyMap> categoryHierarchyMaps) {
		List<ContentValues> categoryHierarchyMapValues = CategoryHierarchyMapTable.createContentValues(categoryHierarchyMaps);
		cleanAndInsert(categoryHierarchyMapValues, MyitContentProvider.CONTENT_CATEGORYHIERARCHYMAP_URI, listener);
	}

	@Override
	public void saveCategorySRDMap(CompleteListener listener, List<CategorySRDMap> categorySRDMaps) {
		List<ContentValues> categorySRDMapValues = CategoryServiceRequestDefinitionMapTable.createContentValues(categorySRDMaps);
		cleanAndInsert(categorySRDMapValues, MyitContentProvider.CONTENT_CATEGORYSRD_URI, listener);
	}

	@Override
	public void saveSRD(CompleteListener listener, SRD srd) {
		ContentValues srdValue = ServiceRequestDefinitionTable.createContentValues(srd);
		// One definition is upserted by ID, and the listener fires after that single write.
		save(srdValue, MyitContentProvider.CONTENT_SRD_URI, listener);
	}

	@Override
	public void saveSRDs(CompleteListener listener, List<SRD> srds) {
		List<ContentValues> srdValues = ServiceRequestDefinitionTable.createContentValues(srds);
		// The full list replaces every stored definition, whereas saveSRD touches a single row.
		cleanAndInsert(srdValues, MyitContentProvider.CONTENT_SRD_URI, listener);
	}

	@Override
	public void saveSRDQuestionTexts(CompleteListener listener, List<SRDQuestionText> questionTexts) {
		List<ContentValues> questionTextValues = ServiceRequestDefinitionQuestionTextTable.createContentValues(questionTexts);
		// Question rows are upserted one at a time without clearing, so rows of definitions
		// missing from this list remain. The listener fires once, after the last entry. The other
		// question and action savers below work the same way.
		updateOrInsertAll(questionTextValues, MyitContentProvider.CONTENT_SRDQUESTIONTEXT_URI, listener);
	}

	@Override
	public void saveSRDQuestionNumbers(CompleteListener listener, List<SRDQuestionNumber> questionNumbers) {
		List<ContentValues> questionNumberValues = ServiceRequestDefinitionQuestionNumberTable.createContentValues(questionNumbers);
		updateOrInsertAll(questionNumberValues, MyitContentProvider.CONTENT_SRDQUESTIONNUMBER_URI, listener);
	}

	@Override
	public void saveSRDQuestionChoices(CompleteListener listener, List<SRDQuestionChoice> questionChoices) {
		List<ContentValues> questionChoiceValues = ServiceRequestDefinitionQuestionChoiceTable.createContentValues(questionChoices);
		updateOrInsertAll(questionChoiceValues, MyitContentProvider.CONTENT_SRDQUESTIONCHOICE_URI, listener);
	}

	@Override
	public void saveSRDQuestionChoiceOptions(CompleteListener listener, List<SRDQuestionChoiceOption> questionChoiceOptions) {
			List<ContentValues> questionChoiceOptionValues = ServiceRequestDefinitionQuestionChoiceOptionTable.createContentValues(questionChoiceOptions);
			updateOrInsertAll(questionChoiceOptionValues, MyitContentProvider.CONTENT_SRDQUESTIONCHOICEOPTION_URI, listener);
	}

	@Override
	public void saveSRDQuestionMaps(CompleteListener listener, List<SRDQuestionMap> questionMaps) {
		List<ContentValues> questionMapValues = ServiceRequestDefinitionQuestionMapTable.createContentValues(questionMaps);
		updateOrInsertAll(questionMapValues, MyitContentProvider.CONTENT_SRDQUESTIONMAP_URI, listener);
	}

	@Override
	public void saveSRDQuestionConditionMaps(CompleteListener listener, List<SRDQuestionConditionMap> questionConditionMaps) {
		List<ContentValues> questionConditionMapValues = ServiceRequestDefnitionQuestionConditionMap.createContentValues(questionConditionMaps);
		updateOrInsertAll(questionConditionMapValues, MyitContentProvider.CONTENT_SRDQUESTIONCONDITIONMAP_URI, listener);
	}

	@Override
	public void saveSRDQuestionDates(CompleteListener listener, List<SRDQuestionDate> questionDates) {
		List<ContentValues> questionDateValues = ServiceRequestDefinitionQuestionDateTable.createContentValues(questionDates);
		updateOrInsertAll(questionDateValues, MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI, listener);
	}

	@Override
	public void saveSRDActions(CompleteListener listener, List<SRDActions> actions) {
		List<ContentValues> actionValues = ServiceRequestDefinitionActionsTable.createContentValues(actions);
		updateOrInsertAll(actionValues, MyitContentProvider.CONTENT_SRDACTIONS_URI, listener);
	}

	@Override
	public void saveAppointments(List<Appointment> appointments) {
		List<ContentValues> appointmentValues = AppointmentTable.createContentValues(appointments);
		// Appointments are bulk inserted with no delete first.
		insert(appointmentValues, MyitContentProvider.CONTENT_APPOINTMENT_URI);
	}

	@Override
	public void saveAppointment(Appointment appointment) {
		ContentValues appointmentValue = AppointmentTable.createContentValues(appointment);
		// insert accepts only lists, so the single value is wrapped in a one-element list.
		// saveComment below does the same for one activity log entry.
		List<ContentValues> appointmentValues = new ArrayList<ContentValues>();
		appointmentValues.add(appointmentValue);
		insert(appointmentValues, MyitContentProvider.CONTENT_APPOINTMENT_URI);
	}

	@Override
	public void saveComment(ServiceRequestActivityLog commentActivityLog) {
		ContentValues srActivityLogValue = ServiceRequestActivityLogTable.createContentValues(commentActivityLog);
		List<ContentValues> srActivityLogValues = new ArrayList<ContentValues>();
		srActivityLogValues.add(srActivityLogValue);
		insert(srActivityLogValues, MyitContentProvider.CONTENT_SRACTIVITYLOG_URI);
	}

	@Override
	public void saveCalendars(List<AppointmentCalendar> calendars) {
		List<ContentValues> calendarValues = AppointmentScheduleTable.createContentValues(calendars);
		// Calendars replace the schedule table through a delete followed by a bulk insert. Slot
		// usages below do the same and also report to a listener.
		cleanAndInsert(calendarValues, MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI);
	}
	
	@Override
	public void saveSlotUsages(CompleteListener listener, List<SlotUsage> slotUsages) {
		List<ContentValues> slotUsageValues = ScheduleSlotUsageTable.createContentValues(slotUsages);
		cleanAndInsert(slotUsageValues, MyitContentProvider.CONTENT_SCHEDULESLOTUSAGE_URI, listener);
	}

	@Override
	public void saveContactInfo(List<ContactInfo> contactInfos) {
		List<ContentValues> contactInfoValues = ContactInfoTable.createContentValues(contactInfos);
		// Contact info, how-to entries, locations, floor maps, assets, asset actions and asset
		// types each replace their whole table in the same way.
		cleanAndInsert(contactInfoValues, MyitContentProvider.CONTENT_CONTACTINFO_URI);
	}

	@Override
	public void saveHowTo(List<HowTo> hows) {
		List<ContentValues> howValues = HowToTable.createContentValues(hows);
		cleanAndInsert(howValues, MyitContentProvider.CONTENT_HOWTO_URI);
	}

	@Override
	public void saveLocations(List<Location> locations) {
		List<ContentValues> locationValues = LocationTable.createContentValues(locations);
		cleanAndInsert(locationValues, MyitContentProvider.CONTENT_LOCATION_URI);
	}

	@Override
	public void saveLocationFloorMaps(List<LocationFloorMap> maps) {
		List<ContentValues> mapValues = LocationFloormapTable.createContentValues(maps);
		cleanAndInsert(mapValues, MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI);
	}

	@Override
	public void saveLocationFloorMapAssets(List<LocationFloorMapAsset> assets) {
		List<ContentValues> assetValues = LocationFloormapAssetTable.createContentValues(assets);
		cleanAndInsert(assetValues, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI);
	}

	@Override
	public void saveLocationFloorMapAssetActions(List<Action> actions) {
		List<ContentValues> actionValues = LocationFloormapAssetActionTable.createContentValues(actions);
		cleanAndInsert(actionValues, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETACTION_URI);
	}

	@Override
	public void saveLocationFloorMapAssetTypes(List<LocationFloorMapAssetType> types) {
		List<ContentValues> typeValues = LocationFloormapAssetTypeTable.createContentValues(types);
		cleanAndInsert(typeValues, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI);
	}

	@Override
	public void saveLocationFloorMapAsset(LocationFloorMapAsset asset) {
		ContentValues assetValue = LocationFloormapAssetTable.createContentValues(asset);
		// Upserts one floor-map asset by ID, whereas saveLocationFloorMapAssets replaces the whole
		// asset table.
		save(assetValue , MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI);
	}

	@Override
	public void saveBroadcasts(List<Broadcast> broadcasts) {
		List<ContentValues> broadCastValues = BroadcastNotificationTable.createContentValues(broadcasts);
		// Broadcasts are bulk inserted without clearing the table.
		insert(broadCastValues, MyitContentProvider.CONTENT_BROADCASTNOTIFIATION_URI);
	}

	@Override
	public void saveServices(List<Service> services) {
		List<ContentValues> serviceValues = ServiceAvailabilityTable.createContentValues(services);
		// Services replace the whole availability table. Their actions below are deleted and then
		// upserted by ID.
		cleanAndInsert(serviceValues, MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI);
	}

	@Override
	public void saveServiceActions(List<Action> actions) {
		List<ContentValues> actionValues = ServiceActionTable.createContentValues(actions);
		cleanAndSave(actionValues, MyitContentProvider.CONTENT_SERVICEACTION_URI);
	}

	@Override
	public void saveServiceRequest(ServiceRequest sr) {
		ContentValues srValues = ServiceRequestTable.createContentValues(sr);
		// One request is upserted by ID. saveServiceRequests below instead clears the table before
		// upserting the list.
		save(srValues, MyitContentProvider.CONTENT_SR_URI);
	}

	@Override
	public void saveServiceRequests(List<ServiceRequest> srs) {
		List<ContentValues> srValues = ServiceRequestTable.createContentValues(srs);
        cleanAndSave(srValues, MyitContentProvider.CONTENT_SR_URI);
	}

	@Override
	public void saveServiceRequestActivityLogs(List<ServiceRequestActivityLog> srActivityLogs) {
		List<ContentValues> srActivityLogValues = ServiceRequestActivityLogTable.createContentValues(srActivityLogs);
		// Activity logs and their attachments are bulk inserted without a delete.
		// deleteActivityLogs and deleteAttachments remove the rows that should no longer be
		// stored.
		insert(srActivityLogValues, MyitContentProvider.CONTENT_SRACTIVITYLOG_URI);
	}

	@Override
	public void saveServiceRequestActivityLogAttachments(List<ServiceRequestActivityLogAttachment> srActivityLogAttachments) {
		List<ContentValues> srActivityLogAttachmentValues = ServiceRequestActivityLogAttachmentTable.createContentValues(srActivityLogAttachments);
		insert(srActivityLogAttachmentValues, MyitContentProvider.CONTENT_SRACTIVITYLOGATTACHMENT_URI);
	}

	@Override
	public void saveServiceRequestAnswers(List<ServiceRequestAnswer> answers) {
		List<ContentValues> answerValues = ServiceRequestAnswerTable.createContentValues(answers);
		// Answers are upserted by ID without clearing the table.
		save(answerValues, MyitContentProvider.CONTENT_SRANSWER_URI);
	}

	@Override
	public void saveFollowing(List<SocialProfileVO> following) {
		List<ContentValues> profiles = FollowingTable.createContentValues(following);
		// Followed profiles are bulk inserted. cleanAndSaveFollowing below replaces the table
		// instead.
		insert(profiles, MyitContentProvider.CONTENT_FOLLOWING_URI);
	}

	@Override
	public void saveFollowing(SocialProfileVO following) {
		// Wraps the one profile in a list so it takes the same bulk insert path.
		List<SocialProfileVO> followingData = new ArrayList<>();
		followingData.add(following);
		saveFollowing(followingData);
	}

	@Override
	public void cleanAndSaveFollowing(List<SocialProfileVO> following) {
		List<ContentValues> profiles = FollowingTable.createContentValues(following);
		cleanAndSave(profiles, MyitContentProvider.CONTENT_FOLLOWING_URI);
	}

    ///////////////
    //// HELPERS
	/**
	 * Deletes all of the entries behind the given URI and, once that is done, saves the new ones.
	 */
	private void cleanAndSave(final List<ContentValues> entriesToSave, final Uri contentURI) {
		// The save is started only from the delete's callback, which runs after the delete task
		// has finished and been posted to the main thread. If both were queued at once, a pool
		// thread could save before another had deleted, and the new rows would be wiped.
		delete(new CompleteListener<Void>() {
			@Override
			public void onOperationCompleted(Void result) {
				// Runs on the main thread, where it only queues the save task.
				save(entriesToSave, contentURI);
			}
		}, contentURI);
	}

	private void cleanAndInsert(final List<ContentValues> entriesToSave, final Uri contentURI) {
		// A null listener means no completion is reported.
		cleanAndInsert(entriesToSave, contentURI, null);
	}

    /**
     * Analogical to {@link #cleanAndSave(List, android.net.Uri)}, but bulk-inserts the new entries
     * and notifies the given listener afterwards.
     */
	private void cleanAndInsert(final List<ContentValues> entriesToSave, final Uri contentURI, final CompleteListener listener) {
		// Ordered the same way as cleanAndSave: the bulk insert is queued only from the delete's
		// posted callback.
		delete(new CompleteListener<Void>() {
			@Override
			public void onOperationCompleted(Void result) {
				// The caller's listener, which may be null, is passed on so it fires after the
				// bulk insert and not after the delete.
				insert(entriesToSave, contentURI, listener);
			}
		}, contentURI);
	}



	//////////////
	/// UPDATE

	@Override
	public void updateComment(String id, int commentCount, Comment comment) {
		// Only these columns are written, so the other columns of the stream row keep their
		// values. The ID value is also the key used to find the row.
		ContentValues values = new ContentValues();
		values.put("ID", id);
		values.put("COMMENTCOUNT", commentCount);
		values.put("INLINECOMMENTTEXT", comment.getCommentText());
		values.put("INLINECOMMENTSUBMITTER", comment.getCreatedById());
		values.put("INLINECOMMENTCREATEDATE", comment.getCreateDate());
		// Applied to the rows with this ID in both the activity stream and the timeline.
		updateActivityStream(values);
	}

	@Override
	public void updateLikesCount(String id, int likeCount, int selfLike) {
		// Like counts go to both feed tables. SELFLIKE is stored exactly as passed.
		ContentValues values = new ContentValues();
		values.put("ID", id);
		values.put("LIKECOUNT", likeCount);
		values.put("SELFLIKE", selfLike);
		updateActivityStream(values);
	}

	@Override
	public void updateLocationFloorMap(LocationFloorMap map) {
		ContentValues locFMapValues = LocationFloormapTable.createContentValues(map);
		// updateAll takes a list and matches each row by the ID column held in its values.
		final List<ContentValues> locFMValuesList = new ArrayList<ContentValues>();
		locFMValuesList.add(locFMapValues);
		updateAll(locFMValuesList, MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI);
	}

	@Override
	public void updateLocationFloorMapAssets(List<LocationFloorMapAsset> assets) {
		List<ContentValues> assetsValues = LocationFloormapAssetTable.createContentValues(assets);
		// Each asset row is updated by its ID. No row is inserted when none matches, and values
		// without an ID are skipped by updateInternal.
		updateAll(assetsValues, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI);
	}

	@Override
	public void updateAppointment(final CompleteListener listener, Appointment appointment, String appointmentId) {
        // Notifies the listener once both feed tables have been updated
        final CompleteListener countingListener = new CompleteListener() {
            @Override
            public void onOperationCompleted(Object result) {
                // Runs on the main thread, because both feed updates report back through posted
                // callbacks.
                mFeedDataUpdatesCount++;
                // Fires when the second of the two feed callbacks arrives. For example, the stream
                // reports first and gives 1, then the timeline reports and gives 2, which notifies
                // the caller.
                if (mFeedDataUpdatesCount == 2) {
                    listener.onOperationCompleted(null);
                }
            }
        };

		// With no appointment id there is nothing to look up in the feeds. The caller is notified
		// at once on the current thread, and no table is touched.
		if (TextUtils.isEmpty(appointmentId)) {
			listener.onOperationCompleted(null);
			return;
		}

		// The counter is a field shared across calls, so it is reset before the two feed tasks are
		// queued.
		mFeedDataUpdatesCount = 0;

		ContentValues appointmentValues = AppointmentTable.createContentValues(appointment);
		List<ContentValues> appointmentValuesList = new ArrayList<ContentValues>();
		appointmentValuesList.add(appointmentValues);
		// The appointment row is updated in its own task, separate from the two feed updates
		// counted below.
		updateAll(appointmentValuesList, MyitContentProvider.CONTENT_APPOINTMENT_URI);

		// Each of the two feed updates calls countingListener once, both when its feed row is
		// found and when it is missing.
		updateCanceledAppointmentFeed(countingListener, appointmentId, "FEEDDATA", MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
		updateCanceledAppointmentFeed(countingListener, appointmentId, "FEEDDATA", MyitContentProvider.CONTENT_TIMELINE_URI);
	}

	@Override
	public void updateContainmentInfo() {
		// The relationship helper runs on a pool thread with the application's resolver, and no
		// completion is reported.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CategorySrdRelationshipHelper helper = new CategorySrdRelationshipHelper(MyitApplication.getInstance().getContentResolver());
				helper.updateContainmentInfo();
			}
		});
	}

	@Override
	public void updateFollowing(List<SocialProfileVO> following) {
		// Each followed profile is updated by its ID. Profiles not already stored are not added.
		List<ContentValues> profiles = FollowingTable.createContentValues(following);
		updateAll(profiles, MyitContentProvider.CONTENT_FOLLOWING_URI);
	}

	@Override
	public void updateProfile(SocialProfileVO socialProfileVO) {
		ContentValues profileValues = ProfileTable.createContentValues(socialProfileVO);
		List<ContentValues> profileValuesList = new ArrayList<ContentValues>();
		profileValuesList.add(profileValues);
		updateAll(profileValuesList, MyitContentProvider.CONTENT_PROFILE_URI);
	}

	@Override
	public void updateCheckInStatus(SocialProfileVO socialProfileVO) {
		// Only the check-in columns produced by createCheckinContentValues are written to the
		// matching profile row.
		ContentValues cv = ProfileTable.createCheckinContentValues(socialProfileVO);
		update(cv, MyitContentProvider.CONTENT_PROFILE_URI);
	}

	@Override
	public void updateUserPreferences(UserPreferences userPreferences) {
		ContentValues userPrefValues = UserPreferencesTable.createContentValues(userPreferences);
		// The preferences row is updated by its ID in a background task.
		update(userPrefValues, MyitContentProvider.CONTENT_USERPREFERENCES_URI);
	}

	@Override
	public void updateService(Service service) {
		ContentValues serviceValues = ServiceAvailabilityTable.createContentValues(service);
		update(serviceValues, MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI);
	}

	@Override
	public void updateApproval(UpdateApproval approval, boolean canceled) {
		ContentValues values = ApprovalTable.createContentValues(approval);
		// The approval row is updated whether or not the approval was canceled.
		update(values, MyitContentProvider.CONTENT_APPROVAL_URI);
		// A non-canceled approval stops here. A canceled one is also removed from the timeline.
		if (!canceled) {
			return;
		}

		// Queued as a separate task from the update above and keyed by the approval's id.
		delete(null, MyitContentProvider.CONTENT_TIMELINE_URI, "ID = ?", new String[] { approval.getId() });
	}

	@Override
	public void updateServiceRequests(List<ServiceRequest> srs) {
		List<ContentValues> srValues = ServiceRequestTable.createContentValues(srs);
		// Each request is updated by its ID, and requests with no stored row are not inserted.
		updateAll(srValues, MyitContentProvider.CONTENT_SR_URI);
	}

	@Override
	public void updateLocationFloorMapAsset(LocationFloorMapAsset asset) {
		ContentValues assetValues = LocationFloormapAssetTable.createContentValues(asset);
		update(assetValues , MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI);
	}

	@Override
	public void updateServiceRequestStatus(ServiceRequest sr) {
		// Only the status columns produced by createContentValuesForUpdatingStatus are written.
		ContentValues srValue = ServiceRequestTable.createContentValuesForUpdatingStatus(sr);
		update(srValue, MyitContentProvider.CONTENT_SR_URI);

		// Also rewrites the request's feed entry in the activity stream. The timeline is not
		// touched here.
		updateCanceledServiceRequestFeed(sr.getId(), "FEEDDATA", MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
	}

    ///////////////
    //// DELETE
	@Override
	public void deleteFeedItem(String id) {
		// Both feed tables share the id, so the same one-element list is used for each.
		List<String> idsToDelete = new ArrayList<String>();
		idsToDelete.add(id);
		// With one id, the clause built is just "id = ?".
		deleteTableEntriesInList(idsToDelete, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
		deleteTableEntriesInList(idsToDelete, MyitContentProvider.CONTENT_TIMELINE_URI);
	}

	@Override
	public void deleteSRDSettings() {
		// Each table is cleared by its own task with no listener, so the deletes can finish in any
		// order.
		delete(MyitContentProvider.CONTENT_SRD_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONTEXT_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONNUMBER_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCHOICE_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCHOICEOPTION_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONMAP_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCONDITIONMAP_URI);
		delete(MyitContentProvider.CONTENT_SRDACTIONS_URI);
	}

	@Override
	public void deleteCategory() {
		// The category, hierarchy and category-to-definition tables are cleared together, each in
		// its own task.
		delete(MyitContentProvider.CONTENT_CATEGORY_URI);
		delete(MyitContentProvider.CONTENT_CATEGORYHIERARCHYMAP_URI);
		delete(MyitContentProvider.CONTENT_CATEGORYSRD_URI);
	}

	@Override
	public void deleteFollower(String userName) {
		// Removes followed profiles whose ELEMENTID equals the given user name.
		delete(null, MyitContentProvider.CONTENT_FOLLOWING_URI, "ELEMENTID = ?", new String[] { userName });
	}

	@Override
	public void deleteNotification(String id) {
		// The id is removed from both the notification table and the activity stream.
		delete(null, MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI, "ID = ?", new String[]{id});
		delete(null, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, "ID = ?", new String[] { id });
	}

	@Override
	public void deleteActivityLogs(List<ServiceRequestActivityLog> srActivityLogs) {
		// Collects the ids to keep. Every stored log whose id is not among them is deleted.
		List<String> ids = new ArrayList<String>();
		for(ServiceRequestActivityLog log : srActivityLogs) {
			ids.add(log.getId());
		}
		// The delete spans the whole table, so logs of other requests that are not in this list
		// are removed too.
		deleteTableEntriesNotInList(ids, MyitContentProvider.CONTENT_SRACTIVITYLOG_URI);
	}

	@Override
	public void deleteAttachments(List<ServiceRequestActivityLogAttachment> srActivityLogAttachments) {
		List<String> ids = new ArrayList<String>();
		for(ServiceRequestActivityLogAttachment log : srActivityLogAttachments) {
			ids.add(log.getId());
		}
		// Attachments follow the same keep-only-these rule across their whole table.
		deleteTableEntriesNotInList(ids, MyitContentProvider.CONTENT_SRACTIVITYLOGATTACHMENT_URI);
	}

	@Override
	public void deleteAll() {
		// Each delete below is queued as its own task without a listener, so the method returns
		// before anything is removed. The feed and social tables are not in this list;
		// deleteStreamAndSocial clears those.
		LogUtils.d(TAG, "Clear database");
		delete(MyitContentProvider.CONTENT_HOWTO_URI);
		delete(MyitContentProvider.CONTENT_BROADCASTNOTIFIATION_URI);
		delete(MyitContentProvider.CONTENT_SR_URI);
		delete(MyitContentProvider.CONTENT_SRANSWER_URI);
		delete(MyitContentProvider.CONTENT_SRACTIVITYLOG_URI);
		delete(MyitContentProvider.CONTENT_SRD_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONTEXT_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONNUMBER_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCHOICE_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCHOICEOPTION_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONMAP_URI);
		delete(MyitContentProvider.CONTENT_SRDQUESTIONCONDITIONMAP_URI);
		delete(MyitContentProvider.CONTENT_SRDACTIONS_URI);
		delete(MyitContentProvider.CONTENT_SRDSETTINGS_URI);
		delete(MyitContentProvider.CONTENT_CATEGORY_URI);
		delete(MyitContentProvider.CONTENT_CATEGORYHIERARCHYMAP_URI);
		delete(MyitContentProvider.CONTENT_CATEGORYSRD_URI);
		delete(MyitContentProvider.CONTENT_LOCATION_URI);
		delete(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI);
		delete(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI);
		delete(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI);
		delete(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETACTION_URI);
		delete(MyitContentProvider.CONTENT_FEATURESETTINGS_URI);
		delete(MyitContentProvider.CONTENT_REBRANDINGSETTINGS_URI);
		delete(MyitContentProvider.CONTENT_PERSON_URI);
		delete(MyitContentProvider.CONTENT_APPOINTMENT_URI);
		delete(MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI);
		delete(MyitContentProvider.CONTENT_SCHEDULESLOTUSAGE_URI);
		delete(MyitContentProvider.CONTENT_APPROVER_URI);
		delete(MyitContentProvider.CONTENT_APPROVAL_URI);
		delete(MyitContentProvider.CONTENT_APPROVAL_PROCESS_URI);
		delete(MyitContentProvider.CONTENT_APPROVAL_COMMENT_URI);
		delete(MyitContentProvider.CONTENT_QUICK_LINK_URI);
		delete(MyitContentProvider.CONTENT_SYNCTIME_URI);
	}

	@Override
	public void deleteStreamAndSocial(final CompleteListener<Void> listener, boolean isDeleteWhenPostNewPost) {
		// The expected callback count must equal the number of deletes queued below: four stream
		// tables, plus the three social tables when not posting. For example, false gives 7.
		final int operationsCount = isDeleteWhenPostNewPost ? STREAM_COUNT : STREAM_AND_SOCIAL_COUNT;
		// Reset before any delete is queued, so only this call's callbacks are counted.
		mDeleteCount = 0;

		CompleteListener countDeleteOperationsListener = new CompleteListener<Void>() {
			@Override
			public void onOperationCompleted(Void result) {
				mDeleteCount++;
				// The caller is notified once, when the last expected delete reports. With true,
				// the fourth callback triggers it.
				if (mDeleteCount == operationsCount) {
					listener.onOperationCompleted(null);
				}
			}
		};

		delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI);
		delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI);
		delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_ACTIVITY_COMMENT_URI);
		delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_ACTIVITY_LIKE_URI);
		if (!isDeleteWhenPostNewPost) {
			delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_FOLLOWING_URI);
			delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_OTHER_USER_FOLLOWING_URI);
			delete(countDeleteOperationsListener, MyitContentProvider.CONTENT_PROFILE_URI);
		}
	}

	@Override
	public void deleteContactInfo() {
		delete(MyitContentProvider.CONTENT_CONTACTINFO_URI);
	}

	@Override
	public void deleteComments(final CompleteListener<Void> completeListener) {
		// The listener fires on the main thread after the comment table has been cleared.
		delete(completeListener, MyitContentProvider.CONTENT_ACTIVITY_COMMENT_URI);
	}

    ///////////////
    /// QUERY
	@Override
	public void profile(final CompleteListener<SocialProfileVO> listener, String elementId) {
		// Nothing would receive the result, so no query is run. srd and service below apply the
		// same rule.
		if (listener == null) {
			return;
		}

		// Start time for the log below. The measured span includes both thread hops and the cursor
		// parsing.
		final long start = System.currentTimeMillis();
		query(new CompleteListener<Cursor>() {
			@Override
			public void onOperationCompleted(Cursor cursor) {
				// Runs on the main thread. The table class builds the profile from the cursor, and
				// the cursor is closed here after the listener returns.
				SocialProfileVO profile = ProfileTable.createProfile(cursor);
				listener.onOperationCompleted(profile);
				cursor.close();
				long end = System.currentTimeMillis();
				LogUtils.d(TAG, "profile load took " + String.valueOf(end - start) + " ms.");
			}
		}, MyitContentProvider.CONTENT_PROFILE_URI, "ELEMENTID = ?", new String[] { elementId });
	}

	@Override
	public void srd(final CompleteListener<SRD> listener, String srdId) {
		if (listener == null) {
			return;
		}

		query(new CompleteListener<Cursor>() {
			@Override
			public void onOperationCompleted(Cursor cursor) {
				// Built from the cursor the same way as the profile, then the cursor is closed
				// after delivery.
				SRD result = ServiceRequestDefinitionTable.createSRD(cursor);
				listener.onOperationCompleted(result);
				cursor.close();
			}
		}, MyitContentProvider.CONTENT_SRD_URI, "ID = ?", new String[] { srdId });
	}

	@Override
	public void service(final CompleteListener<Service> listener, String id) {
		if (listener == null) {
			return;
		}

		query(new CompleteListener<Cursor>() {
			@Override
			public void onOperationCompleted(Cursor cursor) {
				// The service is read from the cursor of the availability table, and the cursor is
				// closed after the listener returns.
				Service result = ServiceAvailabilityTable.fromCursor(cursor);
				listener.onOperationCompleted(result);
				cursor.close();
			}
		}, MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI, "ID = ?", new String[] { id });
	}

	/**
	 * Marks the appointment in one feed table as CANCELLED by rewriting the JSON stored in
	 * dataColumn, then reports to the listener on the main thread.
	 */
	private void updateCanceledAppointmentFeed(final CompleteListener listener, final String id, final String dataColumn, final Uri uri) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String[] projection = new String[] { dataColumn };
				String[] selectionArgs = new String[] { id };
				Cursor cursor = null;
				try {
					// An IllegalArgumentException from the provider is logged and handled like a
					// missing row.
					cursor = MyitApplication.getInstance().getContentResolver().query(uri, projection, "ID=?", selectionArgs, null);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to load existing entry.", e);
				}
				// With no row there is nothing to mark, but the listener is still notified so that
				// updateAppointment's counter reaches 2.
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null) {
						cursor.close();
					}
					notifyListenerIfExists(listener);
					return;
				}

				// Only the first matching row is read, and the cursor is closed before parsing
				// starts.
				String feedData = cursor.getString(cursor.getColumnIndex(dataColumn));
				cursor.close();
				// The stored JSON is parsed as appointment feed data and changed through its
				// editor, so fields other than the status keep their values.
				AppointmentFeedData data = (AppointmentFeedData)FeedDataUtils.parseFeedData(feedData, FeedObjectType.APPOINTMENT);
				AppointmentFeedData.AppointmentFeedDataEditor editor = data.getEditor();
				editor.setStatus("CANCELLED");
				String json = editor.toJsonObject().toString();

				ContentValues values = new ContentValues();
				values.put("ID", id);
				values.put(dataColumn, json);
				// Only stream rows also get DISPOSITION and ORDER_BY set; timeline rows keep
				// theirs.
				if (MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI.equals(uri)) {
					values.put("DISPOSITION", "unknown");
					values.put("ORDER_BY", 100);
				}

				// The update is handed to updateAll. Any exception thrown while handing it over is
				// swallowed, so the listener below still runs.
				try {
					List<ContentValues> valuesList = new ArrayList<ContentValues>();
					valuesList.add(values);
					updateAll(valuesList, uri);
				} catch (Exception e) {}
				// Posted to the main thread once the update has been handed to updateAll.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onOperationCompleted(null);
					}
				});
			}
		});
	}

	/**
	 * Works like updateCanceledAppointmentFeed but for request feed data and without a listener.
	 * The row's status is replaced and its MODIFIEDDATE is set.
	 */
	private void updateCanceledServiceRequestFeed(final String id, final String dataColumn, final Uri uri) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String[] projection = new String[] { dataColumn };
				String[] selectionArgs = new String[] { id };
				Cursor cursor = MyitApplication.getInstance().getContentResolver().query(uri, projection, "ID=?", selectionArgs, null);
				// With no feed row for this request, nothing is changed.
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}

				String feedData = cursor.getString(cursor.getColumnIndex(dataColumn));
				cursor.close();
				RequestFeedData data = (RequestFeedData)FeedDataUtils.parseFeedData(feedData, FeedObjectType.REQUEST);
				RequestFeedData.RequestFeedDataEditor editor = data.getEditor();
				editor.setStatus(8000);
				String json = editor.toJsonObject().toString();

				ContentValues values = new ContentValues();
				values.put("ID", id);
				values.put(dataColumn, json);
                // The modified date is the current time in epoch milliseconds.
                values.put("MODIFIEDDATE", System.currentTimeMillis());
				// Written through update, which queues another task that matches the row by the ID
				// put above.
				update(values, uri);
			}
		});
	}

    /**
     * @param entriesToSave uses 'ID' column for searching corresponding entry in DB, if entry is found it will be updated
     *                      new entry will be inserted otherwise.
     */
	private void save(final List<ContentValues> entriesToSave, final Uri contentURI) {
		// All entries are written one after another inside a single task, and no completion is
		// reported.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				for (ContentValues entry : entriesToSave) {
					DatabaseHelper.updateTableEntry(MyitApplication.getInstance().getContentResolver(), entry, contentURI);
				}
				long end = System.currentTimeMillis();
			}
		});
	}

	private void insert(final List<ContentValues> valuesToInsert, final Uri contentURI) {
		// Bulk insert with no completion reporting.
		insert(valuesToInsert, contentURI, null);
	}

	/**
	 * Inserts all of the given values with a single bulkInsert on a background thread.
	 * @param valuesToInsert need to be unique, there is no update logic.
	 */
	private void insert(final List<ContentValues> valuesToInsert, final Uri contentURI, final CompleteListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// A single bulkInsert call covers the whole list. toArray with a zero-length array
				// returns an array sized to the list, so an empty list passes an empty array.
				MyitApplication.getInstance().getContentResolver().bulkInsert(contentURI, valuesToInsert.toArray(new ContentValues[0]));
				long end = System.currentTimeMillis();
				// Reached only after bulkInsert returns, so the listener sees the rows already
				// written.
				notifyListenerIfExists(listener);
			}
		});
	}

	/**
	 * Single-entry upsert by ID, with no completion reporting.
	 */
	private void save(final ContentValues entryToSave, final Uri contentURI) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				DatabaseHelper.updateTableEntry(MyitApplication.getInstance().getContentResolver(), entryToSave, contentURI);
				long end = System.currentTimeMillis();
			}
		});
	}

    /**
     * Similar to {@link com.zaldetra.myit.data.storage.DatabaseStorage#save(ContentValues, android.net.Uri)}
     * with addition that it will notify given listener after save operation is completed.
     */
	private void save(final ContentValues entryToSave, final Uri contentURI, final DataStorage.CompleteListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				DatabaseHelper.updateTableEntry(MyitApplication.getInstance().getContentResolver(), entryToSave, contentURI);
				long end = System.currentTimeMillis();
				// The listener runs on the main thread after the single upsert.
				notifyListenerIfExists(listener);
			}
		});
	}

	/**
	 * Applies the same partial values to the row with the ID held in values, in both the stream
	 * and the timeline.
	 */
	private void updateActivityStream(final ContentValues values) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Uri[] uris = new Uri[] {
						MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI,
						MyitContentProvider.CONTENT_TIMELINE_URI
				};
				for (Uri uri : uris) {
					// Each URI is tried on its own, so an exception on one table is printed and
					// the other table is still updated.
					try {
						String id = values.getAsString("ID");
						String selection = "id = ?";
						String[] selectionArgs = new String[] { id };
						MyitApplication.getInstance().getContentResolver().update(uri, values, selection, selectionArgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * One task updates the entries in order. No row is inserted when none has a matching ID.
	 */
	private void updateAll(final List<ContentValues> updateData, final Uri uri) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				for (ContentValues contentValues : updateData) {
					updateInternal(contentValues, uri);
				}

			}
		});
	}

	/**
	 * Same as the list save, but the listener is reported after the last entry. An empty list only
	 * notifies.
	 */
	private void updateOrInsertAll(final List<ContentValues> updateData, final Uri uri, final DataStorage.CompleteListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				for (ContentValues contentValues : updateData) {
					DatabaseHelper.updateTableEntry(MyitApplication.getInstance().getContentResolver(), contentValues, uri);
				}
				long end = System.currentTimeMillis();
				notifyListenerIfExists(listener);
			}
		});
	}

	/**
	 * Runs on the calling thread and returns the number of rows updated. A missing ID returns 0
	 * without calling the provider.
	 */
	private int updateInternal(ContentValues updateData, Uri uri) {
		long start = System.currentTimeMillis();
		ContentResolver cr = MyitApplication.getInstance().getContentResolver();
		String id = updateData.getAsString("ID");
		String[] selectionArgs = new String[] { id };
		int update = 0;
		if (id != null) {
			update = cr.update(uri, updateData, "id = ?", selectionArgs);
			long end = System.currentTimeMillis();
		}
		return update;
	}

    /**
     * Runs {@link com.zaldetra.myit.data.storage.DatabaseStorage#updateInternal(android.content.ContentValues, android.net.Uri)}
     * on a background thread.
     * @param updateData updates the entry that is searched in the DB by 'ID' column.
     */
	private void update(final ContentValues updateData, final Uri uri) {
		// The row count from updateInternal is discarded.
		mExecutor.execute(new Runnable() {
            @Override
            public void run() {
            updateInternal(updateData, uri);
            }
        });
	}

    ///////////////
    /// DELETE HELPERS
	private void deleteTableEntriesInList(final List<String> entriesToLeave, final Uri contentURI) {
		// A null or empty list means there is nothing to delete.
		if (entriesToLeave == null || entriesToLeave.size() == 0) {
			return;
		}

		// Below 1000 ids one statement is used; from 1000 up, the list is split into chunks of
		// 999. For example, 2500 ids become chunks of 999, 999 and 502, each deleted by its own
		// task.
		if (entriesToLeave.size() < SQLITE_MAX_EXPR_DEPTH) {
			doDeleteInList(entriesToLeave, contentURI);
		} else {
			List<List<String>> listParts = splitList(entriesToLeave, SQLITE_MAX_EXPR_DEPTH-1);
			for (List<String> listPart : listParts) {
				doDeleteInList(listPart, contentURI);
			}
		}
	}

	private void doDeleteInList(List<String> entriesToDelete, Uri contentURI) {
		// One placeholder per id, with the ids bound as selection arguments instead of being
		// written into the SQL text.
		String[] selectionArgs = new String[entriesToDelete.size()];
		StringBuilder whereClause = new StringBuilder();
		for (int i = 0; i < entriesToDelete.size(); i++) {
			selectionArgs[i] = entriesToDelete.get(i);
			// Terms are joined with AND, giving "id = ? AND id = ?" for two ids.
			whereClause.append("id = ?");
			if (i < entriesToDelete.size() - 1)
				whereClause.append(" AND ");
		}
		// Queued as a background delete with no listener.
		delete(null, contentURI, whereClause.toString(), selectionArgs);
	}


	private void deleteTableEntriesNotInList(final List<String> entriesToLeave, final Uri contentURI) {
		if (entriesToLeave == null || entriesToLeave.size() == 0) {
			return;
		}

		// Fewer than 1000 ids go into one statement. From 1000 up, the stored ids are read and each
		// one missing from the list is deleted on its own. A null or empty list returns without
		// deleting anything, so passing no ids keeps the whole table.
		if (entriesToLeave.size() < SQLITE_MAX_EXPR_DEPTH) {
			// The whole keep-list fits in one statement, built by doDeleteNotInList.
			doDeleteNotInList(entriesToLeave, contentURI);
		} else {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ContentResolver cr = MyitApplication.getInstance().getContentResolver();
					// A HashSet makes each membership check a constant-time lookup among the ids
					// to keep.
					Set<String> idsToLeave = new HashSet<String>(entriesToLeave);
					List<String> idsToDelete = new ArrayList<String>();
					// Reads only the ID column of every row behind the URI.
					Cursor cursor = cr.query(contentURI, new String[] { "ID" }, null, null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String id = cursor.getString(0);
							// Rows with a null ID are never deleted.
							if (id != null && !idsToLeave.contains(id)) {
								idsToDelete.add(id);
							}
						}
						cursor.close();
					}
					// The deletes run one per row after the cursor is closed, all inside this same
					// task.
					for (String id : idsToDelete) {
						cr.delete(contentURI, "id = ?", new String[] { id });
					}
				}
			});
		}
	}

	private void doDeleteNotInList(List<String> entriesToLeave, Uri contentURI) {
		// One selection argument per id to keep, bound in list order.
		String[] selectionArgs = new String[entriesToLeave.size()];
		StringBuilder whereClause = new StringBuilder();
		for (int i = 0; i < entriesToLeave.size(); i++) {
			selectionArgs[i] = entriesToLeave.get(i);
			// "id != ?" terms joined by AND delete a row only if it differs from every kept id.
			// For example, keeping a and b gives "id != ? AND id != ?" with args [a, b]. Under SQL
			// rules a row with a NULL id never satisfies this, which matches the large-list path.
			whereClause.append("id != ?");
			if (i < entriesToLeave.size() - 1)
				whereClause.append(" AND ");
		}
		delete(null, contentURI, whereClause.toString(), selectionArgs);
	}

	/**
	 * Clears every row behind the URI, with no listener.
	 */
	private void delete(final Uri contentURI) {
		delete(null, contentURI, null, null);
	}

	private void delete(final CompleteListener listener, final Uri contentURI) {
		delete(listener, contentURI, null, null);
	}

	/**
	 * The whole delete runs in one task, and the listener, if any, is posted to the main thread
	 * after the provider returns.
	 */
	private void delete(final CompleteListener listener, final Uri contentURI, final String whereClause, final String[] selectionArgs) {
		mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MyitApplication.getInstance().getContentResolver().delete(contentURI, whereClause, selectionArgs);
                notifyListenerIfExists(listener);
            }
        });
	}

	/**
	 * Queries all columns behind the URI. The cursor, which may be null, is handed to the listener
	 * on the main thread, and closing it is the listener's job.
	 */
	private void query(final CompleteListener<Cursor> listener, final Uri contentURI, final String whereClause, final String[] selectionArgs) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Cursor cursor = MyitApplication.getInstance().getContentResolver().query(contentURI, null, whereClause, selectionArgs, null);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onOperationCompleted(cursor);
					}
				});
			}
		});
	}

	/**
	 * It will split list to number of parts in order to not exceeds SQLLite limit of maximum entries
	 * in query filter.
	 */
	private <T> List<List<T>> splitList(List<T> bigList, int maxChunk) {
		// Chunks are subList views of bigList, so bigList must not be changed while they are in
		// use. For example, 2000 items with maxChunk 999 give the ranges [0,999), [999,1998) and
		// [1998,2000).
		List<List<T>> result = new ArrayList<List<T>>();
		int count = bigList.size();
		for (int i = 0; i < count; i += maxChunk) {
			List<T> subList = bigList.subList(i, Math.min(count, i + maxChunk));
			result.add(subList);
		}
		return result;
	}

	/**
	 * Lets background tasks report completion on the main thread. A null listener is ignored, so
	 * callers may pass null.
	 */
	private void notifyListenerIfExists(final CompleteListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                listener.onOperationCompleted(null);
                }
            });
		}
	}
}
