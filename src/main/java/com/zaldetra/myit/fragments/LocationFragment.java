/*
 * Hosts the location map screen. At creation it picks a Google-Maps strategy when the Play
 * services check passes, or a fallback strategy otherwise. It forwards view setup, state saving,
 * start, pause, stop, menu setup and item handling to that strategy. It also adds its own refresh
 * action that syncs locations through a DataProvider and reloads activity stream notifications.
 * While the sync runs, a progress indicator replaces the refresh item. Results from the location
 * list jump to the chosen location, and results from the QR scanner either show a permission alert
 * or launch the floor map.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.location.BaseLocationFragmentStrategy;
import com.zaldetra.myit.fragments.location.GoogleMapsNotSupportedStrategy;
import com.zaldetra.myit.fragments.location.GoogleMapsSupportedStrategy;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.MenuHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

public class LocationFragment extends MyitBaseFragment {

    public final static int FRAGMENT_TITLE_RESOURCE_ID = R.string.title_activity_location_map;

    /**
     * The refresh item is added in code with this id, and MenuHelper uses the same id to swap the
     * item for progress.
     */
    private static final int REFRESH_ACTION_ITEM_ID = 10;

    /**
     * Being static, the busy flag is shared across instances, so a menu rebuilt while a sync is
     * running can show progress again.
     */
    private static boolean sSavedBusyWait;
    private Menu mActionBarMenu;

    private BaseLocationFragmentStrategy mBehaviorStrategy;
    private DataProvider mDataProvider;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The strategy is chosen once here, and every later delegated callback goes to the same
        // object.
        if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
            mBehaviorStrategy = new GoogleMapsSupportedStrategy(this);
        } else {
            mBehaviorStrategy = new GoogleMapsNotSupportedStrategy(this);
        }

        mDataProvider = DataProviderFactory.create();

        // Notifications load once on creation and again on every manual refresh in syncData.
        ActivityStreamNotificationsHelper.loadNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location, container, false);

        mBehaviorStrategy.setupView(view, savedInstanceState);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The impersonation bar appears only when a current-user social profile is stored, and it
        // shows that profile's display name.
        SocialProfileVO socialProfileVO = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        if (socialProfileVO != null) {
            ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), socialProfileVO.getDisplayName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mBehaviorStrategy.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen id is matched against LocationMapFragment.locations. When nothing matches, no
        // navigation happens.
        if (requestCode == BaseLocationFragmentStrategy.LOCATION_LIST_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            if (b == null) {
                return;
            }
            String locationId = b.getString("locationid");
            // The first matching location wins, and the method returns right after jumping to it.
            for (LocationVO location : LocationMapFragment.locations) {
                if (location.getId().equals(locationId)) {
                    mBehaviorStrategy.gotoLocation(location);
                    return;
                }
            }
        } else if (requestCode == BaseLocationFragmentStrategy.QRCODE_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    // If 'permissionError' is set to 400, we have lacking permissions
                    if (data != null) {
                        // Defaults to 0 when the extra is absent, so no alert is shown.
                        int permissionErrorCode = data.getIntExtra("permissionError", 0);
                        if (permissionErrorCode == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                            PermissionsHelper.showAlert(getActivity());
                        }
                    }
                    break;
                case Activity.RESULT_OK:
                    // The floor map launches only when the scanner returned a barcode result.
                    if (data.getStringExtra("barcodeResult") != null) {
                        LaunchFloormapAssetHelper.launchFloormapWithAsset(getActivity(), data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
    	
        super.onStart();
        mBehaviorStrategy.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBehaviorStrategy.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBehaviorStrategy.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Kept so showBusyWait can switch the refresh item to progress later.
        mActionBarMenu = menu;

        addRefreshMenuOption(menu);

        if (null != mBehaviorStrategy) {
            mBehaviorStrategy.setupOptionsMenu(menu,inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        // The strategy gets the first chance at the item. Refresh is still handled here, and super
        // runs only when neither handles it.
        handled = mBehaviorStrategy.handleSelectedMenuItem(item);

        switch (item.getItemId()) {
            case REFRESH_ACTION_ITEM_ID:
                syncData();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    public void showBusyWait(boolean busy) {
        // The flag is recorded even before the menu exists, so addRefreshMenuOption can apply it
        // when the menu is created.
        sSavedBusyWait = busy;
        if (mActionBarMenu != null) {
            MenuHelper.showActionBarProgress(mActionBarMenu, REFRESH_ACTION_ITEM_ID, busy);
        }
    }

    private void addRefreshMenuOption(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, REFRESH_ACTION_ITEM_ID, Menu.NONE, R.string.menu_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_menu_refresh);

        // Restores the progress state when the menu is rebuilt during a running sync.
        if (sSavedBusyWait) {
            showBusyWait(true);
        }
    }

    private void syncData() {
        // Busy is cleared in both the success and error callbacks, so the indicator does not stay
        // on after a failed sync.
        showBusyWait(true);

        mDataProvider.syncLocations(new DataListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                showBusyWait(false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showBusyWait(false);
            }
        });

    	// Runs right after the sync starts, without waiting for its result.
    	ActivityStreamNotificationsHelper.loadNotifications();
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

}
