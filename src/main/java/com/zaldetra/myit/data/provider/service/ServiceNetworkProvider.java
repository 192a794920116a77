/*
 * Fetches the logged-in user's services and service availability actions from a REST backend,
 * caches them in a DataStorage, and reports results through DataListener callbacks. Each network
 * method builds a request, enqueues it with Retrofit, and on a response writes to storage before
 * calling onSuccess. Transport failures become REQUEST_FAILED. localService reads only from
 * storage and never touches the network. The storage given to the constructor is shared by all
 * four methods.
 */
package com.zaldetra.myit.data.provider.service;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.request.servicerequest.ServiceActionsRequest;
import com.zaldetra.myit.data.model.request.servicerequest.ServicesRequest;
import com.zaldetra.myit.data.model.request.servicerequest.UpdateServiceRequest;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.util.PreferencesManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network provider that serves service related data
 */
public class ServiceNetworkProvider implements ServiceProvider {
    /**
     * Shared by every callback: fetched lists and updated services are written here, and
     * localService reads from it.
     */
    private DataStorage mDataStorage;
    /**
     * Supplies the login name sent with the list requests.
     */
    private PreferencesManager mPreferencesManager;

    /**
     * Preferences come from the application singleton, so MyitApplication must be set up before
     * this constructor runs.
     */
    public ServiceNetworkProvider(DataStorage storage) {
        mPreferencesManager = MyitApplication.getPreferencesManager();
        mDataStorage = storage;
    }

    @Override
    public void services(final DataListener<List<Service>> listener) {
        String username = mPreferencesManager.getUserLogin();
        // The call is asynchronous, so this method returns before the listener is called.
        RestApiServiceManager.getInstance().services(new ServicesRequest(username)).enqueue(new Callback<List<RestResponse<Service>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Service>>> call, Response<List<RestResponse<Service>>> response) {
                // Storage is written before onSuccess, so a listener that rereads storage already
                // sees the new list.
                List<Service> services = ProviderUtils.process(response, "MYIT_MY_SERVICES");
                // Save data to storage
                mDataStorage.saveServices(services);
                // Update listener
                listener.onSuccess(services);
            }

            @Override
            public void onFailure(Call<List<RestResponse<Service>>> call, Throwable t) {
                // Every transport failure, whatever its cause, is reported with the single
                // REQUEST_FAILED code.
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void localService(final DataListener<Service> listener, String serviceId) {
        // With no listener there is nobody to report to, so the lookup is skipped entirely.
        if (listener == null) {
            return;
        }

        // Validate input and return error if parameters are not valid
        if (TextUtils.isEmpty(serviceId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Answered from storage alone: an id that storage does not hold yields ITEM_NOT_FOUND
        // rather than a network request.
        mDataStorage.service(new DataStorage.CompleteListener<Service>() {
            @Override
            public void onOperationCompleted(Service item) {
                if (item != null) {
                    listener.onSuccess(item);
                } else {
                    listener.onError(ErrorCode.ITEM_NOT_FOUND);
                }
            }
        }, serviceId);
    }

    @Override
    public void updateService(final DataListener<UpdateServiceResponse> listener, final Service service) {
        if (listener == null) {
            return;
        }

        // validate input
        if (service == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The whole Service object is sent; the local copy is changed only after the server
        // replies.
        RestApiServiceManager.getInstance().updateService(new UpdateServiceRequest(service)).enqueue(new Callback<UpdateServiceResponse>() {
            @Override
            public void onFailure(Call<UpdateServiceResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<UpdateServiceResponse> call, Response<UpdateServiceResponse> response) {
                // A missing response or empty body gives INVALID_RESPONSE and leaves storage
                // untouched.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                } else {
                    UpdateServiceResponse serverResponse = response.body();

                    // update modified date from service response
                    service.setModifiedDate(serverResponse.getModifiedDate());
                    // The caller's Service object takes the server's modified date before it is
                    // stored, so storage gets the server timestamp and the caller's object carries
                    // it too.
                    mDataStorage.updateService(service);

                    listener.onSuccess(serverResponse);
                }
            }
        });
    }

    /**
     * Follows the same pattern as services(): a request built from the login name, then a store,
     * then the listener.
     */
    @Override
    public void serviceActions(final DataListener<List<Action>> listener) {
        String username = mPreferencesManager.getUserLogin();
        RestApiServiceManager.getInstance().serviceActions(new ServiceActionsRequest(username)).enqueue(new Callback<List<RestResponse<Action>>>() {
            @Override
            public void onFailure(Call<List<RestResponse<Action>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call<List<RestResponse<Action>>> call, Response<List<RestResponse<Action>>> response) {
                // The actions are saved before onSuccess, as with the service list.
                List<Action> actions = ProviderUtils.process(response, "MYIT_ALL_SERVICE_AVAILABILITY_ACTIONS");

                // Save data to storage
                mDataStorage.saveServiceActions(actions);

                // Update listener
                listener.onSuccess(actions);
            }
        });
    }
}
