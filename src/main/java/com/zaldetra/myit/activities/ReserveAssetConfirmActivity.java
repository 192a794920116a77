/*
 * Shows a read-only confirmation of an asset reservation. The asset id and the start and end times
 * come from the launching intent, and the time range is formatted straight into a text view. A
 * CursorLoader fetches the asset row. onLoadFinished then resolves the asset's location and floor
 * map names with direct content resolver queries, and points the floor map fragment at that map
 * and asset. Done returns RESULT_OK and closes the screen; Up closes it without setting a result.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveAssetConfirmActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The loader id is drawn once, when the class loads, from the shared generator; initLoader and
     * the loader callbacks use it.
     */
    private static final int ASSET_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * The ID of the asset
     */
    public static final String ASSET_ID = "asset_id";

    public static final String SCHEDULE_DATE = "schedule_date";

    /**
     * Start and end of the reservation in milliseconds since the epoch. The end defaults to one hour after the
     * start if it is not set.
     */
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    /**
     * The ID of the location the reservation will be scheduled for.
     */
    public static final String SCHEDULE_LOCATION_ID = "schedule_location_id";

    /**
     * One hour in milliseconds (60 * 60 * 1000), used as the default reservation length when
     * END_DATE is absent.
     */
    private static final long ONE_HOUR = 3600000L;

    private FloormapFragment floormapFragment;
    private TextView assetTextView;
    private TextView locationTextView;
    private Button doneButton;
    private TextView dateTimeTextView;

    private long startDate;
    private long endDate;

    private String assetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView so that the inflated views
        // pick up the theme.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        assetId = getIntent().getStringExtra(ASSET_ID);
        // A missing START_DATE falls back to now. The END_DATE default is computed from the
        // already resolved start, so a start of 1,000,000 with no end gives 4,600,000.
        startDate = getIntent().getLongExtra(START_DATE, System.currentTimeMillis());
        endDate = getIntent().getLongExtra(END_DATE, startDate + ONE_HOUR);

        setContentView(R.layout.activity_reserve_asset_confirm);

        ToolbarHelper.setToolbarWithUpButton(this);

        assetTextView = (TextView) findViewById(R.id.assetTextView);
        dateTimeTextView = (TextView) findViewById(R.id.dateTimeTextView);
        // getFormattedDates reads startDate and endDate, so the extras must be read before this
        // call.
        dateTimeTextView.setText(getFormattedDates());
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        floormapFragment = (FloormapFragment) getSupportFragmentManager().findFragmentById(R.id.floorMapFragment);
        // Profile map mode is set here; the map and the highlighted asset are set only later, in
        // onLoadFinished.
        floormapFragment.setProfileMapMode();
        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a result code is returned; no data intent is attached.
                setResult(RESULT_OK);
                finish();
            }
        });

        // onCreateLoader filters on assetId, so assetId must already be set when the loader
        // starts.
        getLoaderManager().initLoader(ASSET_LOADER_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One SimpleDateFormat is reused by swapping patterns: the start uses the first resource
     * pattern and the end uses the second. Both strings are then inserted into the dates template,
     * using the default locale and time zone.
     */
    private String getFormattedDates() {
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern(getResources().getString(R.string.reserve_asset_confirm_date_format_1));
        String date1 = formatter.format(new Date(startDate));
        formatter.applyPattern(getResources().getString(R.string.reserve_asset_confirm_date_format_2));
        String date2 = formatter.format(new Date(endDate));
        return String.format(getString(R.string.reserve_asset_confirm_dates), date1, date2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection and sort order: every column of the rows whose ID equals assetId.
        return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null, "ID = ?", new String[] { assetId }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // When no row matches, the text views keep their layout text and the floor map is never
        // set.
        if (data.moveToFirst()) {
            String assetName = data.getString(data.getColumnIndexOrThrow("NAME"));
            assetTextView.setText(assetName);
            // The LOCATIONID and FLOORMAPID values of the asset row are turned into names by two
            // extra synchronous queries.
            String locationName = getLocationName(data.getString(data.getColumnIndexOrThrow("LOCATIONID")));
            String floormapId = data.getString(data.getColumnIndexOrThrow("FLOORMAPID"));
            String floormapName = getFloorMapName(floormapId);
            // Joins whichever names were found, for example "Location, Floor"; with only one name
            // it shows that name, and with none it clears the text.
            if (locationName != null && floormapName != null) {
                locationTextView.setText(locationName + ", " + floormapName);
            } else if (locationName != null) {
                locationTextView.setText(locationName);
            } else if (floormapName != null) {
                locationTextView.setText(floormapName);
            } else {
                locationTextView.setText("");
            }
            floormapFragment.setFloormap(floormapId, assetId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // no action needed.
    }

    /**
     * Returns the NAME of the first location row with this id, or null when no row matches; the
     * cursor is closed before returning.
     */
    private String getLocationName(String id) {
        Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_LOCATION_URI, new String[] { "NAME" }, "ID = ?", new String[] { id }, null);
        String name = null;
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Same lookup as getLocationName, but against the floor map table.
     */
    private String getFloorMapName(String id) {
        Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, new String[] { "NAME" }, "ID = ?", new String[] { id }, null);
        String name = null;
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }
}
