/*
 * Shows a single-choice list of appointment times and reports the chosen time to the host activity
 * through Callbacks. The host can call setAppointmentTimes before or after the view exists.
 * Before, the list is only stored and onCreateView builds the adapter from it. After, the adapter
 * data and the date header are refreshed in place. The checked row survives recreation through the
 * saved-state Bundle. A cross icon reports a time of 0 and triggers back navigation. While
 * detached, callbacks go to a no-op implementation so calls never hit a null host.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.AppointmentTimeListAdapter;
import com.zaldetra.myit.vo.AppointmentTime;

import java.util.ArrayList;

/**
 * Purpose: Appointment Time Fragment.
 *
 */

@SuppressWarnings("HungarianNotation")
public class AppointmentTimeFragment
        extends Fragment {

    /**
     * Marks that no row is checked; ListView positions start at 0, so -1 cannot clash with a real
     * row.
     */
    private static final int NOT_SELECTED = -1;
    private static final String BUNDLE_SELECTED_POSITION = "time";

    /**
     * Kept by reference from setAppointmentTimes; row clicks look up the time here, while the
     * adapter works on its own copy.
     */
    private ArrayList<AppointmentTime> mAppointmentTimes;
    /**
     * Row position the user last tapped, or NOT_SELECTED; it is written to the Bundle in
     * onSaveInstanceState.
     */
    private int mSelectedPosition;
    private AppointmentTimeListAdapter mAppointmentTimeListAdapter;
    private TextView mDisplayDateTime;
    /**
     * Never null: the constructor and onDetach set the no-op implementation, and onAttach sets the
     * activity.
     */
    private Callbacks mCallbacks;

    public AppointmentTimeFragment() {
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_appointment_time,
                                         container,
                                         false);
        // After recreation the saved position is restored; a fresh start begins with nothing
        // checked.
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
        } else {
            mSelectedPosition = NOT_SELECTED;
        }

        ListView listView = (ListView) rootView.findViewById(R.id.appointmentTimeListView);
        RelativeLayout displayLayout = (RelativeLayout) rootView.findViewById(R.id.displayLayout);
        mDisplayDateTime = (TextView) rootView.findViewById(R.id.displayDateTime);
        ImageView icon = (ImageView) rootView.findViewById(R.id.iconCross);

        // Guards against onCreateView running before setAppointmentTimes, so the adapter and later
        // click lookups get an empty list instead of null.
        if (mAppointmentTimes == null) {
            mAppointmentTimes = new ArrayList<>();
        }

        // The adapter gets a copy, so later edits to the caller's list do not change the rows
        // until setAppointmentTimes pushes new data.
        mAppointmentTimeListAdapter = new AppointmentTimeListAdapter(getActivity(),
                                                                     R.layout.fragment_appointment_time_list_item,
                                                                     new ArrayList<>(mAppointmentTimes));
        listView.setAdapter(mAppointmentTimeListAdapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Re-checks the restored row; the list is in single-choice mode, so only one row shows as
        // checked.
        if (mSelectedPosition != NOT_SELECTED) {
            listView.setItemChecked(mSelectedPosition, true);
        }
        displayLayout.setVisibility(View.VISIBLE);
        // The header shows the adapter's display date, or the no-available-times text when the
        // adapter returns null.
        String date = mAppointmentTimeListAdapter.getDisplayDate();
        if (date != null) {
            mDisplayDateTime.setText(date);
        } else {
            mDisplayDateTime.setText(R.string.appointment_no_available_times);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

                // The position comes from the adapter's rows but indexes mAppointmentTimes, so
                // both lists have to keep the same order.
                mSelectedPosition = position;
                mCallbacks.setSelectedTime(mAppointmentTimes.get(position).getTime());
            }

        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 0 as the selected time before leaving the screen through back
                // navigation.
                mCallbacks.setSelectedTime(0);
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);

    }

    /**
     * Purpose: Set Appointment Times.
     * <p/>
     * Description: This method sets appointment times.
     *
     * @param appointmentTimes Appointment Time
     */
    public void setAppointmentTimes(ArrayList<AppointmentTime> appointmentTimes) {
        // The reference is stored first so clicks use the new list; the adapter and header are
        // refreshed only once onCreateView has created them.
        mAppointmentTimes = appointmentTimes;
        if (mAppointmentTimeListAdapter != null) {
            mAppointmentTimeListAdapter.setData(new ArrayList<>(appointmentTimes));
            if (mDisplayDateTime != null) {
                String date = mAppointmentTimeListAdapter.getDisplayDate();
                if (date != null) {
                    mDisplayDateTime.setText(date);
                } else {
                    mDisplayDateTime.setText(R.string.appointment_no_available_times);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // The cast is safe because the instanceof check above throws for any host that does not
        // implement Callbacks.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface that all activities containing this fragment must implement. This
     * mechanism allows activities to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Purpose: Set Selected Time.
         * <p/>
         * Description: This method sets the selected time from the user.
         *
         * @param selectedTime Selected time.
         */
        void setSelectedTime(long selectedTime);

        void cancel();
    }

    /**
     * A dummy implementation of the {@link Callbacks}
     * interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void setSelectedTime(long selectedTime) {
        }

        @Override
        public void cancel() {

        }


    };
}
