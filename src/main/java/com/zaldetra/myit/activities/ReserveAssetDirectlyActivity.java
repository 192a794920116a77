/*
 * Reserves an asset in three steps: the user picks a duration with hour and minute spinners, then
 * a day, then a time slot. Each duration change triggers loadSlots, which rounds the current time
 * up to the duration and asks the DataProvider for seven days of slots; only the reply to the
 * newest request is used. parseDates groups the free slots by display day into availDatesArray.
 * That array fills a paged date grid of three days per page and, once a part of a day is chosen, a
 * time list pushed on the back stack. Choosing a time enables submit. reserveAsset then sends
 * start and end, and a successful reply opens ReserveAssetConfirmActivity.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.AppointmentDateFragment;
import com.zaldetra.myit.fragments.AppointmentTimeFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ServerResultReceiver;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.AppointmentDate;
import com.zaldetra.myit.vo.AppointmentDateGridItem;
import com.zaldetra.myit.vo.AppointmentTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReserveAssetDirectlyActivity extends AppCompatActivity implements AppointmentDateFragment.Callbacks, AppointmentTimeFragment.Callbacks {

    /** ID of the asset. **/
    public static final String ASSET_ID = "asset_id";

    private ServerResultReceiver mReceiver;
    private DataProvider mDataProvider;

    private Spinner hourSpinner;
    private Spinner minuteSpinner;

    private AppointmentDateFragment dateFragment;
    private AppointmentTimeFragment timeFragment;

    private Button submitButton;
    private MenuItem submitMenuItem;

    /**
     * The duration defaults to 0 h 30 min, which matches the minute spinner's initial index 2 (2 *
     * 15).
     */
    private int durationHours = 0;
    private int durationMinutes = 30;
    private String assetId;
    /**
     * Start of the reservation in epoch milliseconds, set from the time list through
     * setSelectedTime; reserveAsset derives endDate from it.
     */
    private long selectedTime;
    private long endDate;
    /**
     * Start of the schedule search; parseDates also drops any slot starting before this value.
     */
    private long currentDateRoundedToNearestDuration;

    /**
     * Number of days asked for in each schedule search.
     */
    private static final int NUMBER_OF_DAYS = 7;
    /**
     * totalDates counts distinct display days and totalPages is ceil(totalDates / 3); for example,
     * 7 days give 3 pages.
     */
    private int totalDates = 0;
    private int totalPages = 0;

    private boolean isDateFragmentShown = false;
    private boolean isTimeFragmentShown = false;
    private boolean isTimeSelected;
    /**
     * One-based page index: page p shows availDatesArray entries (p - 1) * 3 up to (p - 1) * 3 +
     * 2.
     */
    private int currentPage = 1;
    /**
     * Day label and part-of-day key of the open time list, saved so the list can be refilled after
     * recreation.
     */
    private String selectedTimeDate;
    private String selectedTimeFrame;
    private ArrayList<AppointmentDate> availDatesArray;

    /**
     * Makes handleAssetReservation start the confirmation screen at most once, even if success
     * arrives again.
     */
    private boolean isAssetReservationConfirmedByServer = false;
    /**
     * Incremented by every loadSlots call. Each callback captures its own number and acts only if
     * that number is still the latest, so replies to replaced requests are dropped.
     */
    private int slotRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        mDataProvider = DataProviderFactory.create();
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        setContentView(R.layout.activity_reserve_asset_directly);
        ToolbarHelper.setToolbarWithUpButton(this);
        assetId = getIntent().getExtras().getString(ASSET_ID);

        mReceiver = new ServerResultReceiver(new Handler());

        // The date and page state comes back from the bundle; the fragments themselves are
        // restored by the fragment manager and looked up by tag.
        if (savedInstanceState != null) {
            totalDates = savedInstanceState.getInt("totalDates");
            totalPages = savedInstanceState.getInt("totalPages");
            currentPage = savedInstanceState.getInt("currentPage");
            isDateFragmentShown = savedInstanceState.getBoolean("isDateFragmentShown");
            isTimeFragmentShown = savedInstanceState.getBoolean("isTimeFragmentShown");
            selectedTimeDate = savedInstanceState.getString("selectedTimeDate");
            selectedTimeFrame = savedInstanceState.getString("selectedTimeFrame");
            availDatesArray = savedInstanceState.getParcelableArrayList("availDatesArray");

            // Pick up the fragments restored by the fragment manager.
            dateFragment = (AppointmentDateFragment) getSupportFragmentManager().findFragmentByTag("appDateFragment");
            if (isTimeFragmentShown) {
                timeFragment = (AppointmentTimeFragment) getSupportFragmentManager().findFragmentByTag("timeFragment");
                // The restored time fragment is handed its times again, rebuilt from the restored
                // availDatesArray using the saved day and part of day.
                setTimeFragmentListArray(timeFragment, selectedTimeDate, selectedTimeFrame);
            }
        }
        
        initializeSubmitButton();

        // A Spinner reports its initial selection to its listener, so setting up the spinners
        // leads to the first loadSlots call.
        initializeHourSpinner();
        initializeMinuteSpinner();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // isTimeSelected and selectedTime are not part of the saved state.
        savedInstanceState.putInt("totalDates", totalDates);
        savedInstanceState.putInt("totalPages", totalPages);
        savedInstanceState.putInt("currentPage", currentPage);
        savedInstanceState.putBoolean("isDateFragmentShown", isDateFragmentShown);
        savedInstanceState.putBoolean("isTimeFragmentShown", isTimeFragmentShown);
        savedInstanceState.putString("selectedTimeDate", selectedTimeDate);
        savedInstanceState.putString("selectedTimeFrame", selectedTimeFrame);
        savedInstanceState.putParcelableArrayList("availDatesArray", availDatesArray);
    }

    private void initializeSubmitButton() {
        submitButton = (Button) findViewById(R.id.submitButton);
        // The on-screen button appears only when there is no action bar; otherwise the submit menu
        // item is used instead.
        submitButton.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reserveAsset();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        // submitMenuItem stays null until the menu is created, which is why every other use checks
        // it for null.
        submitMenuItem = menu.findItem(R.id.submit);
        // Initially disable as no date/time is selected yet.
        submitMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.submit) {
            // The menu item and the on-screen button both lead to reserveAsset.
            reserveAsset();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving the time list clears the chosen time before the pop. Leaving a later date page
        // steps currentPage back. Afterwards, the date fragment found by tag is refilled for
        // currentPage.
        if (isTimeFragmentShown) {
            isTimeSelected = false;
            isTimeFragmentShown = false;
            isDateFragmentShown = true;
        } else if (isDateFragmentShown && currentPage > 1) {
            currentPage--;
        }
        // Pops the top back-stack entry, or finishes the activity when the back stack is empty.
        super.onBackPressed();
        if (isDateFragmentShown) {
            // After the pop, the fragment under the tag may be an older page's instance, so its
            // grid and arrows are rebuilt for the updated currentPage.
            dateFragment = (AppointmentDateFragment) getSupportFragmentManager().findFragmentByTag("appDateFragment");
            setDateFragmentGridArray(dateFragment);
            setDateFragmentControlVisibility(dateFragment);
        }
        // Needed because leaving the time list cleared isTimeSelected above.
        validateSubmitButton();
    }

    public void cancel() {
        // nothing to do here.
    }


    private void reserveAsset() {
        // Duration in milliseconds; for example, 1 h 15 min gives 75 * 60 * 1000 = 4,500,000. The
        // 60L makes the product long.
        long durationMillis = ((durationHours * 60) + durationMinutes) * 60L * 1000L;
        // Kept in a field so that handleAssetReservation passes the same end time to the
        // confirmation screen.
        endDate = selectedTime + durationMillis;

        mDataProvider.reserveAsset(new DataListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The string returned by the server is passed on as the asset id for the
                // confirmation screen.
                handleAssetReservation(data);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // TODO Handle error
                validateSubmitButton();
            }
        }, assetId, selectedTime, endDate);

        /* Disable submitting until the server responds */
        submitButton.setEnabled(false);
        if (submitMenuItem != null) {
            submitMenuItem.setEnabled(false);
        }
    }

    private void validateSubmitButton() {
        // Submit needs a selected time and a total duration above zero, so 0 h 0 min keeps it
        // disabled.
        boolean canSubmit = isTimeSelected && durationHours * 60 + durationMinutes > 0;
        submitButton.setEnabled(canSubmit);
        if (submitMenuItem != null) {
            submitMenuItem.setEnabled(canSubmit);
        }
    }

    private void parseDates(List<Slot> dates) {
        // A null list leaves the previous days, pages and fragments unchanged.
        if (dates == null) {
            return;
        }
        availDatesArray = new ArrayList<>();
        AppointmentDate appDate = new AppointmentDate();
        for (int i = 0; i < dates.size(); i++) {
            long startDate = dates.get(i).getStartTime();
            boolean isFree = dates.get(i).isFree();
            // The slot's offset in minutes becomes milliseconds, for example 60 becomes 3,600,000,
            // and the first zone id with that raw offset is used to compute the display day.
            String[] ids = TimeZone.getAvailableIDs((int) TimeUnit.MINUTES.toMillis(dates.get(i).getTimeZoneOffset()));
            // Only free slots starting at or after the rounded current time are kept.
            if (isFree && startDate >= currentDateRoundedToNearestDuration) {
                String displayDate = DateUtil.getDayString(this, startDate, TimeZone.getTimeZone(ids[0]));
                AppointmentTime appTime = new AppointmentTime(displayDate, startDate);
                // Only the most recent group is compared, so slots must arrive grouped by day; a
                // day label that comes back after a different day starts a new entry.
                if (displayDate.equals(appDate.getDisplayDate())) {
                    appDate.addTime(appTime);
                } else {
                    appDate = new AppointmentDate(displayDate, appTime);
                    availDatesArray.add(appDate);
                }
            }
        }
        totalDates = availDatesArray.size();
        // three cells per page
        totalPages = (int) Math.ceil(totalDates / 3.0);
        // A fresh slot list always restarts at the first page. For example, 7 days give 3 pages,
        // and page 3 holds a single day.
        currentPage = 1;

        // Without the back-stack flag, showDateFragment clears the back stack and replaces the
        // frame, dropping any old pages or time list.
        showDateFragment(R.anim.slide_in_right);
    }

    private void showDateFragment(int animation) {
        showDateFragment(animation, false);
    }

    private void showDateFragment(int animation, boolean shouldAddToBackStack) {
        // A new grid invalidates the earlier time choice, so submit is disabled again.
        setIsTimeSelected(false);
        dateFragment = new AppointmentDateFragment();
        setDateFragmentGridArray(dateFragment);
        setDateFragmentControlVisibility(dateFragment);
        // Next-page grids are added on the back stack, so Back, or previousDatePage, pops back to
        // the previous page.
        if (shouldAddToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dateTime_frame, dateFragment, "appDateFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            // Popping with null and INCLUSIVE removes every back-stack entry before the replace.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dateTime_frame, dateFragment, "appDateFragment").commit();
        }
        isDateFragmentShown = true;
        isTimeFragmentShown = false;
    }

    private void setDateFragmentControlVisibility(AppointmentDateFragment frag) {
        // The next arrow is hidden on the last page, and also when there are no dates, because 1
        // >= 0; the previous arrow is hidden on page 1.
        if (currentPage >= totalPages) {
            frag.setNextDateControlVisibility(View.INVISIBLE);
        } else {
            frag.setNextDateControlVisibility(View.VISIBLE);
        }
        if (currentPage == 1) {
            frag.setPreviousDateControlVisibility(View.INVISIBLE);
        } else {
            frag.setPreviousDateControlVisibility(View.VISIBLE);
        }
    }

    private void setIsTimeSelected(boolean isSelected) {
        this.isTimeSelected = isSelected;
        validateSubmitButton();
    }

    private void setDateFragmentGridArray(AppointmentDateFragment frag) {
        // The cells are in row-major order: column c of row r sits at index r * 3 + c. Row 0 holds
        // headers and rows 1 to 3 hold the morning, afternoon and evening cells.
        ArrayList<AppointmentDateGridItem> gridArray = new ArrayList<>(12); // four rows, three columns
        // first, initialize all cells: the first row as headers, the rest as empty body cells
        for (int i = 0; i <= 11; i++) {
            if (i < 3) {
                gridArray.add(new AppointmentDateGridItem("header", null, null, null, 0));
            } else {
                gridArray.add(new AppointmentDateGridItem("body", null, null, null, 0));
            }
        }

        // For example, with 7 days on page 3: startCount 6, lastPageCount 1, endCount 7, so only
        // the first column gets data.
        int lastPageCount = totalDates % 3; // three cells per row
        int startCount = (currentPage - 1) * 3; // determine which page we are on and start there
        // With no dates, totalPages is 0 and never equals currentPage, so the else branch runs,
        // and updateGridArray fills nothing because the array is empty.
        if (currentPage == totalPages) { // last page. We don't need to fill all 3 columns
            int endCount;
            if (lastPageCount == 0) {
                endCount = startCount + 3; // we always have three columns
            } else {
                endCount = lastPageCount + startCount; // we only need to fill up the last dates
            }
            updateGridArray(gridArray, startCount, endCount);
        } else { // not the last page. three columns per row.
            int endCount = startCount + 3;
            updateGridArray(gridArray, startCount, endCount);
        }

        frag.setGridArray(gridArray);
    }

    /**
     * Column gridCount takes day i: the header at gridCount and the three body cells at +3, +6 and
     * +9. Indexes past the last day leave the column as placeholders.
     */
    private void updateGridArray(ArrayList<AppointmentDateGridItem> gridArray, int startCount, int endCount) {
        int totalTimeSlots = availDatesArray.size();
        int gridCount = 0;
        if (totalTimeSlots > 0) {
            for (int i = startCount; i < endCount; i++) {
                if (i < totalTimeSlots) {
                    // Must run before the morning, afternoon and evening counts are read below.
                    availDatesArray.get(i).generateTimeData();
                    gridArray.set(gridCount, new AppointmentDateGridItem("header", availDatesArray.get(i).getDisplayDate(), null, null, 0));
                    gridArray.set(gridCount + 3, new AppointmentDateGridItem("body", availDatesArray.get(i).getDisplayDate(), "morning", getString(R.string.appointment_morning), availDatesArray.get(i).getMorningCount()));
                    gridArray.set(gridCount + 6, new AppointmentDateGridItem("body", availDatesArray.get(i).getDisplayDate(), "afternoon", getString(R.string.appointment_afternoon), availDatesArray.get(i).getAfternoonCount()));
                    gridArray.set(gridCount + 9, new AppointmentDateGridItem("body", availDatesArray.get(i).getDisplayDate(), "evening", getString(R.string.appointment_evening), availDatesArray.get(i).getEveningCount()));
                }
                // Advances even when i is past the last day, so the columns stay aligned with
                // startCount.
                gridCount++;
            }
        }
    }


    private void initializeHourSpinner() {
        hourSpinner = (Spinner) findViewById(R.id.hourSpinner);
        List<String> hourSpinnerArray = new ArrayList<>();
        hourSpinnerArray.add("0 " + getString(R.string.reserve_asset_directly_hours));
        hourSpinnerArray.add("1 " + getString(R.string.reserve_asset_directly_hour));
        // List index equals hours (0 to 23), so the listener stores the position directly; only 1
        // uses the singular label.
        for (int i = 2; i < 24; i++) {
            hourSpinnerArray.add(i + " " + getString(R.string.reserve_asset_directly_hours));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, hourSpinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourSpinner.setAdapter(adapter);
        hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                durationHours = position;
                loadSlots();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do here
            }
        });
    }

    private void initializeMinuteSpinner() {
        minuteSpinner = (Spinner) findViewById(R.id.minuteSpinner);
        List<String> minuteArray = new ArrayList<>();
        minuteArray.add("0 " + getString(R.string.reserve_asset_directly_minute));
        minuteArray.add("15 " + getString(R.string.reserve_asset_directly_minute));
        minuteArray.add("30 " + getString(R.string.reserve_asset_directly_minute));
        minuteArray.add("45 " + getString(R.string.reserve_asset_directly_minute));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, minuteArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minuteSpinner.setAdapter(adapter);
        // Index 2 is 30 minutes, matching the durationMinutes default.
        minuteSpinner.setSelection(2);
        minuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Positions 0 to 3 map to 0, 15, 30 and 45 minutes.
                durationMinutes = (position * 15);
                loadSlots();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do here
            }
        });
    }

    private void loadSlots() {
        int durationInMinutes = durationHours * 60 + durationMinutes;
        // The counter goes up even for a zero duration, so a pending reply for an earlier duration
        // is still discarded.
        final int requestNumber = ++slotRequestCount;
        // A zero duration sends no search and disables submit; any date grid already shown stays
        // on screen.
        if (durationInMinutes == 0) {
            validateSubmitButton();
            return;
        }

        // check for the current date and round up to next slot
        currentDateRoundedToNearestDuration = roundCurrentDateToNearestDuration(durationInMinutes);

        // The search passes the rounded start, the day count and the duration in minutes.
        mDataProvider.searchAssetSchedule(new DataListener<List<Slot>>() {
            @Override
            public void onSuccess(List<Slot> data) {
                if (requestNumber == slotRequestCount) {
                    parseDates(data);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (requestNumber == slotRequestCount) {
                    Toast.makeText(ReserveAssetDirectlyActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, assetId, currentDateRoundedToNearestDuration, NUMBER_OF_DAYS, durationInMinutes);
    }

    /**
     * Rounds the current time up to the next multiple of the duration, counted from the epoch. For
     * example, a 30 min duration is 1,800,000 ms, and a current time of 5,000,000 ms becomes 3 *
     * 1,800,000 = 5,400,000. An exact multiple stays as it is. loadSlots never passes a zero
     * duration.
     */
    private long roundCurrentDateToNearestDuration(long durationInMinutes) {
        double millisInDuration = (durationInMinutes * 60 * 1000);
        double tempCurrentMillis = System.currentTimeMillis();
        // Division and ceil are done in double, then truncated back to a long.
        double nowRoundedToNearestDuration = Math.ceil(tempCurrentMillis / millisInDuration) * millisInDuration;
        return (Double.valueOf(nowRoundedToNearestDuration).longValue());
    }

    @Override
    public void nextDatePage() {
        // Already on the last page; nothing further to show.
        if (currentPage >= totalPages) {
            return;
        }
        currentPage++;
        Log.d("nextDatePage", "currentPage = " + currentPage);
        showDateFragment(R.anim.slide_in_right, true);
    }

    @Override
    public void previousDatePage() {
        if (currentPage == 1) {
            return;
        }
        // onBackPressed decrements the page, pops the current page's fragment and refills the grid
        // for the new page.
        Log.d("nextDatePage", "currentPage = " + currentPage);
        onBackPressed();
    }

    @Override
    public void showTimeFragment(String date, String timeFrame) {
        selectedTimeDate = date;
        selectedTimeFrame = timeFrame;
        timeFragment = new AppointmentTimeFragment();
        setTimeFragmentListArray(timeFragment, date, timeFrame);

        getSupportFragmentManager().beginTransaction().add(R.id.dateTime_frame,
                timeFragment, "timeFragment")
                .addToBackStack(null)
                .commit();

        isTimeFragmentShown = true;
        isDateFragmentShown = false;
    }

    private void setTimeFragmentListArray(AppointmentTimeFragment frag, String date, String timeFrame) {
        // The last day whose label matches wins; if none matches, the fragment gets an empty list.
        ArrayList<AppointmentTime> timeArray = new ArrayList<>();
        for (AppointmentDate a : availDatesArray) {
            if (date.equals(a.getDisplayDate())) {
                timeArray = a.getSelectedTimes(timeFrame);
            }
        }
        frag.setAppointmentTimes(timeArray);
    }

    @Override
    public void setSelectedTime(long time) {
        // validateSubmitButton does not read selectedTime, so assigning it after the flag is
        // harmless.
        setIsTimeSelected(true);
        selectedTime = time;
    }

    /**
     * The parameter shadows the assetId field; it holds the server's string and is sent on as the
     * ASSET_ID extra.
     */
    private void handleAssetReservation(String assetId) {
        /* Enable submitting again */
        submitButton.setEnabled(isTimeSelected);
        if (submitMenuItem != null) {
            submitMenuItem.setEnabled(isTimeSelected);
        }

        if (!isAssetReservationConfirmedByServer) {
            /* Open the confirmation screen only once. */
            isAssetReservationConfirmedByServer = true;
            Intent intent = new Intent(this, ReserveAssetConfirmActivity.class);
            intent.putExtra(ReserveAssetConfirmActivity.ASSET_ID, assetId);
            intent.putExtra(ReserveAssetConfirmActivity.START_DATE, selectedTime);
            intent.putExtra(ReserveAssetConfirmActivity.END_DATE, endDate);

            startActivity(intent);

            // Finishing keeps Back on the confirmation screen from returning to this form.
            finish();
        }
    }
}
