package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaldetra.myit.activities.AppointmentConfirmActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.vo.feeddata.AppointmentFeedData;

import java.util.List;

/**
 * Fetches an appointment and opens the confirm screen for result, from either a fragment or an
 * activity host.
 */
public class AppointmentUtils {
    /** Special id to propagate action "View the event". */
    public static final int VIEW_APPOINTMENT = 100;

    /**
     * Lets one code path start the screen from a fragment or an activity, so the result returns to
     * the host that started it.
     */
    private interface Strategy {
        Context getContext();
        void startActivity(Intent intent, int requestCode);
    }

    private static class FragmentStrategy implements Strategy {
        private Fragment mFragment;

        public FragmentStrategy(Fragment fragment) {this.mFragment = fragment;}

        @Override
        public Context getContext() {
            return mFragment.getActivity();
        }

        @Override
        public void startActivity(Intent intent, int requestCode) {
            mFragment.startActivityForResult(intent, requestCode);
        }
    }

    private static class ActivityStrategy implements Strategy {
        private Activity mActivity;
        public ActivityStrategy(Activity activity) {this.mActivity = activity;}

        @Override
        public Context getContext() {
            return mActivity;
        }

        @Override
        public void startActivity(Intent intent, int requestCode) {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }


    private DataProvider mDataProvider;

    public AppointmentUtils() {
        mDataProvider = DataProviderFactory.create();
    }

    private void startAppointmentConfirmActivity(final Strategy strategy, String appointmentId, final String feedItemId, final int action) {
        // A null host or a null id returns without any message.
        if (strategy == null || appointmentId == null) return;

        // When offline, the check shows a toast and nothing is fetched.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(strategy.getContext())) return;

        mDataProvider.appointment(new DataListener<Appointment>() {
            @Override
            public void onSuccess(Appointment output) {
                doStartActivity(output, strategy, action, feedItemId);
            }

            // Fetch errors are ignored, so the screen simply never opens.
            @Override
            public void onError(ErrorCode errorCode) {
                // Do nothing
            }
        }, appointmentId);
    }

    private void doStartActivity(Appointment appointment, Strategy strategy, int action, String feedItemId) {
        Intent intent = new Intent(strategy.getContext(), AppointmentConfirmActivity.class);
        intent.putExtra("appointment", appointment);
        // The cancel button shows only for VIEW_APPOINTMENT. Every public entry point here passes
        // that except the one taking an explicit action.
        intent.putExtra("show_cancel_button", action == VIEW_APPOINTMENT);
        if (feedItemId != null) {
            intent.putExtra("feed_item_id", feedItemId);
        }

        // The action doubles as the request code the host receives in onActivityResult.
        strategy.startActivity(intent, action);
    }

    /** Starts confirm activity for particular feed item. Whether to start activity or not depends on
     * current connection state, so you can pass <b>null</b> feedItem without checks.
     * @param fragment - host fragment
     * @param feedItem - feed item with appointment data
     */
    public void startAppointmentConfirmActivity(Fragment fragment, FeedItem feedItem) {
        if (feedItem == null) return;
        // The feed data's feedId is the appointment id. A null id is stopped in the private
        // overload.
        AppointmentFeedData data = new AppointmentFeedData(feedItem.getFeedData());
        String feedId = data.getFeedId();
        String feedItemId = feedItem.getId();

        startAppointmentConfirmActivity(new FragmentStrategy(fragment), feedId, feedItemId, VIEW_APPOINTMENT);
    }

    /** Starts confirm activity for feed item data. Whether to start activity or not depends on
     * current connection state, so you can pass <b>null</b> feedId without checks.
     * @param fragment - host fragment
     * @param feedId - appointment id
     * @param feedItemId - feed item id
     */
    public void startAppointmentConfirmActivity(Fragment fragment, String feedId, String feedItemId) {
        // An empty string is also rejected here, unlike the other overloads.
        if (TextUtils.isEmpty(feedId)) return;
        startAppointmentConfirmActivity(new FragmentStrategy(fragment), feedId, feedItemId, VIEW_APPOINTMENT);
    }

    /** Starts confirm activity for particular id. Whether to start activity or not depends on
     * current connection state, so you can pass <b>null</b> appointmentId without checks.
     * @param activity - host activity
     * @param appointmentId - appointment id
     */
    public void startAppointmentConfirmActivity(Activity activity, String appointmentId) {
        startAppointmentConfirmActivity(new ActivityStrategy(activity), appointmentId, null, VIEW_APPOINTMENT);
    }

    /** Cancels appointment.
     * Requires extras:
     * @param listener - data listener
     * @param intent - extras: {@link com.zaldetra.myit.data.model.Appointment Appointment}
     */
    public void cancelAppointment(final DataListener<Void> listener, Intent intent) {
        // A null intent is reported as INVALID_INPUT_PARAMETERS, so the listener must not be null.
        if (intent == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Reads the same extras that doStartActivity writes.
        Appointment appointment = intent.getParcelableExtra("appointment");
        String feedItemId = intent.getStringExtra("feed_item_id");

        mDataProvider.cancelAppointment(new DataListener<List<String>>() {
            @Override
            public void onSuccess(List<String> output) {
                // The id list from the provider is discarded, and success carries null.
                listener.onSuccess(null);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, appointment, feedItemId);
    }

    public void startAppointmentConfirmActivity(Activity activity, Appointment appointment, int action) {
        // Skips the fetch and the network check. The appointment is used as given, and no feed
        // item id is sent.
        doStartActivity(appointment, new ActivityStrategy(activity), action, null);
    }
}
