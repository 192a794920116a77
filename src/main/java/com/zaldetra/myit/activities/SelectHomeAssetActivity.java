/*
 * Lets the user pick a floor of a location and then an asset on that floor's map, and returns the
 * choice to the caller through the done action. Started with a location id, it loads the
 * location's name and its floors. Started with only an asset id or QR data, it first looks up the
 * asset, then takes on that asset's location and floor and loads those. The floor list and the
 * FloormapFragment take turns on screen: tapping a floor hides the list and shows the map, and
 * back reverses that. The loader callbacks, the click handlers and the saved instance state all
 * read and write the same fields: selectedFloormap, savedFloormapId, addAssetMode and
 * launchAssetId.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.FloorMapVO;

import java.util.ArrayList;
import java.util.List;

public class SelectHomeAssetActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * The three loader ids are drawn in turn from the shared LoaderIdGenerator when the class
     * loads, and onCreateLoader and onLoadFinished dispatch on them.
     */
    private static final int LOCATION_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private static final int FLOORMAPS_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private static final int LAUNCH_ASSET_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Request code for the asset search screen; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int ASSET_SEARCH_ACTIVITY_REQUEST_CODE = 0;

    /**
     * These keys name both the launch extras read in onCreate and the result extras set by the
     * done action, and ARG_FLOORMAP_ID also keys the saved instance state.
     */
    public static final String ARG_LOCATION_ID = "locationId";
    public static final String ARG_FLOORMAP_ID = "floormapId";
    public static final String ARG_ASSET_ID = "selectedAssetId";
    public static final String ARG_ASSETVO = "assetvo";
    public static final String ARG_ASSET_QR_DATA = "assetQRdata";

    /**
     * Location id, taken from the launch extra or from a looked-up asset's location; while it is
     * null the location and floor loaders are not started and the done result carries a null
     * location.
     */
    private String itemId;

    private RelativeLayout bottomContainer;
    private RelativeLayout addResourceContainer;
    private ArrayAdapter<FloorMapVO> adapter;
    private ListView lstFloors;
    private FloormapFragment floormapFragment;

    /**
     * Floor currently shown on the map; reset to null at the start of every floor load and when
     * back returns to the list.
     */
    private FloorMapVO selectedFloormap = null;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place and the adapter has to be
     * notified after each refill.
     */
    private List<FloorMapVO> floorMaps = new ArrayList<FloorMapVO>();
    /**
     * Decides between initLoader and restartLoader for the asset lookup; once that loader has been
     * started, later lookups must restart it so the new asset id is queried instead of the old
     * result being reused.
     */
    private boolean isFirstAssetLoad = true;
    /**
     * Floor to select once the floors finish loading; it comes from saved state, the launch extra,
     * a tapped floor or an asset lookup.
     */
    private String savedFloormapId = null;
    private boolean addAssetMode = false;
    // asset looked up for a screen opened without a location, passed with its floor whenever the
    // floors load
    private String launchAssetId = null;

    // flag that property need to launch directly in detail view
    private boolean directToFloorLaunch = false;

    // Saving instance
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while the floor list is showing, so add-asset mode comes back false in
        // that case.
        if (selectedFloormap != null) {
            outState.putString(ARG_FLOORMAP_ID, selectedFloormap.getId());
            outState.putBoolean("addAssetMode", addAssetMode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        // Restored before any loader starts, so the first floor load can reselect the same floor
        // and re-enter add-asset mode; the "floormapId" key is the same string as ARG_FLOORMAP_ID.
        if (savedInstanceState != null) {
            savedFloormapId = savedInstanceState.getString("floormapId");
            addAssetMode = savedInstanceState.getBoolean("addAssetMode", false);
        }

        setContentView(R.layout.activity_select_home_asset);

        ToolbarHelper.setToolbarWithUpButton(this);

        bottomContainer = (RelativeLayout) findViewById(R.id.bottomContainer);
        addResourceContainer = (RelativeLayout) findViewById(R.id.addResourceContainer);

        lstFloors = (ListView) findViewById(R.id.lstFloors);
        // ArrayAdapter labels each row with the FloorMapVO's toString() and reads the floorMaps
        // list itself, not a copy.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, floorMaps);
        lstFloors.setAdapter(adapter);
        lstFloors.setOnItemClickListener(this);

        floormapFragment = (FloormapFragment) getSupportFragmentManager().findFragmentById(R.id.floormap_fragment);
        floormapFragment.setSelectAssetMode(true);

        // With user-created assets turned off, the add entry is relabelled as a plain select
        // action and its add icon is hidden.
        if (!FeatureSettingsHelper.isFeatureEnabled("UserCreatedAssets")) {
            TextView labAdd = (TextView) findViewById(R.id.labAdd);
            ImageView ivAdd = (ImageView) findViewById(R.id.ivAdd);

            labAdd.setText(R.string.select_resource);
            ivAdd.setVisibility(View.GONE);
        }

        Intent intent = getIntent();

        Bundle bundle = null;
        if (intent.hasExtra(ARG_LOCATION_ID)) {
            itemId = getIntent().getStringExtra(ARG_LOCATION_ID);
            String launchFloormapId = getIntent().getStringExtra(ARG_FLOORMAP_ID);
            // A floor restored from saved state wins over the floor given in the launch intent.
            if (savedFloormapId == null) {
                savedFloormapId = launchFloormapId;
            }
            // if floormap id set
            if(launchFloormapId != null){
                // property in go detail mode
                directToFloorLaunch = true;
                // hide list
                lstFloors.setVisibility(View.GONE);
                // hide add resource possibility
                TextView labAdd = (TextView) findViewById(R.id.labAdd);
                ImageView ivAdd = (ImageView) findViewById(R.id.ivAdd);

                labAdd.setText(R.string.select_resource);
                ivAdd.setVisibility(View.GONE);
            }

            // All launch extras go to the floor loader, although onCreateLoader does not read its
            // args for that id.
            bundle = getIntent().getExtras();
        }

        // With a location the name and floor loaders start at once; otherwise an asset id or QR
        // data starts the asset lookup, whose result later supplies the location.
        if (itemId != null) {
            getLoaderManager().initLoader(LOCATION_LOADERID, null, this);
            getLoaderManager().initLoader(FLOORMAPS_LOADERID, bundle, this);
        } else if (intent.hasExtra(ARG_ASSET_ID) || intent.hasExtra(ARG_ASSET_QR_DATA)) {
            bundle = getIntent().getExtras();
            getLoaderManager().initLoader(LAUNCH_ASSET_LOADERID, bundle, this);
            // The lookup loader now exists, so any later lookup from goToAssetId must restart it.
            isFirstAssetLoad = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_done:
                // Done always returns the location id. While the floor list is showing that is all
                // it returns; while a map is showing it adds the selected asset with its floor, or
                // just the floor when no asset is selected.
                Intent result = new Intent();
                // need to pass location id regardless of floormap/asset details
                result.putExtra(SelectHomeAssetActivity.ARG_LOCATION_ID, itemId);

                if (!lstFloors.isShown()) {
                    FloorMapAssetVO selectedAsset = floormapFragment.getSelectedAsset();
                    if (selectedAsset == null) {
                        FloorMapVO floormap = floormapFragment.getFloormap();
                        if (floormap != null) {
                            result.putExtra(SelectHomeAssetActivity.ARG_FLOORMAP_ID, floormap.getId());
                        }
                    }
                    else {
                        result.putExtra(SelectHomeAssetActivity.ARG_LOCATION_ID, itemId);
                        result.putExtra(SelectHomeAssetActivity.ARG_ASSET_ID, selectedAsset.getId());
                        result.putExtra(SelectHomeAssetActivity.ARG_FLOORMAP_ID, selectedAsset.getFloorMapId());
                        result.putExtra(SelectHomeAssetActivity.ARG_ASSETVO, selectedAsset);
                    }
                }

                setResult(RESULT_OK, result);
                finish();
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves add-asset mode, then leaves the screen if it was launched straight to
        // a floor or the list is showing, and otherwise goes from the map back to the floor list.
        if (addAssetMode) {
            setAddAssetMode(false);
        } else if (directToFloorLaunch || lstFloors.isShown()) {
            super.onBackPressed();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(null);
            }
            selectedFloormap = null;
            // Clearing the saved floor keeps a later floor reload from reopening the floor just
            // left.
            savedFloormapId = null;
            lstFloors.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().hide(floormapFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_only, menu);
        return true;
    }

    /**
     * Same as the two-argument form with no asset, so the map opens without a callout.
     */
    private void setSelectedFloormap(FloorMapVO floormap) {
        if ((floormapFragment == null) || (floormap == null)) {
            return;
        }

        // Hide floor list
        lstFloors.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        // show floormap fragment and set subtitle (floor name) in ABar
        getSupportFragmentManager().beginTransaction().show(floormapFragment).commitAllowingStateLoss();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(floormap.getName());
        }
        selectedFloormap = floormap;
        savedFloormapId = selectedFloormap.getId();
        floormapFragment.setFloormap(selectedFloormap, null);
    }

    /**
     * Hides the list, shows the map with the floor name as subtitle, records the floor in both
     * selection fields and hands the asset id to the fragment; a null floor, as when
     * findFloormapForAsset finds no match, changes nothing.
     */
    private void setSelectedFloormap(FloorMapVO floormap, String assetId) {
        if ((floormapFragment == null) || (floormap == null)) {
            return;
        }

        // Hide floor list
        lstFloors.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        // show floormap fragment and set subtitle (floor name) in ABar
        getSupportFragmentManager().beginTransaction().show(floormapFragment).commitAllowingStateLoss();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(floormap.getName());
        }
        selectedFloormap = floormap;
        savedFloormapId = selectedFloormap.getId();
        floormapFragment.setFloormap(selectedFloormap, assetId);
    }

    // Action handler for search button click
    public void onSearchButtonClick(View view) {
        Intent intent = new Intent(this, FloorMapAssetListActivity.class);
        // The search screen is scoped to this location and is not limited to followed assets; its
        // result comes back through onActivityResult.
        intent.putExtra("selectingHome", true);
        intent.putExtra("locationId", itemId);
        intent.putExtra("followingOnly", false);
        startActivityForResult(intent, ASSET_SEARCH_ACTIVITY_REQUEST_CODE);
    }

    // Action handler for add button click
    public void onAddButtonClick(View view) {
        addResource();
    }

    private void addResource() {
        setAddAssetMode(true);
    }

    /**
     * Swaps the bottom bar for the add-resource bar and back again, and keeps the fragment's add
     * mode in step; nothing happens without a fragment.
     */
    private void setAddAssetMode(boolean on) {
        if (floormapFragment == null) {
            return;
        }
        addAssetMode = on;
        floormapFragment.setAddAssetMode(on);
        if (on) {
            bottomContainer.setVisibility(View.GONE);
            addResourceContainer.setVisibility(View.VISIBLE);
        }
        else {
            addResourceContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    // Action handler for adding asset next click
    public void onAssetNextClick(View view) {
        if (floormapFragment == null) {
            return;
        }
        // Nothing happens until the fragment reports a point and a floor is selected.
        Point pt = floormapFragment.getAddAssetLocation();
        if ((pt != null) && (selectedFloormap != null)) {
            setAddAssetMode(false);
            Intent intent = new Intent(this, AddResourceActivity.class);
            // The new asset is built from the chosen point plus the selected floor's id and
            // location id, and add mode is left before AddResourceActivity starts.
            LocationFloorMapAsset floormapAsset = new LocationFloorMapAsset();
            floormapAsset.setxPos(pt.x);
            floormapAsset.setyPos(pt.y);
            floormapAsset.setFloorMapId(selectedFloormap.getId());
            floormapAsset.setLocationId(selectedFloormap.getLocationId());
            intent.putExtra("floormapAsset", floormapAsset);
            startActivity(intent);
        }
    }

    // Handles the result of the asset search
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == ASSET_SEARCH_ACTIVITY_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // The search result carries the asset id and its floor id, which goToAssetId then
            // shows.
            Bundle bundle = data.getExtras();
            String selectedAssetId = bundle.getString("selectedAssetId");
            String selectedFloorMapId = bundle.getString("selectedFloorMapId");
            goToAssetId(selectedAssetId, selectedFloorMapId);
        }
    }

    // Find the loaded floormap with the specified floormap id
    private FloorMapVO findFloormapForAsset(String floormapId) {
        // Linear scan of the loaded floors that returns null when no floor id matches, including
        // when the floors have not loaded yet.
        FloorMapVO floormap = null;
        for (FloorMapVO tempFloormap : floorMaps) {
            if (tempFloormap.getId().equals(floormapId)) {
                floormap = tempFloormap;
                break;
            }
        }
        return floormap;
    }

    // Display asset details on the floormap
    private void goToAssetId(String assetId, String floormapId) {
        // Three cases: asset on the floor already shown gets a callout; asset on another loaded
        // floor switches to that floor with the asset; asset id without a floor id is looked for
        // on the current map, and if absent it is fetched by id through the asset loader, whose
        // result calls back in here with both ids. An empty asset id in that last case does
        // nothing.
        if ((assetId != null) && (floormapId != null)) {    // We have an asset id and a floormap id
            if (floormapFragment != null) {
                if ((selectedFloormap != null) && (selectedFloormap.getId().equals(floormapId))) {  // The selected floormap is the same as the one we want
                    floormapFragment.addCalloutForAsset(assetId);                                   // So simply display the asset details
                }
                else {  // The selected floormap is not the same as the one we want
                    FloorMapVO floormap = findFloormapForAsset(floormapId);                         // Find the floormap we want
                    setSelectedFloormap(floormap, assetId);                                         // Select it and show floormap details for asset
                }
            }
        }
        else if (assetId != null) {                                 // We only have an asset id
            FloorMapAssetVO asset = floormapFragment != null ? floormapFragment.findAsset(assetId) : null;
            if (asset != null) {
                floormapFragment.addCalloutForAsset(assetId);
            }
            else {  // Asset is not on the current floormap
                // Launching an asset based on an id is not something we do elsewhere so we need to create this ad-hoc
                if (assetId.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ARG_ASSET_ID, assetId);
                    if (isFirstAssetLoad) {
                        getLoaderManager().initLoader(LAUNCH_ASSET_LOADERID, bundle, this);
                        isFirstAssetLoad = false;
                    } else {
                        getLoaderManager().restartLoader(LAUNCH_ASSET_LOADERID, bundle, this);
                    }
                }
            }
        }
    }

    // Override from LoaderManager.LoaderCallbacks
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Location query reads only NAME for the current itemId; the floors query has no
        // projection, so all columns come back for FloorMapVO to read.
        if (id == LOCATION_LOADERID) {
            String[] projection = new String[]{"NAME"};
            String selection = "ID = ?";
            String[] selectionArgs = new String[]{itemId};
            return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATION_URI, projection, selection, selectionArgs, null);
        }
        else if (id == FLOORMAPS_LOADERID) {
            // Floors are ordered by FLOORORDER first, then by name ignoring case.
            String sortOrder = "FLOORORDER, NAME COLLATE NOCASE";
            String selection = "LOCATIONID = ?";
            String[] selectionArgs = new String[]{itemId};
            return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, null, selection, selectionArgs, sortOrder);
        }
        else if ((id == LAUNCH_ASSET_LOADERID) && (args != null)) {
            if (args.containsKey(ARG_ASSET_ID)) {
                String[] projection = null;
                String selection = "ID = ?";
                String[] selectionArgs = new String[]{args.getString(ARG_ASSET_ID)};
                return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, projection, selection, selectionArgs, null);
            }
            else if (args.containsKey(ARG_ASSET_QR_DATA)) {  // Coming from QR code
                String[] projection = null;
                String selection = "QRCODEDATA = ?";
                String[] selectionArgs = new String[]{args.getString(ARG_ASSET_QR_DATA)};
                return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, projection, selection, selectionArgs, null);
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int loaderId = loader.getId();
        if (loaderId == LOCATION_LOADERID) {
            if (cursor.moveToFirst()) {
                final String locationName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                // The title is set through runOnUiThread so the update lands on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(locationName);
                    }
                });
            }
        }
        else if (loaderId == FLOORMAPS_LOADERID) {
            // Each load rebuilds the list and selects the first floor whose id equals
            // savedFloormapId, if any.
            floorMaps.clear();
            selectedFloormap = null;
            if (cursor.moveToFirst()) {
                do {
                    FloorMapVO floormap = new FloorMapVO(cursor);
                    floorMaps.add(floormap);
                    if ((selectedFloormap == null) && (savedFloormapId != null) && (savedFloormapId.equals(floormap.getId()))) {
                        selectedFloormap = floormap;
                    }
                }
                while (cursor.moveToNext());

                if (selectedFloormap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // launchAssetId makes the floor open with that asset's callout, and
                            // add-asset mode restored from saved state is re-applied after the
                            // floor is shown.
                            setSelectedFloormap(selectedFloormap, launchAssetId);
                            if (addAssetMode) {
                                setAddAssetMode(addAssetMode);
                            }
                        }
                    });
                }
            }
            else if (floormapFragment != null) {
                floormapFragment.showErrorMessage(R.string.floormap_no_floormaps);
            }
            // Called on every floor load, so the list reflects the refill even when no floor is
            // selected.
            adapter.notifyDataSetChanged();
        }
        else if (loaderId == LAUNCH_ASSET_LOADERID) {
            if (cursor.moveToFirst()) {
                // The lookup uses only the first matching row.
                String assetId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                String floorMapId = cursor.getString(cursor.getColumnIndexOrThrow("FLOORMAPID"));
                String locationId = cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONID"));
                // only show assets that belong to the current location. Opened for an asset alone,
                // the screen takes the asset's location, and its floor opens with the asset once loaded.
                if (itemId == null && locationId != null) {
                    itemId = locationId;
                    savedFloormapId = floorMapId;
                    launchAssetId = assetId;
                    getLoaderManager().initLoader(LOCATION_LOADERID, null, this);
                    getLoaderManager().initLoader(FLOORMAPS_LOADERID, null, this);
                } else if (locationId != null && locationId.equals(itemId)) {
                    goToAssetId(assetId, floorMapId);
                }
            }
            else {
                // A lookup with no matching asset shows the QR-asset-not-found toast, whether the
                // lookup came from an id or from QR data.
                LaunchFloormapAssetHelper.printToastQRCodeAssetNotFound(this);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        // Location reset clears the subtitle; floor reset only empties the list the adapter reads.
        if (loaderId == LOCATION_LOADERID) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(null);
                    }
                }
            });
        }
        else if (loaderId == FLOORMAPS_LOADERID) {
            floorMaps.clear();
        }
    }

    // handler for item click
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // A tapped row selects its floor with no asset callout.
        FloorMapVO floormap = adapter.getItem(pos);
        setSelectedFloormap(floormap);
    }
}
