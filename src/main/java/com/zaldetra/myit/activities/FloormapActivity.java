/*
 * Shows the floor maps of one location in a FloormapFragment and lets the user switch floors, jump
 * to assets, filter them by status and type, scan QR codes, reserve, and place new assets. Intent
 * extras or saved state feed three cursor loaders: one reads the location name, one reads the
 * floor maps, and one finds a single asset by id or QR data. onLoadFinished picks the floor to
 * show and hands it to the fragment through setSelectedFloormap. Search, QR and filter screens
 * return through onActivityResult, and asset jumps go through goToAssetId. The chosen floor id and
 * the add-asset mode are kept across recreation, and the add-asset mode is applied again once a
 * floor has loaded.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.FloorMapVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoaderCallbacks for all three of its loaders, telling them apart only by loader id.
 */
public class FloormapActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * ARG_ASSET_ID is used as an intent extra key, as a loader args key and as the key read from
     * the asset list result.
     */
    public static final String ARG_LOCATION_ID = "locationId";
    public static final String ARG_FLOORMAP_ID = "floormapId";
    public static final String ARG_ASSET_ID = "selectedAssetId";
    public static final String ARG_ASSET_QR_DATA = "assetQRdata";
    /**
     * Key under which onAssetNextClick passes the new LocationFloorMapAsset to
     * AddResourceActivity.
     */
    public static final String ATTRIBUTE_FLOORMAP_ASSET = "floormapAsset";


    /**
     * The loader ids are drawn from the shared generator once, at class initialization, so every
     * instance uses the same values; onCreateLoader, onLoadFinished and onLoaderReset all branch
     * on them.
     */
    private static final int LOCATION_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int FLOORMAPS_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int LAUNCH_ASSET_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    /**
     * Search and favorites share request code 0 because both start FloorMapAssetListActivity and
     * return the same extras.
     */
    private static final int ASSET_SEARCH_ACTIVITY_REQUEST_CODE = 0;
    private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
    private static final int ASSET_FILTER_ACTIVITY_REQUEST_CODE = 2;


    /**
     * Location id from the launching intent; it stays null when the activity is started with only
     * an asset id or QR data, and then only the launch-asset loader runs.
     */
    private String itemId;
    private FloormapFragment floormapFragment;
    /**
     * Compared by reference in selectFloormap, so choosing the floor already shown does not reload
     * it.
     */
    private FloorMapVO selectedFloormap = null;
    /**
     * Asset handed to the fragment whenever a floor is set through the one-argument
     * setSelectedFloormap, including after each floor-map reload.
     */
    private String startupAssetId = null;

    private TextView labFilter;
    private TextView labFloorname;
    private RelativeLayout filterContainer;
    private RelativeLayout addResourceContainer;
    private RelativeLayout bottomContainer;
    private ImageView ivFilter;
    /**
     * Filled in the floor loader's sort order; the floor picker dialog shows its items in the same
     * order, so the dialog index maps directly to this list.
     */
    private List<FloorMapVO> floorMaps = new ArrayList<>();
    /**
     * initLoader reuses an existing loader with the same id and ignores the new args, so the first
     * asset lookup uses initLoader and every later one uses restartLoader.
     */
    private boolean isFirstAssetLoad = true;
    /**
     * Floor to select when the floor maps arrive: taken from saved state, otherwise from the
     * intent, and replaced on each selection.
     */
    private String savedFloormapId = null;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved until a floor is selected; the add-asset flag is applied again only
        // after a floor loads, so it is stored together with the floor id.
        if (selectedFloormap != null) {
            outState.putString(ARG_FLOORMAP_ID, selectedFloormap.getId());
            outState.putBoolean("addAssetMode", addAssetMode);
        }
    }

    /**
     * Declared here but restored in onCreate and applied again in onLoadFinished, since the
     * fragment needs a floor before it can enter the mode.
     */
    private boolean addAssetMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        // Restored before the loaders start, so the floor-map callback can match the saved floor.
        if (savedInstanceState != null) {
            savedFloormapId = savedInstanceState.getString(ARG_FLOORMAP_ID);
            addAssetMode = savedInstanceState.getBoolean("addAssetMode", false);
        }

        setContentView(R.layout.activity_floormap);

        ImageView ivMapType = (ImageView) findViewById(R.id.ivMapType);
        // The map-type icon is hidden in exactly the case where onShareButtonClick returns without
        // opening a dialog: user-created assets are off and reserve is removed.
        if(!FeatureSettingsHelper.isFeatureEnabled("UserCreatedAssets")
                && getResources().getBoolean(R.bool.removeReserveFromFloormap)){
            ivMapType.setVisibility(View.INVISIBLE);
        }

        ToolbarHelper.setToolbarWithUpButton(this);

        ivFilter = (ImageView)findViewById(R.id.ivFilter);
        labFilter = (TextView)findViewById(R.id.labFilter);
        filterContainer = (RelativeLayout)findViewById(R.id.filterContainer);
        bottomContainer = (RelativeLayout)findViewById(R.id.bottomContainer);
        addResourceContainer = (RelativeLayout)findViewById(R.id.addResourceContainer);


        FragmentManager fm1 = getSupportFragmentManager();
        floormapFragment = (FloormapFragment) fm1.findFragmentById(R.id.floormap_fragment);

        View ivFavorite = findViewById(R.id.ivFavorite);

        // The favorites button is hidden when the "Updates" feature is off.
        if(!FeatureSettingsHelper.isFeatureEnabled("Updates")){
            ivFavorite.setVisibility(View.GONE);
        }


        labFloorname = (TextView)findViewById(R.id.labFloorname);
        labFloorname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectFloormap();
            }
        });

        // The intent's floor id is used only on a fresh start, so a floor restored from saved
        // state takes precedence.
        if (getIntent().hasExtra(ARG_LOCATION_ID)) {
            itemId = getIntent().getStringExtra(ARG_LOCATION_ID);

            if(savedInstanceState == null) {
                savedFloormapId = getIntent().getStringExtra(ARG_FLOORMAP_ID);
            }
            startupAssetId = getIntent().getStringExtra(ARG_ASSET_ID);
            getIntent().getExtras();
        }

        // With a location id, the location name and floor maps are loaded. Otherwise, an asset id
        // or QR data starts the asset lookup with all intent extras as args, and the flag is
        // cleared so later lookups restart that loader. With neither, nothing is loaded.
        if (itemId != null) {

            getLoaderManager().initLoader(LOCATION_LOADERID, null, this);
            getLoaderManager().initLoader(FLOORMAPS_LOADERID, null, this);

        } else if (getIntent().hasExtra(ARG_ASSET_ID) || getIntent().hasExtra(ARG_ASSET_QR_DATA)){
            Bundle bundle = getIntent().getExtras();
            getLoaderManager().initLoader(LAUNCH_ASSET_LOADERID, bundle, this);
            this.isFirstAssetLoad = false;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The connectivity helper is activated here and deactivated in onPause, so it runs only
        // while the activity is in the foreground.
        CrashReporter.checkForCrashes(this);
        NetworkConnectivityHelper.getInstance().activate(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        NetworkConnectivityHelper.getInstance().deactivate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves add-asset mode, and only a second press leaves the screen.
        if (addAssetMode){
            setAddAssetMode(false);
        } else {
            super.onBackPressed();
        }

    }

    private void selectFloormap(){
        // The floor picker does nothing while add-asset mode is on.
        if(addAssetMode){
            return;
        }

        // Labels come from each floor's toString; the dialog index 'which' indexes floorMaps
        // directly.
        String[] floorItems = new String[floorMaps.size()];
        for(int i = 0; i < floorMaps.size(); i++) {
            floorItems[i] = floorMaps.get(i).toString();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setItems(floorItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (selectedFloormap != floorMaps.get(which)) {
                    setSelectedFloormap(floorMaps.get(which));
                }
            }
        });
        dialogBuilder.setCancelable(true);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // The width is set in a posted runnable, so it runs on a later pass of the main looper
        // after show() has returned; 300 dp is converted to pixels for the device.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = (int)ResourceHelper.dipToPixels(FloormapActivity.this, 300);
                dialog.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Passes the startup asset id: the launching intent's, or the asset last picked on another
     * floor. The two-argument version passes an explicit asset instead.
     */
    private void setSelectedFloormap(FloorMapVO floormap){

        // Does nothing when the fragment is missing or the floor is null, for example when a floor
        // id matched no loaded floor; the id is recorded so it is saved and matched on the next
        // reload.
        if(floormapFragment != null && floormap != null) {
            selectedFloormap = floormap;
            savedFloormapId = selectedFloormap.getId();

            labFloorname.setText(selectedFloormap.getName());

            floormapFragment.setFloormap(selectedFloormap, startupAssetId, true);
        }
    }

    /**
     * Same as the one-argument version, but the fragment is given the explicit asset through its
     * two-argument setFloormap.
     */
    private void setSelectedFloormap(FloorMapVO floormap, String assetId){

        if(floormapFragment != null && floormap != null) {
            selectedFloormap = floormap;
            savedFloormapId = selectedFloormap.getId();

            labFloorname.setText(selectedFloormap.getName());

            floormapFragment.setFloormap(selectedFloormap, assetId);
        }
    }

    /**
     * Same list screen as search, limited to followed assets; the image size is sent only when a
     * floor is selected.
     */
    public void onFavoriteButtonClick(View v) {
        Intent intent = new Intent(this, FloorMapAssetListActivity.class);
        intent.putExtra(ARG_LOCATION_ID, itemId);
        intent.putExtra("followingOnly", true);
        if (selectedFloormap != null) {
            intent.putExtra("floormapWidth", selectedFloormap.getImageWidth());
            intent.putExtra("floormapHeight", selectedFloormap.getImageHeight());
        }
        startActivityForResult(intent, ASSET_SEARCH_ACTIVITY_REQUEST_CODE);
    }

    public void onSearchButtonClick(View v) {

        Intent intent = new Intent(this, FloorMapAssetListActivity.class);
        intent.putExtra(ARG_LOCATION_ID, itemId);
        intent.putExtra("followingOnly", false);
        if (selectedFloormap != null) {
            intent.putExtra("floormapWidth", selectedFloormap.getImageWidth());
            intent.putExtra("floormapHeight", selectedFloormap.getImageHeight());
        }

        startActivityForResult(intent, ASSET_SEARCH_ACTIVITY_REQUEST_CODE);
    }

    public void onShareButtonClick(View v) {

        // Returns without a dialog when the network check fails.
        if(!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(this)) {
            return;
        }
        // Item lists: feature on and reserve removed gives [add]; feature on and reserve kept
        // gives [add, reserve]; feature off and reserve removed returns with no dialog; feature
        // off and reserve kept gives [reserve]. The click handler below maps 'which' to match
        // these lists.
        final boolean createResourceEnabled = FeatureSettingsHelper.isFeatureEnabled("UserCreatedAssets");
        final String[] items;
        if(createResourceEnabled){
            items = getResources().getBoolean(R.bool.removeReserveFromFloormap)?
                    new String[]{getString(R.string.add_resource)}:
                    new String[]{getString(R.string.add_resource), getString(R.string.reserve)};
        }else{
            if(getResources().getBoolean(R.bool.removeReserveFromFloormap)) {
                return;
            }
            items = new String[] {getString(R.string.reserve)};
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(createResourceEnabled) {
                    if (which == 0) {
                        addResource();
                    } else if (which == 1) {
                        reserve();
                    }
                } else {
                    if (which == 0) {
                        reserve();
                    }
                }
            }
        });

        dialogBuilder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(true);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();
        // The style is applied after show(), once the dialog has been shown.
        StyleUtils.applyBmcStyle(dialog);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Anchors the menu to the bottom of the screen at 300 dp wide, set after show() in
                // the same way as the floor picker.
                lp.gravity = Gravity.BOTTOM;
                lp.width = (int) ResourceHelper.dipToPixels(FloormapActivity.this, 300);
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    private void addResource() {

        setAddAssetMode(true);

    }

    /**
     * The flag changes only when the fragment exists, so the activity and the fragment stay in
     * step. Entering the mode hides the filter and bottom bars and shows the add-resource bar.
     */
    private void setAddAssetMode(boolean addAssetMode) {

        if (floormapFragment != null) {

            this.addAssetMode = addAssetMode;

            floormapFragment.setAddAssetMode(addAssetMode);

            if (addAssetMode) {
                filterContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                addResourceContainer.setVisibility(View.VISIBLE);
            } else {
                addResourceContainer.setVisibility(View.GONE);

                // On leaving the mode, the filter bar comes back only if this check finds text in
                // the filter label, which onActivityResult sets while a type filter is active.
                boolean filterEmpty = (labFilter.getText() == null || labFilter.getText().equals(""));
                filterContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
                if(!filterEmpty){
                    filterContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void reserve() {

        Intent intent = new Intent(this, ReserveAssetActivity.class);
        // ReserveAssetActivity takes the location under "location_id", not ARG_LOCATION_ID.
        intent.putExtra("location_id", itemId);
        startActivity(intent);
    }

    /**
     * Needs both a point picked in the fragment and a selected floor; if either is missing,
     * nothing happens and add-asset mode stays on. Otherwise the mode is left first, then the
     * point, floor id and the floor's location id are passed to AddResourceActivity.
     */
    public void onAssetNextClick(View v) {

        if (floormapFragment != null) {

            Point assetLocation = floormapFragment.getAddAssetLocation();

            if (assetLocation != null && selectedFloormap != null) {

                setAddAssetMode(false);

                Intent intent = new Intent(this, AddResourceActivity.class);

                LocationFloorMapAsset locationFloorMapAsset = new LocationFloorMapAsset();
                locationFloorMapAsset.setxPos(assetLocation.x);
                locationFloorMapAsset.setyPos(assetLocation.y);
                locationFloorMapAsset.setFloorMapId(selectedFloormap.getId());
                locationFloorMapAsset.setLocationId(selectedFloormap.getLocationId());
                intent.putExtra(ATTRIBUTE_FLOORMAP_ASSET, locationFloorMapAsset);
                startActivity(intent);
            }
        }
    }

    public void onQrButtonClick(View v) {

        Intent intent = new Intent(this, QRCodeActivity.class);
        startActivityForResult(intent, QRCODE_ACTIVITY_REQUEST_CODE);
    }

    public void onFilterButtonClick(View v) {

        // The filter screen starts from the fragment's current settings; the type list is sent
        // only when it is non-empty, so a missing extra means no type filter.
        Intent intent = new Intent(this, FloormapAssetFilterListActivity.class);

        if (floormapFragment != null) {
            intent.putExtra("good", floormapFragment.isShowingGoodStatus());
            intent.putExtra("unknown", floormapFragment.isShowingUnknownStatus());
            intent.putExtra("bad", floormapFragment.isShowingBadStatus());
            List<String> typeIdList = floormapFragment.getTypeIdShowList();
            if (typeIdList != null && !typeIdList.isEmpty()) {
                String[] typeArray = typeIdList.toArray(new String[typeIdList.size()]);
                intent.putExtra("show_id_list", typeArray);
            }
        }

        startActivityForResult(intent, ASSET_FILTER_ACTIVITY_REQUEST_CODE);

    }

    /**
     * Shows every status, removes the type filter (null list), clears the label and restores the
     * all-on icon.
     */
    public void onClearFilter(View v) {


        if(floormapFragment != null){
            floormapFragment.setAssetFilter(true, true, true, null);
        }
        labFilter.setText("");

        ivFilter.setImageResource(R.drawable.map_filter_floor_on_on_on);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Processamos só o nosso request, obviamente
        if (requestCode == ASSET_SEARCH_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            // The asset list returns both the asset id and its floor id, so goToAssetId can either
            // show the callout on the current floor or switch floors.
            Bundle bundle = data.getExtras();
            String assetId = bundle.getString(ARG_ASSET_ID);
            String floormapId = bundle.getString("selectedFloorMapId");

            goToAssetId(assetId, floormapId);

        } else if (requestCode == QRCODE_ACTIVITY_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                LaunchFloormapAssetHelper.resolveAssetIdentifier(data);

                // Resolves the scan into an identifier and its kind; null means the scan could not
                // be used.
                Pair<String, LaunchFloormapAssetHelper.IdType> assetIdPair = LaunchFloormapAssetHelper.resolveAssetIdentifier(data);

                if(assetIdPair == null){
                    LaunchFloormapAssetHelper.printToastInvalidQRCode(this);
                } else {

                    switch (assetIdPair.second) {
                        // A bare asset id has no floor, so goToAssetId looks for it in the
                        // fragment first and otherwise queries the asset loader.
                        case ASSET_ID:
                            String assetId = assetIdPair.first;
                            goToAssetId(assetId);
                            break;
                        // QR data is looked up through the asset loader by QRCODEDATA, and the
                        // result arrives in onLoadFinished.
                        case QRCODE_DATA:
                            String qrCode = assetIdPair.first;
                            Bundle args = new Bundle();
                            args.putString(ARG_ASSET_QR_DATA, qrCode);

                            if (isFirstAssetLoad) {
                                getLoaderManager().initLoader(LAUNCH_ASSET_LOADERID, args, this);
                                this.isFirstAssetLoad = false;
                            } else {
                                getLoaderManager().restartLoader(LAUNCH_ASSET_LOADERID, args, this);
                            }

                            break;
                        default:
                            LaunchFloormapAssetHelper.printToastInvalidQRCode(this);
                            break;
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan that reports a permission error shows the permissions alert;
                // other cancels are ignored.
                if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                    PermissionsHelper.showAlert(this);
                }
            }
        } else if (requestCode == ASSET_FILTER_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            if(floormapFragment != null) {

                // Missing extras default to true, so absent values mean show.
                boolean showGood = data.getBooleanExtra("good", true);
                boolean showUnknown = data.getBooleanExtra("unknown", true);
                boolean showBad = data.getBooleanExtra("bad", true);

                String[] typeIdArray = data.getStringArrayExtra("show_id_list");
                List<String> typeList = null;
                if (typeIdArray != null && typeIdArray.length > 0) {
                    typeList = new ArrayList<>();
                    for (String aTypeId : typeIdArray) {
                        typeList.add(aTypeId);
                    }
                }

                // The fragment takes the statuses in the order unknown, good, bad, which differs
                // from the order of the extras.
                floormapFragment.setAssetFilter(showUnknown, showGood, showBad, typeList);


                // The drawable name encodes good, bad and unknown in that order; for example, good
                // on, bad off and unknown on gives "map_filter_floor_on_off_on". getIdentifier
                // returns 0 when no drawable has that name.
                String id = "map_filter_floor_";
                if (showGood) {
                    id += "on_";
                } else {
                    id += "off_";
                }
                if (showBad) {
                    id += "on_";
                } else {
                    id += "off_";
                }

                if (showUnknown) {
                    id += "on";
                } else {
                    id += "off";
                }

                if (ivFilter != null) {
                    int resourceId = getResources().getIdentifier(id, "drawable", getPackageName());
                    ivFilter.setImageResource(resourceId);
                }

                // The label is set only when both the type ids and the type names are non-empty.
                // If ids arrive without names, the label and bar keep their previous state.
                if(typeList != null && typeList.size() > 0){

                    List<String> typeNameList = null;
                    String[] typeNameArray = data.getStringArrayExtra("show_name_list");
                    if (typeNameArray != null && typeNameArray.length > 0) {
                        typeNameList = new ArrayList<>();
                        for (String aTypeName : typeNameArray) {
                            typeNameList.add(aTypeName);
                        }
                    }
                    if(typeNameList != null && typeNameList.size() > 0) {
                        String filterText = getCommaDelimitedList(typeNameList);
                        labFilter.setText(filterText);
                        filterContainer.setVisibility(View.VISIBLE);

                    }
                } else {
                    labFilter.setText("");
                    filterContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For example, ["Printer", "Desk"] becomes "Printer, Desk"; any square brackets inside a name
     * are removed as well.
     */
    private String getCommaDelimitedList(List<String> list){
        return list.toString().replace("[", "").replace("]", "");
    }

    /**
     * Linear search of floorMaps for the entry whose id equals the argument; returns null if there
     * is no match, including before the floor maps have loaded.
     */
    private FloorMapVO findFloormapForAsset(String assetID) {

        for (FloorMapVO aFloormap : floorMaps) {
            if (aFloormap.getId().equals(assetID)) {
                return aFloormap;
            }
        }
        return null;
    }

    private void goToAssetId(String assetId) {

        goToAssetId(assetId, null);
    }

    private void goToAssetId(String assetId, String floormapId) {

        // With both ids, the asset is shown on the current floor if it matches; otherwise the
        // floor is looked up and selected. A floor id that is not loaded leads to a null floor,
        // which setSelectedFloormap ignores.
        if (assetId != null && floormapId != null) {

            if (floormapFragment != null) {

                if (selectedFloormap != null && selectedFloormap.getId().equals(floormapId)) {
                    floormapFragment.addCalloutForAsset(assetId, true);
                } else {
                    FloorMapVO FloormapForAsset = findFloormapForAsset(floormapId);
                    // Stored so that a later one-argument setSelectedFloormap, such as the one
                    // after a floor-map reload, targets the same asset.
                    startupAssetId = assetId;
                    setSelectedFloormap(FloormapForAsset, assetId);
                }
            }
        } else if (assetId != null) {

            // With only an asset id, an asset the fragment already holds is shown directly.
            // Otherwise a non-empty id is queried by ID, and the result comes back through
            // onLoadFinished to the two-argument version. An empty id does nothing.
            if (floormapFragment != null && floormapFragment.findAsset(assetId) != null) {
                floormapFragment.addCalloutForAsset(assetId, true);
                return;
            }

            if (assetId.length() > 0) {

                Bundle args = new Bundle();
                args.putString(ARG_ASSET_ID, assetId);

                if (isFirstAssetLoad) {
                    getLoaderManager().initLoader(LAUNCH_ASSET_LOADERID, args, this);
                    this.isFirstAssetLoad = false;
                } else {
                    getLoaderManager().restartLoader(LAUNCH_ASSET_LOADERID, args, this);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The location query reads only NAME for the row whose ID is itemId.
        if (id == LOCATION_LOADERID) {
            return new CursorLoader(this,
                    MyitContentProvider.CONTENT_LOCATION_URI,
                    new String[]{"NAME"},
                    "ID = ?",
                    new String[]{itemId},
                    null);
        }

        if (id == FLOORMAPS_LOADERID) {

            // Reads all floor-map columns for the location, ordered by FLOORORDER and then by
            // name, ignoring case.
            return new CursorLoader(this,
                    MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI,
                    null,
                    "LOCATIONID = ?",
                    new String[]{itemId},
                    "FLOORORDER, NAME COLLATE NOCASE");
        }

        // An asset id takes precedence over QR data when both keys are present, as can happen with
        // the intent extras passed from onCreate. Unknown ids, or a launch-asset request with no
        // args, return null.
        if (id == LAUNCH_ASSET_LOADERID && args != null) {
            if (args.containsKey(ARG_ASSET_ID)) {
                String assetId = args.getString(ARG_ASSET_ID);
                return new CursorLoader(this,
                        MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI,
                        null,
                        "ID = ?",
                        new String[]{assetId},
                        null);
            } else if (args.containsKey(ARG_ASSET_QR_DATA)) {
                String qrData = args.getString(ARG_ASSET_QR_DATA);
                return new CursorLoader(this,
                        MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI,
                        null,
                        "QRCODEDATA = ?",
                        new String[]{qrData},
                        null);
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {

        int id = loader.getId();

        // An empty cursor leaves the subtitle unchanged.
        if (id == LOCATION_LOADERID) {

            if (data.moveToFirst()) {

                final String locationName = data.getString(data.getColumnIndexOrThrow("NAME"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // We need to set the action bar text on the main thread!
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(locationName);
                        }
                    }
                });
            }

        } else if (id == FLOORMAPS_LOADERID) {

            // Rebuilds the list on every delivery and chooses the first floor whose id equals
            // savedFloormapId, or the first floor if none was saved. For floors A, B, C and a
            // saved "B", B is chosen; with nothing saved, A is chosen. If the saved id matches
            // nothing, no floor is chosen.
            boolean hasResults = data.moveToFirst();
            floorMaps.clear();
            selectedFloormap = null;

            if (hasResults) {

                labFloorname.setVisibility(View.VISIBLE);

                do {
                    FloorMapVO newFloorMap = new FloorMapVO(data);
                    floorMaps.add(newFloorMap);

                    if (selectedFloormap == null) {
                        if (savedFloormapId != null) {
                            if (savedFloormapId.equals(newFloorMap.getId())) {
                                selectedFloormap = newFloorMap;
                            }
                        } else {
                            selectedFloormap = newFloorMap;
                        }
                    }

                } while (data.moveToNext());

                if (selectedFloormap != null) {

                    // Hands the chosen floor to the fragment, then applies a restored add-asset
                    // mode, which needs that floor.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSelectedFloormap(selectedFloormap);
                            if(addAssetMode){
                                setAddAssetMode(addAssetMode);
                            }
                        }
                    });


                }
            } else {

                // With no floors, the floor label is hidden and the fragment shows the
                // no-floormaps message.
                labFloorname.setVisibility(View.INVISIBLE);
                if (floormapFragment != null) {
                    floormapFragment.showErrorMessage(R.string.floormap_no_floormaps);
                }
            }

        } else if (id == LAUNCH_ASSET_LOADERID) {

            if (data.moveToFirst()) {

                String assetId = data.getString(data.getColumnIndexOrThrow("ID"));
                String floormapId = data.getString(data.getColumnIndexOrThrow("FLOORMAPID"));
                String locationId = data.getString(data.getColumnIndexOrThrow("LOCATIONID"));

                // An asset from another location, or any asset when no location is loaded (itemId
                // null), opens a new instance for that location, floor and asset and closes this
                // one. An asset from this location is shown here.
                if (locationId == null || !locationId.equals(itemId)) {
                    Intent intent = new Intent(this, FloormapActivity.class);
                    intent.putExtra(FloormapActivity.ARG_LOCATION_ID, locationId);
                    intent.putExtra(FloormapActivity.ARG_FLOORMAP_ID, floormapId);
                    intent.putExtra(FloormapActivity.ARG_ASSET_ID, assetId);
                    startActivity(intent);
                    finish();
                } else {
                    goToAssetId(assetId, floormapId);
                }
            } else {
                // When no asset is found, the activity closes only if no floor is on screen, for
                // example when it was launched with nothing but an asset id or QR data.
                LaunchFloormapAssetHelper.printToastQRCodeAssetNotFound(this);

                if (selectedFloormap == null) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        int id = loader.getId();

        // Clears the subtitle set from the location loader.
        if (id == LOCATION_LOADERID) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(null);
                    }
                }
            });
        } else if (id == FLOORMAPS_LOADERID) {

            // Only the list is cleared; selectedFloormap keeps its value until the next delivery
            // resets it.
            floorMaps.clear();
        }
    }

}
