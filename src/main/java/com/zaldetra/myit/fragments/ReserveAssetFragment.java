/*
 * Collects the criteria for reserving an asset and hands them to the host activity. The criteria
 * are a location picked through LocationListActivity, a start and end time set through a date
 * dialog followed by a time dialog, projector and whiteboard switches, and a minimum seating
 * capacity kept in step between a seek bar and a text field. When a location ID is set, a
 * CursorLoader on the host activity's LoaderManager queries the content provider for that row and
 * fills the name, address and thumbnail views. The results button passes the current values to the
 * Callbacks implementation that onAttach takes from the activity. The location ID, the time window
 * and the loader flag are saved and restored across recreation, and setLocationId relies on views
 * that onCreateView creates.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.LocationListActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives the location query's cursor through its LoaderCallbacks methods.
 */
public class ReserveAssetFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * ID of the chosen location, or null until one is picked or restored; it is sent as the first
     * argument of showReserveAssetResults.
     */
    private String locationId;
    private SeekBar seatingCapacitySeekBar;
    /**
     * Start of the requested window in epoch milliseconds; end uses the same unit, and choosing a
     * new start resets end to one hour after it.
     */
    private long start;
    private long end;
    private TextView startTextView;
    private TextView endTextView;
    private SimpleDateFormat dateFormatter;
    private RelativeLayout startLayout;
    private RelativeLayout endLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout noLocationLayout;
    private SwitchCompat projectorSwitch;
    private SwitchCompat whiteBoardSwitch;
    private Button viewResultsButton;

    private TextView locationNameTextView;
    private TextView locationAddressTextView;
    private ProfileImageIcon locationThumbnailImageView;
    private ImageView locationDistanceImageView;
    private TextView locationDistanceTextView;

    private EditText seatingCapacityEditText;

    /**
     * Bundle key that carries the location ID from setLocationId or the restore path to
     * onCreateLoader.
     */
    private static final String LOCATION_ID_KEY = "locId";
    private static final int LOCATION_LIST_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Both loader IDs are drawn from the shared generator once, when the class is loaded, so every
     * instance of this fragment uses the same two values.
     */
    private static final int LOCATION_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int LOCATION_PROFILE_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long ONE_HOUR = 3600000L;

    /**
     * Tells setLocationId whether the location loader already exists, so it can choose
     * restartLoader over initLoader.
     */
    private boolean isLocationLoaderInitialized;

    /**
     * Holds start or end as it was before the date dialog's OK wrote the new day, so that
     * cancelling the following time dialog can put it back.
     */
    private long valueBeforeDatePick;

    /**
     * Starts as the no-op implementation and is replaced by the activity in onAttach, so a results
     * click before attach or after detach does nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public long getStartDate() {
        return start;
    }

    public long getEndDate() {
        return end;
    }

    /**
     * Implemented by the host activity to receive the search criteria when the user asks for
     * results.
     */
    public interface Callbacks {
        public void showReserveAssetResults(String contactId, long start, long end,
                                            boolean projector, boolean whiteBoard, int minCapacity);
    }

    /**
     * Swaps the empty placeholder for the location row and loads that location's details. It
     * touches views created in onCreateView, so it works only once the view exists, which is the
     * case when onActivityResult calls it.
     */
    public void setLocationId(String locationId) {
        this.noLocationLayout.setVisibility(View.GONE);
        this.locationLayout.setVisibility(View.VISIBLE);
        this.locationId = locationId;
        // A repeat call needs restartLoader so that the new ID is queried, because initLoader on
        // an existing loader ID keeps the old loader and its old arguments.
        if (isLocationLoaderInitialized) {
            Bundle bundle = new Bundle();
            bundle.putString(LOCATION_ID_KEY, this.locationId);
            this.getActivity().getLoaderManager()
                .restartLoader(LOCATION_LOADER_ID, bundle, this);
        }
        else {
            isLocationLoaderInitialized = true;
            Bundle bundle = new Bundle();
            bundle.putString(LOCATION_ID_KEY, this.locationId);
            this.getActivity().getLoaderManager()
                .initLoader(LOCATION_LOADER_ID, bundle, this);
        }

    }

    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void showReserveAssetResults(String contactId, long start, long end, boolean projector,
                                       boolean whiteBoard, int minCapacity) {
        }
    };

    /**
     * Defaults the window to one hour from construction time, e.g. created at 14:00 gives 14:00 to
     * 15:00; onCreate overwrites both values when state is restored.
     */
    public ReserveAssetFragment() {
        this.start = System.currentTimeMillis();
        this.end = this.start + ONE_HOUR;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote, so the keys here must match the keys used
        // there.
        if (savedInstanceState != null) {
            this.isLocationLoaderInitialized = savedInstanceState.getBoolean("isLocationLoaderInitialized");
            this.locationId = savedInstanceState.getString("locationId");
            this.start = savedInstanceState.getLong("start");
            this.end = savedInstanceState.getLong("end");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The formatter is built before the initialize calls because initializeWhenComponents uses
        // it to show start and end.
        this.dateFormatter = new SimpleDateFormat(getString(R.string.reserve_asset_date_format));
        View rootView = inflater.inflate(R.layout.fragment_reserve_asset, container, false);

        initializeWhereComponents(rootView);
        initializeWhenComponents(rootView);
        initializeWithComponents(rootView);
        initializeSeatingCapacityComponents(rootView);

        this.viewResultsButton = (Button)rootView.findViewById(R.id.viewResultsButton);
        this.viewResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean projector = projectorSwitch.isChecked();
                boolean whiteBoard= whiteBoardSwitch.isChecked();
                // Capacity is read from the seek bar, not the text field; typed text reaches the
                // bar through the text watcher, so the two agree.
                int seatingCapacity = seatingCapacitySeekBar.getProgress();
                mCallbacks.showReserveAssetResults(locationId,
                    start, end, projector, whiteBoard, seatingCapacity);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys and types must match the reads in onCreate.
        outState.putBoolean("isLocationLoaderInitialized", this.isLocationLoaderInitialized);
        outState.putString("locationId", this.locationId);
        outState.putLong("start", this.start);
        outState.putLong("end", this.end);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time with IllegalStateException if the host activity does not
            // implement Callbacks.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement ReserveAssetFragment.Callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Putting the no-op back keeps a late click from calling into an activity that is no
        // longer attached.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Links the seek bar and the capacity text field in both directions.
     */
    private void initializeSeatingCapacityComponents(View rootView) {
        this.seatingCapacitySeekBar = (SeekBar)rootView.findViewById(R.id.seatingCapacitySeekBar);
        this.seatingCapacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the text. setProgress called from the text watcher
                // reports fromUser false, which stops the two listeners from triggering each other
                // again and again.
                if (fromUser) {
                    seatingCapacityEditText.setText(progress+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        this.seatingCapacityEditText = (EditText)rootView.findViewById(R.id.seatingCapacityEditText);
        this.seatingCapacityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as 0, so clearing the field moves the bar to 0, while typing
                // 12 moves it to 12.
                int seatingCapacity = 0;
                String sSeatingCapacity = s.toString();
                if (sSeatingCapacity != null && sSeatingCapacity.length() > 0) {
                    seatingCapacity = Integer.valueOf(s.toString());
                }
                seatingCapacitySeekBar.setProgress(seatingCapacity);
            }
        });
    }

    private void initializeWithComponents(View rootView) {
        this.projectorSwitch = (SwitchCompat)rootView.findViewById(R.id.projectorSwitch);
        this.whiteBoardSwitch = (SwitchCompat)rootView.findViewById(R.id.whiteBoardSwitch);
    }

    /**
     * Shows the current window and makes each row open the date-then-time dialog chain, for start
     * or for end.
     */
    private void initializeWhenComponents(View rootView) {
        this.startTextView = (TextView)rootView.findViewById(R.id.startTextView);
        this.startTextView.setText(this.dateFormatter.format(new Date(this.start)));
        this.endTextView = (TextView)rootView.findViewById(R.id.endTextView);
        this.endTextView.setText(this.dateFormatter.format(new Date(this.end)));
        this.startLayout = (RelativeLayout)rootView.findViewById(R.id.startLayout);
        this.startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQuestionDateDialog(true);
            }
        });
        this.endLayout = (RelativeLayout)rootView.findViewById(R.id.endLayout);
        this.endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQuestionDateDialog(false);
            }
        });
    }

    /**
     * Sets up the location row, its profile button and the empty placeholder, and chooses which of
     * the two is visible.
     */
    private void initializeWhereComponents(View rootView) {
        this.locationLayout = (RelativeLayout)rootView.findViewById(R.id.locationLayout);
        this.locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LocationListActivity.class);
                // The location row and the placeholder both open the same list for a result under
                // LOCATION_LIST_ACTIVITY_REQUEST_CODE, which onActivityResult handles.
                intent.putExtra("followingOnly", false);
                startActivityForResult(intent, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
            }
        });
        this.locationNameTextView = (TextView)rootView.findViewById(R.id.txtName);
        this.locationAddressTextView = (TextView)rootView.findViewById(R.id.txtAddress);
        this.locationDistanceTextView = (TextView)rootView.findViewById(R.id.txtDistance);
        this.locationDistanceTextView.setVisibility(View.GONE);
        this.locationDistanceImageView = (ImageView)rootView.findViewById(R.id.imageView2);
        this.locationThumbnailImageView = (ProfileImageIcon)rootView.findViewById(R.id.imageView1);
        // Opens the profile screen for the chosen location and does nothing while no location is
        // chosen.
        rootView.findViewById(R.id.location_profile_button).setOnClickListener((View v) -> {
            if (locationId == null) {
                return;
            }
            Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
            intent.putExtra("id_key", locationId);
            // The item type travels as the int produced by IOUtils.encodeEnumToInt, next to the ID
            // under "id_key".
            intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
            startActivity(intent);
        });
        this.locationDistanceImageView.setVisibility(View.GONE);
        this.noLocationLayout = (RelativeLayout)rootView.findViewById(R.id.noLocationLayout);

        this.noLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LocationListActivity.class);
                intent.putExtra("followingOnly", false);
                startActivityForResult(intent, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
            }
        });

        // Visibility follows a restored locationId, and the loader is reconnected to this instance.
        if (this.locationId == null) {
            this.noLocationLayout.setVisibility(View.VISIBLE);
            this.locationLayout.setVisibility(View.GONE);
        }
        else {
            this.noLocationLayout.setVisibility(View.GONE);
            this.locationLayout.setVisibility(View.VISIBLE);
            // Setting the flag here makes a later setLocationId restart this loader instead of
            // initialising it again.
            isLocationLoaderInitialized = true;
            Bundle bundle = new Bundle();
            bundle.putString(LOCATION_ID_KEY, this.locationId);
            this.getActivity().getLoaderManager()
                .initLoader(LOCATION_LOADER_ID, bundle, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the location list changes the location, and the chosen ID
        // arrives in the "locationid" extra.
        if (requestCode == LOCATION_LIST_ACTIVITY_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                this.setLocationId(extras.getString("locationid"));
            }
        }
    }

    /**
     * First step of editing start or end. It shows a date picker seeded with the current value; OK
     * replaces only year, month and day, keeps the time of day, and opens the time dialog, while
     * cancel leaves the value unchanged.
     */
    private void launchQuestionDateDialog(final boolean forStart) {
        AlertDialog.Builder alert = new AlertDialog.Builder
            (getActivity());
        alert.setTitle(getString(R.string.enter_date));

        final DatePicker datePicker = new DatePicker(getActivity());
        final Calendar calendar = Calendar.getInstance();
        if (forStart) {
            calendar.setTimeInMillis(this.start);
        }
        else {
            calendar.setTimeInMillis(this.end);
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        datePicker.updateDate(year, month, day);

        alert.setView(datePicker);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                // Recorded before the overwrite below so that cancelling the time dialog can
                // restore it.
                valueBeforeDatePick = forStart ? start : end;

                if (forStart) {
                    start = calendar.getTimeInMillis();
                }
                else {
                    end = calendar.getTimeInMillis();
                }

                // The text views are updated only when the time step completes, so the date alone
                // is never displayed.
                launchQuestionTimeDialog(forStart);
            }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // The dialog is styled after show(), once its views exist.
        StyleUtils.applyBmcStyle(alert.show());
    }

    /**
     * Second step of the edit. It is seeded with the hour and minute of the value the date step
     * just stored, so the picker opens on the old time of day.
     */
    private void launchQuestionTimeDialog(final boolean forStart) {
        AlertDialog.Builder alert = new AlertDialog.Builder
            (getActivity());
        alert.setTitle(getString(R.string.enter_time));
        // Runs for the cancel button, through dialog.cancel(), and for a back press. It restores
        // the value from before the date was changed, and the text views still show that value
        // because they were never updated.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (forStart) {
                    start = valueBeforeDatePick;
                }
                else {
                    end = valueBeforeDatePick;
                }
            }
        });

        final TimePicker timePicker = new TimePicker(getActivity());
        final Calendar calendar = Calendar.getInstance();
        if (forStart) {
            calendar.setTimeInMillis(this.start);
        }
        else {
            calendar.setTimeInMillis(this.end);
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        alert.setView(timePicker);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                // Only hour and minute are replaced; seconds and milliseconds carry over from the
                // earlier value.
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                if (forStart) {
                    start = calendar.getTimeInMillis();
                    startTextView.setText(dateFormatter.format(new Date(start)));
                    // A new start always moves end to one hour later, e.g. start 09:15 gives end
                    // 10:15 and drops any end chosen before; a new end is stored as entered.
                    end = start + ONE_HOUR;
                    endTextView.setText(dateFormatter.format(new Date(end)));
                }
                else {
                    end = calendar.getTimeInMillis();
                    endTextView.setText(dateFormatter.format(new Date(end)));
                }
            }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        StyleUtils.applyBmcStyle(alert.show());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String locId = bundle.getString(LOCATION_ID_KEY);

        if (i == LOCATION_PROFILE_LOADER) {
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_PROFILE_URI,
                null, "LOCATION= ?", new String[] {locId}, null);
        }
        else if (i == LOCATION_LOADER_ID) {
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATION_URI,
                null, "ID= ?", new String[] {locId}, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only results from the location loader are used; results from any other loader are
        // ignored here.
        if (cursorLoader.getId() == LOCATION_LOADER_ID) {
            this.onLocationDataLoaded(cursor);
        }

    }

    /**
     * An empty cursor leaves the row as it was, and a missing NAME, ADDRESS or ID column makes
     * getColumnIndexOrThrow throw.
     */
    private void onLocationDataLoaded(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            return;
        }

        final String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        final String address = cursor.getString(cursor.getColumnIndexOrThrow("ADDRESS"));
        final String locId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        // Values are read from the cursor before posting, and the view updates run on the UI
        // thread; the placeholder icon is set first so it shows until ProfileThumbnailTask loads
        // the thumbnail for that ID.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationNameTextView.setText(name);
                locationAddressTextView.setText(address);
                locationThumbnailImageView.setDefaultIcon(R.drawable.placeholder_building_70);
                new ProfileThumbnailTask(getActivity(), locId, locationThumbnailImageView, SocialItemType.LOCATION).execute();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears name and address when the loader's data goes away; the thumbnail is left as it
        // is.
        locationNameTextView.setText("");
        locationAddressTextView.setText("");
    }
}
