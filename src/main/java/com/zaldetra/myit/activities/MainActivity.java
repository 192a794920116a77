package com.zaldetra.myit.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.ApprovalActionsUtils;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.error.ServerErrorAlertHelper;
import com.zaldetra.myit.fcm.ApprovalNotificationBody;
import com.zaldetra.myit.fcm.FirebaseMessagingUtils;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.fragments.ActivityFeedFragment;
import com.zaldetra.myit.fragments.ChatFragment;
import com.zaldetra.myit.fragments.LocationFragment;
import com.zaldetra.myit.fragments.LocationListFragment;
import com.zaldetra.myit.fragments.MenuFragment;
import com.zaldetra.myit.fragments.MyitBaseFragment;
import com.zaldetra.myit.fragments.SettingsFragment;
import com.zaldetra.myit.fragments.SupportFragment;
import com.zaldetra.myit.interfaces.IActionbarStateHandler;
import com.zaldetra.myit.interfaces.IPanelControl;
import com.zaldetra.myit.interfaces.IPanelControlProvider;
import com.zaldetra.myit.loading.ImpersonationLoadingActivity;
import com.zaldetra.myit.mystuff.fragment.MyItemsParentFragment;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.TimelineFragment.TimelineDisplayType;
import com.zaldetra.myit.unifiedcatalog.UnifiedCatalogFragment;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.AuthenticationEvent;
import com.zaldetra.myit.util.analaytics.eventhandler.DrawerEvent;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.MenuObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the side menu ({@link MenuFragment}) and the screen of the menu item the user
 * picks, opening at the launch item that feature settings name. My Activity and its sub-items
 * open the user's own timeline, Logout ends the session. The right drawer holds the people
 * connections. Started by LoginActivity; the context of a push notification or a deep link
 * ("launchContextJSON", or an approval notification body) opens its item on top.
 */
public class MainActivity extends AppCompatActivity implements MenuFragment.Callbacks,
        IActionbarStateHandler, IPanelControlProvider, LocationListFragment.Callbacks {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String STATE_CURRENT_MENU_ID = "current_menu_id";
    private static final String MENU_FRAGMENT_TAG = "menu_fragment";
    private static final String MAIN_FRAGMENT_TAG = "main_fragment";
    private static final String CONNECTION_FRAGMENT_TAG = "connection_fragment";
    private static final int NOTIFICATIONS_ITEM_ID = 100;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private int mCurrentMenuId = -1;

    private final IPanelControl mRightPanelControl = new IPanelControl() {
        @Override
        public boolean isOpen() {
            return mDrawerLayout.isDrawerOpen(GravityCompat.END);
        }

        @Override
        public void hide() {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }

        @Override
        public void showConnection() {
            if (getSupportFragmentManager().findFragmentByTag(CONNECTION_FRAGMENT_TAG) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.right_drawer, new PeopleConnectionFragment(), CONNECTION_FRAGMENT_TAG)
                        .commit();
            }
            mDrawerLayout.openDrawer(GravityCompat.END);
        }

        @Override
        public void setPanelDrawerLockMode(int lockMode) {
            mDrawerLayout.setDrawerLockMode(lockMode, GravityCompat.END);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToolbarHelper.setToolbar(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // The connection panel opens only from the screens that offer it
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        if (savedInstanceState == null) {
            // The menu tells onSetInitialLaunchPage which screen to show first
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_drawer, new MenuFragment(), MENU_FRAGMENT_TAG)
                    .commit();
            openLaunchContext(getIntent());
        } else {
            mCurrentMenuId = savedInstanceState.getInt(STATE_CURRENT_MENU_ID, -1);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openLaunchContext(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkConnectivityHelper.getInstance().activate(this);
        ServerErrorAlertHelper.getInstance().activate(this);
        ToolbarHelper.setupImpersonationBar(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkConnectivityHelper.getInstance().deactivate();
        ServerErrorAlertHelper.getInstance().deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_MENU_ID, mCurrentMenuId);
    }

    /**
     * The notification history (NotificationsListActivity) opens from the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, NOTIFICATIONS_ITEM_ID, Menu.NONE, R.string.settings_notifications)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == NOTIFICATIONS_ITEM_ID) {
            startActivity(new Intent(this, NotificationsListActivity.class));
            return true;
        }
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open drawer, then steps back inside the screen, then returns to the launch
     * item, and only from there leaves the app.
     */
    @Override
    public void onBackPressed() {
        MenuFragment menuFragment = getMenuFragment();
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START) || mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0 || menuFragment == null
                || mCurrentMenuId == menuFragment.getInitialLaunchPage()) {
            super.onBackPressed();
        } else {
            showMenuItem(menuFragment.getInitialLaunchPage(), null);
            // An unknown name selects the launch item
            menuFragment.setSelectedMenu(null);
        }
    }

    // MenuFragment.Callbacks

    @Override
    public void onSetInitialLaunchPage(int launchFeature) {
        // After a restore the screen is already there
        if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) == null) {
            showMenuItem(launchFeature, null);
        }
    }

    @Override
    public void onMenuObjectSelected(MenuObject menuObject, String userId) {
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // My Activity with a single sub-item opens that sub-item
        MenuObject item = menuObject;
        if (menuObject.menuId == MenuFragment.MY_ACTIVITY && menuObject.getLinkedSubMenuObject() != null) {
            item = menuObject.getLinkedSubMenuObject();
        }
        logDrawerEvent(item.menuId);

        switch (item.menuId) {
            case MenuFragment.LOGOUT:
                logout();
                break;
            case MenuFragment.MY_ACTIVITY:
                showMyActivity(userId, TimelineDisplayType.NO_TYPE);
                break;
            case MenuFragment.POSTS:
                showMyActivity(userId, TimelineDisplayType.POST);
                break;
            case MenuFragment.REQUESTS:
                showMyActivity(userId, TimelineDisplayType.REQUESTS);
                break;
            case MenuFragment.APPOINTMENTS:
                showMyActivity(userId, TimelineDisplayType.APPOINTMENTS);
                break;
            case MenuFragment.RESERVATIONS:
                showMyActivity(userId, TimelineDisplayType.RESERVATIONS);
                break;
            case MenuFragment.APPROVALS:
                showMyActivity(userId, TimelineDisplayType.APPROVALS);
                break;
            default:
                // The screen on display stays: built again, the feed would not sync as it did
                // when it opened, and its paging would stay closed
                if (item.menuId != mCurrentMenuId) {
                    showMenuItem(item.menuId, item.name);
                }
                break;
        }
    }

    /**
     * Shows the screen of a menu item and checks that item in the menu.
     *
     * @param titleResId the screen's title, as the menu names it
     * @param menuId     one of the MenuFragment ids
     */
    public void switchMainFragment(int titleResId, int menuId) {
        showMenuItem(menuId, getString(titleResId));
        MenuFragment menuFragment = getMenuFragment();
        if (menuFragment != null) {
            menuFragment.setSelectedMenu(getString(titleResId));
        }
    }

    /**
     * Closes the connection panel if it is open.
     */
    public void hideConnectionViewIfExists() {
        mRightPanelControl.hide();
    }

    /**
     * The person requested for changed: the screen on display is built again for that person
     * while the loading screen shows who the app now acts for.
     */
    public void onImpersonationChanged() {
        ToolbarHelper.setupImpersonationBar(this);
        if (mCurrentMenuId != -1) {
            showMenuItem(mCurrentMenuId, null);
            getSupportFragmentManager().executePendingTransactions();
        }
        startActivity(new Intent(this, ImpersonationLoadingActivity.class));
    }

    @Override
    public void onActionbarSubtitleChanged(String subtitle, Fragment fragment) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public IPanelControl provideRightPanelControl() {
        return mRightPanelControl;
    }

    private MenuFragment getMenuFragment() {
        return (MenuFragment) getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG);
    }

    private void showMenuItem(int menuId, String title) {
        MyitBaseFragment fragment;
        switch (menuId) {
            case MenuFragment.UPDATES:
                fragment = new ActivityFeedFragment();
                break;
            case MenuFragment.UNIFIED_CATALOG:
                fragment = UnifiedCatalogFragment.newInstance();
                break;
            case MenuFragment.MY_STUFF:
                fragment = MyItemsParentFragment.newInstance();
                break;
            case MenuFragment.LOCATION:
                fragment = new LocationFragment();
                break;
            case MenuFragment.SUPPORT:
                fragment = new SupportFragment();
                break;
            case MenuFragment.SETTINGS:
                fragment = new SettingsFragment();
                break;
            case MenuFragment.LIVE_HELP:
                fragment = new ChatFragment();
                break;
            default:
                Log.w(TAG, "No screen for menu item " + menuId);
                return;
        }
        mCurrentMenuId = menuId;
        // Steps taken inside the previous screen are dropped with it
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_view, fragment, MAIN_FRAGMENT_TAG)
                .commit();

        if (title == null && fragment.getTitleResource() != 0) {
            title = getString(fragment.getTitleResource());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(null);
        }
    }

    /**
     * The signed-in user's own timeline, filtered to the given type.
     */
    private void showMyActivity(String userId, TimelineDisplayType displayType) {
        if (userId == null) {
            userId = MyitApplication.getPreferencesManager().getUserLogin();
        }
        ProfileDetailBaseActivity.startProfileDetailActivity(this, userId, SocialItemType.PEOPLE, displayType);
    }

    private void logout() {
        MyITGroupAnalytics.getInstance(getApplication(), this)
                .logEvent(new AuthenticationEvent(AuthenticationEvent.EventTypeEnum.LOG_OUT).getEventName());
        DataProviderFactory.create().logout(new DataListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(ErrorCode error) {
                Toast.makeText(MainActivity.this, R.string.error_network_unknown, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logDrawerEvent(int menuId) {
        DrawerEvent.EventTypeEnum eventType;
        switch (menuId) {
            case MenuFragment.UPDATES:
                eventType = DrawerEvent.EventTypeEnum.NEWS_FEED_CLICK;
                break;
            case MenuFragment.MY_ACTIVITY:
                eventType = DrawerEvent.EventTypeEnum.MY_ACTIVITY_CLICK;
                break;
            case MenuFragment.POSTS:
                eventType = DrawerEvent.EventTypeEnum.POSTS_CLICK;
                break;
            case MenuFragment.REQUESTS:
                eventType = DrawerEvent.EventTypeEnum.REQUESTS_CLICK;
                break;
            case MenuFragment.APPOINTMENTS:
                eventType = DrawerEvent.EventTypeEnum.APPOINTMENTS_CLICK;
                break;
            case MenuFragment.RESERVATIONS:
                eventType = DrawerEvent.EventTypeEnum.RESERVATIONS_CLICK;
                break;
            case MenuFragment.APPROVALS:
                eventType = DrawerEvent.EventTypeEnum.APPROVALS_CLICK;
                break;
            case MenuFragment.UNIFIED_CATALOG:
                eventType = DrawerEvent.EventTypeEnum.CATALOG_CLICK;
                break;
            case MenuFragment.MY_STUFF:
                eventType = DrawerEvent.EventTypeEnum.MY_STUFF_CLICK;
                break;
            case MenuFragment.LOCATION:
                eventType = DrawerEvent.EventTypeEnum.LOCATION_CLICK;
                break;
            case MenuFragment.SUPPORT:
                eventType = DrawerEvent.EventTypeEnum.SUPPORT_CLICK;
                break;
            case MenuFragment.SETTINGS:
                eventType = DrawerEvent.EventTypeEnum.SETTINGS_CLICK;
                break;
            default:
                return;
        }
        DrawerEvent event = new DrawerEvent(eventType);
        event.populateDrawerProperties();
        MyITGroupAnalytics.getInstance(getApplication(), this).logEvent(event.getEventName(), event.getProperties());
    }

    /**
     * Opens the item a push notification or a deep link was about: an approval notification's
     * action, or the item named by the context's "type" and "id" (with "psn", the provider source
     * name, and for catalog categories "sourceType").
     */
    private void openLaunchContext(Intent intent) {
        ApprovalNotificationBody approval =
                intent.getParcelableExtra(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY);
        if (approval != null) {
            openApprovalNotification(approval);
            return;
        }

        String launchContextJSON = intent.getStringExtra("launchContextJSON");
        if (launchContextJSON == null) {
            return;
        }
        try {
            JSONObject launchContext = new JSONObject(launchContextJSON);
            String type = launchContext.optString("type");
            String id = launchContext.optString("id");
            String providerSourceName = launchContext.optString("psn", null);
            switch (type) {
                case "request":
                case "SERVICE_REQUEST":
                    LaunchHelper.launchServiceRequest(this, providerSourceName, id);
                    break;
                case "sbe_request":
                    Intent sbeRequestIntent = new Intent(this, ServiceRequestDetailsActivity.class);
                    sbeRequestIntent.putExtra("ID", id);
                    sbeRequestIntent.putExtra("SBE_REQUEST", true);
                    startActivity(sbeRequestIntent);
                    break;
                case "approval":
                    startActivity(approvalDetailsIntent(id, providerSourceName));
                    break;
                case "survey":
                    LaunchHelper.showSurvey(this, providerSourceName, id, 0);
                    break;
                case "RKM":
                    LaunchHelper.showRkm(this, providerSourceName, id);
                    break;
                case "SRD":
                    LaunchHelper.createServiceRequest(this, id);
                    break;
                case "SRD_CATEGORY":
                    LaunchHelper.showSupportCatalogSection(this, providerSourceName, id, 0);
                    break;
                case "CATALOG_SECTION":
                    LaunchHelper.showAllSectionItems(this, providerSourceName, id);
                    break;
                case "CATALOG_CATEGORY":
                    LaunchHelper.browseUnifiedCatalogCategory(this, providerSourceName,
                            launchContext.optString("sourceType"), id);
                    break;
                case "SB_PROFILE":
                    LaunchHelper.showSBProfile(this, id, intent.getBooleanExtra("is_deep_link", false));
                    break;
                case "SERVICE":
                    LaunchHelper.launchProfileDetailBaseActivity(this, id);
                    break;
                case "SR_COMMENT":
                    LaunchHelper.launchCommentDetails(this, providerSourceName, id);
                    break;
                case "ACTIVITY_ITEM":
                    LaunchHelper.launchActivityFeedPostDetails(this, providerSourceName, id);
                    break;
                default:
                    Log.i(TAG, "Nothing to open for launch context type " + type);
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Launch context is not valid JSON: " + launchContextJSON);
        }
    }

    private void openApprovalNotification(ApprovalNotificationBody approval) {
        String id = approval.getApprovalId();
        String providerSourceName = approval.getProviderSourceName();
        switch (approval.getApprovalNotificationLaunchType()) {
            case ACTION_APPROVE:
                if (approval.isApprovalPasswordRequired()) {
                    startActivity(ApprovalHoldApproveWithPasswordActivity.getIntent(this, id, providerSourceName,
                            ApprovalFeature.APPROVE));
                } else {
                    ApprovalActionsUtils.approve(this, id, providerSourceName);
                }
                break;
            case ACTION_REJECT:
                if (approval.isApprovalPasswordRequired()) {
                    startActivity(ApprovalRejectWithPasswordActivity.getIntent(this, id, providerSourceName,
                            approval.isApprovalJustificationRequired()));
                } else {
                    Intent rejectIntent = new Intent(this, ApprovalRejectNotificationActionActivity.class);
                    rejectIntent.putExtra(ApprovalRejectNotificationActionActivity.APPROVAL_ID_EXTRA, id);
                    rejectIntent.putExtra(ApprovalRejectNotificationActionActivity.APPROVAL_PROVIDER_SOURCE_NAME,
                            providerSourceName);
                    rejectIntent.putExtra(ApprovalRejectNotificationActionActivity.IS_JUSTIFICATION_REQUIRED,
                            approval.isApprovalJustificationRequired());
                    startActivity(rejectIntent);
                }
                break;
            default:
                startActivity(approvalDetailsIntent(id, providerSourceName));
                break;
        }
    }

    private Intent approvalDetailsIntent(String id, String providerSourceName) {
        Intent intent = new Intent(this, ApprovalDetailsActivity.class);
        intent.putExtra("detail_id", id);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("launch_mode", ApprovalDetailsActivity.LaunchMode.NOTIFICATION);
        return intent;
    }

    /**
     * A location picked in the Locations list opens its floor map, as the no-map location
     * strategy's gotoLocation does.
     */
    @Override
    public void onItemSelected(LocationVO location) {
        Intent intent = new Intent(this, FloormapActivity.class);
        intent.putExtra("locationId", location.getId());
        startActivity(intent);
    }
}
