/*
 * Shows a grid of appointment date cells with next and previous arrows and hands every user action
 * to the host activity, which must implement Callbacks. The host fills the grid through
 * setGridArray and sets arrow visibility through the setters. The visibility values live in
 * fields, are applied when the view is created, and are saved and restored across recreation.
 * Tapping a cell that has a date and a nonzero time count asks the host to show the times for that
 * date and time frame.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.AppointmentDateGridAdapter;
import com.zaldetra.myit.vo.AppointmentDateGridItem;

import java.util.ArrayList;

public class AppointmentDateFragment extends Fragment {

    /**
     * Replaced by the host in onAttach and reset to the no-op version in onDetach, so actions
     * after detachment reach no activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private AppointmentDateGridAdapter appointmentDateGridAdapter;

    private ImageView nextDatePage;
    private ImageView previousDatePage;
    private GridView gridView;
    /**
     * The setters only update these fields, so a new value takes effect the next time onCreateView
     * runs, not on an existing view.
     */
    private int nextDateControlVisibility = View.VISIBLE;
    private int previousDateControlVisibility = View.VISIBLE;
    /**
     * The adapter is built over this same list instance, so setGridArray refills it in place
     * instead of replacing the reference.
     */
    private ArrayList<AppointmentDateGridItem> gridArray = new ArrayList<>();

    public AppointmentDateFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(savedInstanceState != null){
            // Keys match those written in onSaveInstanceState; without saved state the current
            // field values are kept.
            nextDateControlVisibility = savedInstanceState.getInt("nextDateControlVisibility");
            previousDateControlVisibility = savedInstanceState.getInt("previousDateControlVisibility");
        }

        View rootView = inflater.inflate(R.layout.fragment_appointment_date, container, false);

        nextDatePage = (ImageView) rootView.findViewById(R.id.nextDatePage);
        previousDatePage = (ImageView) rootView.findViewById(R.id.previousDatePage);

        nextDatePage.setVisibility(nextDateControlVisibility);
        previousDatePage.setVisibility(previousDateControlVisibility);

        nextDatePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging is forwarded only while the arrow is visible.
                if(v.getVisibility() == View.VISIBLE) {
                    mCallbacks.nextDatePage();
                }
            }
        });

        previousDatePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getVisibility() == View.VISIBLE) {
                    mCallbacks.previousDatePage();
                }
            }
        });

        gridView = (GridView) rootView.findViewById(R.id.appointmentDateGridView);

        appointmentDateGridAdapter = new AppointmentDateGridAdapter(getActivity(), R.layout.fragment_appointment_date_grid_item, gridArray);
        gridView.setAdapter(appointmentDateGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AppointmentDateGridItem selectedItem =  appointmentDateGridAdapter.getItem(position);

                // Cells without a date or with a time count of 0 are ignored, so only dates that
                // have times open the time fragment.
                if(selectedItem.getDate()!=null && selectedItem.getTimeCount()!=0) {
                    mCallbacks.showTimeFragment(selectedItem.getDate(), selectedItem.getTimeFrameId());
                }
            }
        });

        return rootView;
    }

    public void setGridArray(ArrayList<AppointmentDateGridItem> gridArray) {
        // May be called before onCreateView; the list is still filled, and the adapter created
        // later reads it, so notifying is needed only once the adapter exists.
        this.gridArray.clear();
        this.gridArray.addAll(gridArray);
        if (appointmentDateGridAdapter != null) {
            appointmentDateGridAdapter.notifyDataSetChanged();
        }

        for (AppointmentDateGridItem appointmentDateGridItem : this.gridArray) {
            // Logs each item's type, date and time frame after every refill.
            Log.d("DateFragment", appointmentDateGridItem.getType() + ", " + appointmentDateGridItem.getDate() + ", " + appointmentDateGridItem.getTimeFrame() + ", " + appointmentDateGridItem.getTimeFrame());
        }
    }

    public void setNextDateControlVisibility(int nextDateControlVisibility) {
        this.nextDateControlVisibility = nextDateControlVisibility;
    }

    public void setPreviousDateControlVisibility(int previousDateControlVisibility) {
        this.previousDateControlVisibility = previousDateControlVisibility;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time, so a host without the callbacks is caught before any click
            // could reach it.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that arrows the host hid stay hidden after recreation.
        outState.putInt("nextDateControlVisibility", nextDateControlVisibility);
        outState.putInt("previousDateControlVisibility", previousDateControlVisibility);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    /**
     * This interface is used as an interface between AppointmentDateFragment and its parent activity
     */
    public interface Callbacks {
        /**
         * Paging requests for the host, which then refills the grid and arrow visibility.
         */
        public void nextDatePage();
        public void previousDatePage();
        /**
         * Receives the chosen cell's date and time frame id.
         */
        public void showTimeFragment(String date, String timeFrameId);
    }

    /**
     * No-op callbacks used before attach and after detach, so clicks then are dropped.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void nextDatePage() {

        }

        @Override
        public void previousDatePage() {

        }

        @Override
        public void showTimeFragment(String date, String timeFrameId) {

        }
    };
}
