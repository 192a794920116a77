/*
 * Issues the appointment REST calls through the shared RestApiServiceManager and turns each
 * Retrofit callback into a DataListener success or an ErrorCode. The list calls for appointments
 * and calendars go through ProviderUtils.process with a result key. Slot usages, cancel and create
 * read the typed response body directly. User-scoped requests read the login from
 * PreferencesManager at call time. After a non-null body, cancel and create set the activity-feed
 * update flag in DataProviderState. A transport failure surfaces as REQUEST_FAILED in every method
 * that enqueues a call.
 */
package com.zaldetra.myit.data.provider.appointment;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.request.AppointmentCancelRequest;
import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;
import com.zaldetra.myit.data.model.request.AppointmentsRequest;
import com.zaldetra.myit.data.model.request.CalendarsRequest;
import com.zaldetra.myit.data.model.request.SlotUsageRequest;
import com.zaldetra.myit.data.model.response.AppointmentCancelResponse;
import com.zaldetra.myit.data.model.response.AppointmentCreateResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.util.PreferencesManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentNetworkProvider implements AppointmentProvider {

    /**
     * Taken from MyitApplication when the provider is created, and reused for every request that
     * needs the user login.
     */
    private PreferencesManager mPreferencesManager = MyitApplication.getPreferencesManager();

    public AppointmentNetworkProvider() {
    }

    @Override
    public void appointments(final DataListener<List<Appointment>> listener) {

        // The login is read on each call, so a change of signed-in user affects the next request.
        String userId = mPreferencesManager.getUserLogin();

        AppointmentsRequest request = new AppointmentsRequest(userId);

        RestApiServiceManager.getInstance().appointments(request).enqueue(new Callback<List<RestResponse<Appointment>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Appointment>>> call, Response<List<RestResponse<Appointment>>> response) {
                // Every HTTP response, whatever its status, is passed to ProviderUtils.process
                // under this key, and the return value goes straight to onSuccess. This callback
                // never reports an error itself.
                List<Appointment> appointmentList = ProviderUtils.process(response, "MYIT_USER_APPOINTMENTS");
                listener.onSuccess(appointmentList);
            }

            @Override
            public void onFailure(Call<List<RestResponse<Appointment>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void calendars(final DataListener<List<AppointmentCalendar>> listener) {

        CalendarsRequest request = new CalendarsRequest();

        RestApiServiceManager.getInstance().calendars(request).enqueue(new Callback<List<RestResponse<AppointmentCalendar>>>() {

            @Override
            public void onResponse(Call<List<RestResponse<AppointmentCalendar>>> call, Response<List<RestResponse<AppointmentCalendar>>> response) {
                // Handled the same way as appointments but under its own key. The calendars
                // request is built with no user id.
                List<AppointmentCalendar> calendarList = ProviderUtils.process(response, "MYIT_ALL_APPOINTMENT_SCHEDULES");
                listener.onSuccess(calendarList);
            }

            @Override
            public void onFailure(Call<List<RestResponse<AppointmentCalendar>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void slotUsages(final DataListener<List<SlotUsage>> listener, SlotUsageRequest.InputParameters parameters) {

        RestApiServiceManager.getInstance().slotUsages(new SlotUsageRequest(parameters)).enqueue(new Callback<List<SlotUsage>>() {
            @Override
            public void onResponse(Call<List<SlotUsage>> call, Response<List<SlotUsage>> response) {
                // A non-2xx status is reported as REQUEST_FAILED. A successful response forwards
                // its body as it is.
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                List<SlotUsage> slotUsageList = response.body();
                listener.onSuccess(slotUsageList);
            }

            @Override
            public void onFailure(Call<List<SlotUsage>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void appointment(DataListener<Appointment> listener, String s) {
    }

    @Override
    public void cancelAppointment(final DataListener<List<String>> listener, Appointment appointment, String feedId) {
        // A null appointment fails before any request, because its id is needed to build the
        // cancel request.
        if (appointment == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().cancelAppointment(new AppointmentCancelRequest(appointment.getId())).enqueue(new Callback<AppointmentCancelResponse>() {
            @Override
            public void onResponse(Call<AppointmentCancelResponse> call, Response<AppointmentCancelResponse> response) {
                // Retrofit leaves the body null for a non-2xx response, so an error status also
                // ends up here as REQUEST_FAILED.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
                // Success carries the appointment ids from the response body, not the appointment
                // passed in.
                listener.onSuccess(response.body().getAppointmentIds());
            }

            @Override
            public void onFailure(Call<AppointmentCancelResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void createAppointment(final DataListener<Appointment> listener, final AppointmentCreateRequest.AppointmentParameters parameters) {

        // With no listener there is nowhere to report to, so nothing is sent.
        if (listener == null) {
            return;
        }

        if (parameters == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // set user id
        parameters.setUserId(mPreferencesManager.getUserLogin());

        // The parameters object was changed in place just above, so the caller's instance keeps
        // the user id after this call.
        RestApiServiceManager.getInstance().createAppointment(new AppointmentCreateRequest(parameters)).enqueue(new Callback<AppointmentCreateResponse>() {
            @Override
            public void onResponse(Call<AppointmentCreateResponse> call, Response<AppointmentCreateResponse> response) {

                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                // The returned Appointment is built locally from the same parameters object
                // captured by this callback, plus the id and create date from the server. No other
                // response fields are read.
                Appointment appointment = new Appointment(parameters);
                appointment.setId(response.body().getId());
                appointment.setCreateDate(response.body().getCreateDate());
                // The modified date is set to the creation date, so a newly created appointment
                // reads as unmodified.
                appointment.setModifiedDate(response.body().getCreateDate());

                // Flags the activity feed for refresh only once the server has returned a body.
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
                listener.onSuccess(appointment);
            }

            @Override
            public void onFailure(Call<AppointmentCreateResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }
}
