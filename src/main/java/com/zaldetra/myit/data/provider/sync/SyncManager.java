/*
 * Runs batches of data-refresh requests across the app's providers and reports one completion per
 * batch. Each sync method builds a counting listener sized to the number of calls it issues and
 * passes that same listener to every call. It fires the caller's onSuccess once the count is
 * reached. Failures count the same as successes, so completion means every call answered, not that
 * all succeeded. Batches built with initWithUpdate also refresh containment info in DataStorage
 * before reporting. syncAll first clears stream and social data and starts its requests only after
 * that delete completes.
 */
package com.zaldetra.myit.data.provider.sync;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamNetworkProvider;
import com.zaldetra.myit.data.provider.activitystream.ActivityStreamProvider;
import com.zaldetra.myit.data.provider.appointment.AppointmentManager;
import com.zaldetra.myit.data.provider.appointment.AppointmentProvider;
import com.zaldetra.myit.data.provider.location.LocationNetworkProvider;
import com.zaldetra.myit.data.provider.location.LocationProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileManager;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileProvider;
import com.zaldetra.myit.data.provider.service.ServiceNetworkProvider;
import com.zaldetra.myit.data.provider.service.ServiceProvider;
import com.zaldetra.myit.data.provider.servicerequest.ServiceRequestManager;
import com.zaldetra.myit.data.provider.servicerequest.ServiceRequestProvider;
import com.zaldetra.myit.data.provider.settings.SettingsNetworkProvider;
import com.zaldetra.myit.data.provider.settings.SettingsProvider;
import com.zaldetra.myit.data.provider.support.SupportNetworkProvider;
import com.zaldetra.myit.data.provider.support.SupportProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;

public class SyncManager implements SyncProvider {

    private static final String TAG = "SyncManager";

    /**
     * Each count must equal the number of provider calls in the matching sync method: a lower
     * count finishes early, a higher one never finishes. E.g. doSyncAll issues 22 calls, plus 2
     * social calls when they are not skipped, for 24.
     */
    private static final int SYNC_STREAM_REQUESTS_COUNT = 3;
    private static final int SYNC_LOCATIONS_REQUESTS_COUNT = 2;
    private static final int SYNC_SERVICES_REQUESTS_COUNT = 3;
    private static final int SYNC_SUPPORT_REQUESTS_COUNT = 7;
    private static final int SYNC_SRDS_REQUESTS_COUNT = 2;
    private static final int SYNC_SOCIAL_REQUESTS_COUNT = 2;
    private static final int SYNC_ALL_REQUESTS_COUNT = 22;

    private PreferencesManager mPreferencesManager;
    private SettingsProvider mSettingsProvider;
    private ServiceRequestProvider mServiceRequestProvider;
    private AppointmentProvider mAppointmentProvider;
    private SupportProvider mSupportProvider;
    private LocationProvider mLocationProvider;
    private ActivityStreamProvider mActivityFeedProvider;
    private ServiceProvider mServiceProvider;
    private PeopleProfileProvider mPeopleProfileProvider;
    private DataStorage mDataStorage;

    /**
     * Every provider is built over the same DataStorage, so data saved by any of them lands in one
     * store.
     */
    public SyncManager(DataStorage dataStorage) {
        this.mActivityFeedProvider = new ActivityStreamNetworkProvider(dataStorage);
        this.mSettingsProvider = new SettingsNetworkProvider(dataStorage);
        this.mServiceRequestProvider = new ServiceRequestManager(dataStorage);
        this.mAppointmentProvider = new AppointmentManager(dataStorage);
        this.mSupportProvider = new SupportNetworkProvider(dataStorage);
        this.mLocationProvider = new LocationNetworkProvider(dataStorage);
        this.mServiceProvider = new ServiceNetworkProvider(dataStorage);
        this.mPeopleProfileProvider = new PeopleProfileManager(dataStorage);
        this.mPreferencesManager = MyitApplication.getPreferencesManager();
        this.mDataStorage = dataStorage;
    }

    @Override
    public void syncAll(final DataListener<Void> listener, final boolean shouldSkipSocial) {
        // Requests start only from the delete's completion callback, so new stream and social data
        // is written after the old data is removed; the skip flag is passed on to the delete as
        // well.
        mDataStorage.deleteStreamAndSocial(new DataStorage.CompleteListener<Void>() {
            @Override
            public void onOperationCompleted(Void result) {
                doSyncAll(listener, shouldSkipSocial);
            }
        }, shouldSkipSocial);
    }

    private void doSyncAll(final DataListener<Void> listener, boolean shouldSkipSocial) {
        // The total covers the two social calls when they are issued.
        DataListener dataListener = initWithUpdate(listener, shouldSkipSocial
                ? SYNC_ALL_REQUESTS_COUNT : SYNC_ALL_REQUESTS_COUNT + SYNC_SOCIAL_REQUESTS_COUNT);

        mSettingsProvider.rebrandingSettings(dataListener);
        mSettingsProvider.featureSettings(dataListener);
        mSettingsProvider.srSupportedStatuses(dataListener);
        mSettingsProvider.approvalSupportedStatuses(dataListener);
        mSettingsProvider.srSupportedFeatures(dataListener);

        // Skipping social leaves out exactly these two calls, which is why the total drops by
        // SYNC_SOCIAL_REQUESTS_COUNT.
        if (!shouldSkipSocial) {
            mPeopleProfileProvider.profile(dataListener, mPreferencesManager.getUserLogin(),
                    SocialItemType.PEOPLE);
            mPeopleProfileProvider.following(dataListener, "user");
        }

        mSettingsProvider.userPreferences(dataListener);
        mSettingsProvider.person(dataListener);
        mSettingsProvider.hasOBOPrivileges(dataListener);
        mServiceRequestProvider.approvers(dataListener);
        mServiceRequestProvider.SRDs(dataListener);
        mServiceRequestProvider.SRDSettings(dataListener);
        mServiceRequestProvider.categoriesAndRelationships(dataListener);
        mServiceRequestProvider.serviceRequests(dataListener);
        mAppointmentProvider.appointments(dataListener);
        mAppointmentProvider.calendars(dataListener);
        mSupportProvider.contactInfo(dataListener);
        mSupportProvider.howTo(dataListener);
        mLocationProvider.locations(dataListener);
        mActivityFeedProvider.broadcasts(dataListener);
        mActivityFeedProvider.activityStreamNotifications(dataListener);
        mServiceProvider.services(dataListener);
        mServiceProvider.serviceActions(dataListener);
    }

    @Override
    public void syncSRDs(DataListener<Void> listener) {
        // Two calls, categories and relationships plus SRDs with their questions, matching
        // SYNC_SRDS_REQUESTS_COUNT.
        DataListener dataListener = initWithUpdate(listener, SYNC_SRDS_REQUESTS_COUNT);
        mServiceRequestProvider.categoriesAndRelationships(dataListener);
        mServiceRequestProvider.SRDsAndQuestions(dataListener);
    }

    @Override
    public void syncServices(DataListener<Void> listener) {
        // Uses init rather than initWithUpdate, so containment info is not refreshed when this
        // batch ends; the same holds for syncLocations and syncActivityStream.
        DataListener dataListener = init(listener, SYNC_SERVICES_REQUESTS_COUNT);
        mServiceProvider.services(dataListener);
        mServiceProvider.serviceActions(dataListener);
        mPeopleProfileProvider.following(dataListener, "user");
    }

    @Override
    public void syncLocations(DataListener<Void> listener) {
        DataListener dataListener = init(listener, SYNC_LOCATIONS_REQUESTS_COUNT);
        mLocationProvider.locations(dataListener);
        mPeopleProfileProvider.following(dataListener, "user");
    }

    @Override
    public void syncActivityStream(DataListener<Void> listener) {
        DataListener dataListener = init(listener, SYNC_STREAM_REQUESTS_COUNT);
        mAppointmentProvider.appointments(dataListener);
        mPeopleProfileProvider.following(dataListener, "user");
        mServiceRequestProvider.SRDSettings(dataListener);
    }

    @Override
    public void syncSupport(DataListener<Void> listener) {
        // Seven calls across five providers, matching SYNC_SUPPORT_REQUESTS_COUNT; rebranding
        // settings, locations and calendars are refreshed here too.
        DataListener dataListener = initWithUpdate(listener, SYNC_SUPPORT_REQUESTS_COUNT);
        mSupportProvider.howTo(dataListener);
        mSupportProvider.contactInfo(dataListener);
        mServiceRequestProvider.SRDsAndQuestions(dataListener);
        mServiceRequestProvider.categoriesAndRelationships(dataListener);
        mSettingsProvider.rebrandingSettings(dataListener);
        mLocationProvider.locations(dataListener);
        mAppointmentProvider.calendars(dataListener);
    }

    private void handleResponseWithUpdate(DataListener<?> listener, int executedRequestsCount, int requestsCount) {
        // Fires only on the callback that makes the count equal the total. Extra callbacks after
        // that push the count past it and only log. Containment info is updated before the caller
        // is told.
        if (executedRequestsCount == requestsCount) {
            mDataStorage.updateContainmentInfo();
            listener.onSuccess(null);
        }

        LogUtils.d(TAG, "executed requests count: " + executedRequestsCount
                + ", total count: " + requestsCount);
    }

    /**
     * Returns one listener that all calls in the batch share, with the batch's own count, so that
     * batches running at the same time (the feed's sync starts two) do not reset each other. Each
     * call must report exactly once.
     */
    private DataListener<?> initWithUpdate(final DataListener<Void> listener, final int requestCount) {
        // A one-element array gives the anonymous listener a mutable counter while the captured
        // variable stays final; each batch gets its own array.
        final int[] executed = new int[1];
        return new DataListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                handleResponseWithUpdate(listener, ++executed[0], requestCount);
            }

            @Override
            public void onError(ErrorCode error) {
                // An error still counts toward the total, so the batch completes with onSuccess
                // even if some or all calls failed.
                handleResponseWithUpdate(listener, ++executed[0], requestCount);
            }
        };
    }

    /**
     * Same completion rule as handleResponseWithUpdate, but DataStorage is not touched.
     */
    private void handleResponse(DataListener<?> listener, int executedRequestsCount, int requestsCount) {
        if (executedRequestsCount == requestsCount) {
            listener.onSuccess(null);
        }

        LogUtils.d(TAG, "executed requests count: " + executedRequestsCount
                + ", total count: " + requestsCount);
    }

    private DataListener<?> init(final DataListener<Void> listener, final int requestCount) {
        final int[] executed = new int[1];
        return new DataListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                handleResponse(listener, ++executed[0], requestCount);
            }

            @Override
            public void onError(ErrorCode error) {
                handleResponse(listener, ++executed[0], requestCount);
            }
        };
    }
}
