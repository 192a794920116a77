/*
 * Wraps a network-backed AppointmentProvider and writes each successful result into the shared
 * DataStorage before handing it to the caller's listener, so storage holds the latest
 * appointments, calendars and slot usages fetched. Every method wraps the caller's listener in an
 * inner listener that passes errors on unchanged and adds the storage step on success. Looking up
 * one appointment by id does not ask the network for that item: it refetches the whole list
 * through appointments(), which also saves the list again, and then searches it. The network
 * provider is created here, while the storage comes from the constructor.
 */
package com.zaldetra.myit.data.provider.appointment;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.AppointmentCalendar;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.request.AppointmentCreateRequest;
import com.zaldetra.myit.data.model.request.SlotUsageRequest;
import com.zaldetra.myit.data.storage.DataStorage;

import java.util.List;

/**
 * Manages appointments between network and storages
 */
public class AppointmentManager implements AppointmentProvider {

    /**
     * provider
     */
    private AppointmentProvider mProvider;

    /**
     * data storage
     */
    private DataStorage mDataStorage;


    /**
     * The storage is kept as given and is used from every success callback except the
     * single-appointment lookup, so it has to be usable by the time requests complete.
     */
    public AppointmentManager(DataStorage storage) {
        mProvider = new AppointmentNetworkProvider();
        mDataStorage = storage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appointments(final DataListener<List<Appointment>> listener) {
        mProvider.appointments(new DataListener<List<Appointment>>() {

            @Override
            public void onSuccess(List<Appointment> response) {
                // The save is called without a completion callback, so the caller is notified
                // right after it is issued. slotUsages and cancelAppointment instead wait for
                // storage to report completion.
                mDataStorage.saveAppointments(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calendars(final DataListener<List<AppointmentCalendar>> listener) {
        mProvider.calendars(new DataListener<List<AppointmentCalendar>>() {

            @Override
            public void onSuccess(List<AppointmentCalendar> response) {
                mDataStorage.saveCalendars(response);
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void slotUsages(final DataListener<List<SlotUsage>> listener, SlotUsageRequest.InputParameters parameters) {
        mProvider.slotUsages(new DataListener<List<SlotUsage>>() {

            @Override
            public void onSuccess(final List<SlotUsage> response) {
                // The caller hears of success only from the storage completion callback, so if
                // storage never calls onOperationCompleted the listener is never notified. The
                // result storage passes back is ignored, and the network list is returned instead.
                mDataStorage.saveSlotUsages(new DataStorage.CompleteListener() {
                    @Override
                    public void onOperationCompleted(Object result) {
                        listener.onSuccess(response);
                    }
                }, response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, parameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelAppointment(final DataListener<List<String>> listener, final Appointment appointment, final String feedId) {
        mProvider.cancelAppointment(new DataListener<List<String>>() {
            @Override
            public void onSuccess(final List<String> response) {

                // Sets status 2 on the caller's own Appointment object once the server has
                // confirmed, so both the object the caller holds and the copy written to storage
                // carry it. On a network error the object is left unchanged.
                appointment.setStatus(2);

                // feedId goes to storage along with the updated appointment. The listener gets the
                // server's id list only after storage completes.
                mDataStorage.updateAppointment(new DataStorage.CompleteListener() {
                    @Override
                    public void onOperationCompleted(Object result) {
                        listener.onSuccess(response);
                    }
                }, appointment, feedId);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, appointment, feedId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appointment(final DataListener<Appointment> listener, final String id) {

        // A null or empty id fails at once with INVALID_INPUT_PARAMETERS, before any network call
        // is made.
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Goes through this class's appointments() rather than the provider, so each lookup costs
        // a full list fetch and also refreshes the stored appointments.
        appointments(new DataListener<List<Appointment>>() {
            @Override
            public void onSuccess(List<Appointment> response) {

                for (Appointment appointment : response) {

                    // The first appointment whose id equals the requested one wins, and later
                    // duplicates are never returned. getId() must be non-null for every
                    // appointment checked before the match.
                    if (appointment.getId().equals(id)) {

                        listener.onSuccess(appointment);

                        return;
                    }
                }

                // Reached only when no id matched, including when the fetched list is empty.
                listener.onError(ErrorCode.ITEM_NOT_FOUND);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createAppointment(final DataListener<Appointment> listener, AppointmentCreateRequest.AppointmentParameters parameters) {

        mProvider.createAppointment(new DataListener<Appointment>() {

            @Override
            public void onSuccess(Appointment response) {

                // A null appointment in a success callback is turned into REQUEST_FAILED, and
                // nothing is saved.
                if (response == null) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }

                mDataStorage.saveAppointment(response);

                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, parameters);
    }
}
