/*
 * Fetches app settings, user preferences, person records, the on-behalf-of privilege flag and the
 * supported request features and statuses from the REST service, through the shared
 * RestApiServiceManager client. Each method enqueues one asynchronous call and returns at once;
 * its result comes only through the DataListener callbacks. A successful reply is unpacked, then
 * cached in DataStorage or PreferencesManager, or pushed into the static RebrandingHelper or
 * FeatureSettingsHelper, and only after that is the listener notified. So a listener that reads
 * those helpers or stores inside onSuccess already sees the new values. Every transport failure is
 * reported as ErrorCode.REQUEST_FAILED and the Throwable is dropped.
 */
package com.zaldetra.myit.data.provider.settings;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.OBOPrivileges;
import com.zaldetra.myit.data.model.request.FeatureSettingsRequest;
import com.zaldetra.myit.data.model.request.HasOBOPrivilegesRequest;
import com.zaldetra.myit.data.model.request.PersonRequest;
import com.zaldetra.myit.data.model.request.RebrandingSettingsRequest;
import com.zaldetra.myit.data.model.request.UpdateUserPreferencesRequest;
import com.zaldetra.myit.data.model.request.UserPreferencesRequest;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;

import java.util.Arrays;
import java.util.List;

import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network-backed SettingsProvider. It holds no per-call state, so overlapping calls to different
 * methods do not share anything but the storage, preferences and static helpers they write to.
 */
public class SettingsNetworkProvider implements SettingsProvider {

    /**
     * Receives the cached lists after successful fetches. personById, hasOBOPrivileges and the
     * three supported-value methods do not write to it.
     */
    private final DataStorage mDataStorage;
    /**
     * Read by person() for the login id and written by hasOBOPrivileges() with the fetched flag.
     */
    private final PreferencesManager mPreferencesManager;

    public SettingsNetworkProvider(DataStorage dataStorage) {
        this.mDataStorage = dataStorage;
        // The manager is looked up once here, so later reads and writes go through this same
        // reference.
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void rebrandingSettings(final DataListener<List<RebrandingSettings>> listener) {

        RestApiServiceManager.getInstance().rebrandingSettings(new RebrandingSettingsRequest()).enqueue(new Callback<List<RestResponse<RebrandingSettings>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<RebrandingSettings>>> call, Response<List<RestResponse<RebrandingSettings>>> response) {
                // Whatever ProviderUtils.process returns is passed unchanged to storage, the
                // helper and the listener; nothing here checks it for null or emptiness.
                List<RebrandingSettings> settings = ProviderUtils.process(response, "MYIT_REBRANDING_SETTINGS");

                // save settings in local storage
                mDataStorage.saveRebrandingSettings(settings);
                // apply settings to the rebranding helper
                RebrandingHelper.populateFromModel(settings);
                // Called last, so the storage and RebrandingHelper are already updated when the
                // listener runs.
                listener.onSuccess(settings);
            }

            @Override
            public void onFailure(Call<List<RestResponse<RebrandingSettings>>> call, Throwable t) {
                // The cause is discarded, so a timeout and a refused connection look the same to
                // the caller.
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void featureSettings(final DataListener<List<FeatureSettings>> listener) {
        RestApiServiceManager.getInstance().featureSettings(new FeatureSettingsRequest(-1L)).enqueue(new Callback<List<RestResponse<FeatureSettings>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<FeatureSettings>>> call, Response<List<RestResponse<FeatureSettings>>> response) {
                // The key passed to process selects this reply's data; the storage and helper
                // calls below run before onSuccess, in the same way as for rebranding.
                List<FeatureSettings> settings = ProviderUtils.process(response, "FEATURES");

                mDataStorage.saveFeatureSettings(settings);
                FeatureSettingsHelper.populateFromModel(settings);
                listener.onSuccess(settings);
            }

            @Override
            public void onFailure(Call<List<RestResponse<FeatureSettings>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }


    @Override
    public void userPreferences(DataListener<List<UserPreferences>> listener) {
        RestApiServiceManager.getInstance().userPreferences(new UserPreferencesRequest()).enqueue(new Callback<List<RestResponse<UserPreferences>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<UserPreferences>>> call, Response<List<RestResponse<UserPreferences>>> response) {
                // Unlike feature and rebranding settings, preferences go only to storage; no
                // helper is populated.
                List<UserPreferences> preferences = ProviderUtils.process(response, "MYIT_USER_PREFERENCES");
                // save preferences to local storage
                mDataStorage.saveUserPreferences(preferences);

                listener.onSuccess(preferences);
            }

            @Override
            public void onFailure(Call<List<RestResponse<UserPreferences>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void updateUserPreferences(DataListener<Void> listener, final UserPreferences userPreferences) {

        // With no listener the method returns before building a request, so nothing is sent to the
        // server and storage stays unchanged.
        if (listener == null) {
            return;
        }

        // A null model is rejected synchronously, before any network call, with
        // INVALID_INPUT_PARAMETERS instead of the network error codes.
        if (userPreferences == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().updateUserPreferences(new UpdateUserPreferencesRequest(userPreferences)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit also calls onResponse for HTTP error statuses. Those are reported as
                // errors, so local storage is updated only when the server took the change.
                // onSuccess gets the Void body, which carries no value.
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // update local storage with new preferences
                mDataStorage.updateUserPreferences(userPreferences);
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void person(final DataListener<Person> listener) {

        // The current login id doubles as the person id, so this is the same request personById
        // makes, just with the stored login.
        String userId = mPreferencesManager.getUserLogin();

        RestApiServiceManager.getInstance().person(new PersonRequest(userId)).enqueue(new Callback<List<RestResponse<Person>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Person>>> call, Response<List<RestResponse<Person>>> response) {
                // The whole list is saved below, even when it is empty or holds more than one
                // person.
                List<Person> responses = ProviderUtils.process(response, "MYIT_PERSON_BY_LOGIN_ID");
                // save person to local storage
                mDataStorage.savePeople(responses);
                // if we found person by ID, there is only one person
                if (responses.size() > 0) {
                    // Only the first entry is returned. For example, a reply with two people saves
                    // both but hands back the first; an empty reply saves the empty list and
                    // reports INVALID_RESPONSE.
                    listener.onSuccess(responses.get(0));
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<List<RestResponse<Person>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void personById(final DataListener<Person> listener, String personId) {

        // Same endpoint and processing key as person(), but the result is not saved to storage.
        RestApiServiceManager.getInstance().person(new PersonRequest(personId)).enqueue(new Callback<List<RestResponse<Person>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Person>>> call, Response<List<RestResponse<Person>>> response) {
                List<Person> responses = ProviderUtils.process(response, "MYIT_PERSON_BY_LOGIN_ID");

                // if we found person by ID, there is only one person
                if (responses.size() > 0) {
                    listener.onSuccess(responses.get(0));
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<List<RestResponse<Person>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void hasOBOPrivileges(final DataListener<Boolean> listener) {
        RestApiServiceManager.getInstance().hasOBOPrivileges(new HasOBOPrivilegesRequest()).enqueue(new Callback<List<RestResponse<OBOPrivileges>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<OBOPrivileges>>> call, Response<List<RestResponse<OBOPrivileges>>> response) {
                // CollectionUtils.isEmpty is true for null or empty, so this rejects a missing
                // response, a null or empty body, and a first entry whose items are null or empty.
                // Only the first entry and its first item are ever read.
                if (response == null || CollectionUtils.isEmpty(response.body()) || CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                boolean hasOBOprivileges = response.body().get(0).getItems().get(0).hasOBOPrivileges();
                // Persisted before the listener is told, so the flag is available from preferences
                // even if the listener ignores it.
                mPreferencesManager.setOboPrivileges(hasOBOprivileges);
                listener.onSuccess(hasOBOprivileges);
            }

            @Override
            public void onFailure(Call<List<RestResponse<OBOPrivileges>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void srSupportedFeatures(DataListener<String[]> listener) {

        RestApiServiceManager.getInstance().SRFeatures().enqueue(new Callback<String[]>() {
            @Override
            public void onResponse(Call<String[]> call, Response<String[]> response) {
                // Retrofit leaves body() null for non-2xx replies, so HTTP errors land in the null
                // check below. An empty array is not null and passes through.
                String[] features = response.body();

                if (features == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // Arrays.asList wraps the same array that goes to the listener, so changing an
                // element through either one is seen by the other.
                FeatureSettingsHelper.setRequestFeatures(Arrays.asList(features));
                listener.onSuccess(features);
            }

            @Override
            public void onFailure(Call<String[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void approvalSupportedStatuses(DataListener<String[]> listener) {
        // Same flow as srSupportedFeatures, with the reply stored as approval statuses in
        // FeatureSettingsHelper.
        RestApiServiceManager.getInstance().AprovalStatuses().enqueue(new Callback<String[]>() {
            @Override
            public void onResponse(Call<String[]> call, Response<String[]> response) {
                String[] statuses = response.body();

                if (statuses == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // The helper is set before onSuccess, so the listener can read the new statuses
                // from it.
                FeatureSettingsHelper.setApprovalStatuses(Arrays.asList(statuses));
                listener.onSuccess(statuses);
            }

            @Override
            public void onFailure(Call<String[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void srSupportedStatuses(DataListener<Integer[]> listener) {
        // Same flow again, with Integer codes instead of strings.
        RestApiServiceManager.getInstance().SRStatuses().enqueue(new Callback<Integer[]>() {
            @Override
            public void onResponse(Call<Integer[]> call, Response<Integer[]> response) {
                Integer[] statuses = response.body();

                // A null body, including one from an HTTP error reply, leaves the helper's
                // previous request statuses in place.
                if (statuses == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                FeatureSettingsHelper.setRequestStatuses(Arrays.asList(statuses));
                listener.onSuccess(statuses);
            }

            @Override
            public void onFailure(Call<Integer[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

}
