/*
 * Shows and edits the signed-in user's settings: feed, request and survey notification switches, a
 * home location with an optional map preview, and an approval-delegation summary. onCreateView
 * wires the views and restarts the preferences loader. onLoadFinished fills the switches and
 * location labels, then attaches one shared change listener. Each switch change or home-location
 * pick calls queueChanges, which debounces saveSettings on a Handler, and onPause flushes any
 * pending save. A home location reaches the map through mHomeLocation (a server location row) or
 * mNativeHomeLocation (a geocoded address), and applyHomeLocation consumes them once the map
 * exists.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AboutActivity;
import com.zaldetra.myit.activities.ApprovalDelegationActivity;
import com.zaldetra.myit.activities.LocationListActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.CurrentMode;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.util.List;

/**
 * Serves as the callback for three cursor loaders and for the map-ready event of the embedded
 * LocationMapSettingsFragment.
 */
public class SettingsFragment extends MyitBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, LocationMapSettingsFragment.MapReadyListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Results with this request code are read for a barcodeResult or permissionError extra; the
     * home-location picker uses request code 0 instead.
     */
    private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Debounce interval in milliseconds for saving settings; each change inside this window
     * restarts the wait.
     */
    private static final long UPDATE_DELAY = 2000;

    /**
     * The three loader IDs are drawn once, at class initialization, from the singleton generator,
     * and onCreateLoader and onLoadFinished tell the loaders apart by comparing against them.
     */
    private static final int PREFERENCES_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int LOCATION_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static  int FEATURE_LOCATION_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.menu_settings;

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

    private DataProvider mDataProvider;
    private SwipeRefreshLayout mSettingsSwipeRefreshLayout;

    private PreferencesManager mPreferencesManager;

    private SwitchCompat switchFeedActivityEmail;
    private SwitchCompat switchFeedActivityDevice;
    private View myRequestsLabel;
    private SwitchCompat switchMyRequestsEmail;
    private SwitchCompat switchMyRequestsDevice;
    private SwitchCompat switchEmailSurveys;
    private SwitchCompat switchPhoneSurveys;
    /**
     * Cursor positioned on the user-preferences row, kept from the preferences loader;
     * saveSettings reads the row ID from it and does nothing while it is null.
     */
    private Cursor cData = null;
    /**
     * One listener instance is shared by all six switches, so attaching and detaching it in
     * onLoadFinished covers them all.
     */
    private CompoundButton.OnCheckedChangeListener checkChangedLister;
    /**
     * A null currentLocationId means either no home location or a free-form address; saveSettings
     * then sends the address parts instead of IDs.
     */
    private String oldLocationId = null;
    private String currentLocationId = null;
    private String currentFloorId = null;
    private String currentAssetId = null;

    /**
     * Switch states as last read from the preferences row; they are only written in
     * onLoadFinished.
     */
    private boolean oldFeedActivityEmail = false;
    private boolean oldFeedActivityDevice = false;
    private boolean oldMyRequestsEmail = false;
    private boolean oldMyRequestsDevice = false;
    private boolean oldSurveyEmailCommunication = false;
    private boolean oldSurveyPhoneCommunication = false;

    private RelativeLayout addressContainer;
    private ProfileImageIcon ivLocation;
    private TextView locationName;
    private TextView locationAddress;
    private LinearLayout mHomeLocationLinearLayout;

    /**
     * Parts of a free-form home address; hasOtherLocation treats it as present only when all five
     * are non-null.
     */
    private String address = null;
    private String city = null;
    private String state = null;
    private String zip = null;
    private String country = null;
    private Runnable updateTask;

    /**
     * The Handler posts to the thread that constructs the fragment, so updateTask and its
     * saveSettings call run there.
     */
    private Handler handler = new Handler();
    /**
     * Set by queueChanges and cleared once saveSettings gets past its network check; a failed
     * update sets it again so onPause tries once more.
     */
    private boolean hasPendingPost = false;
    /**
     * True while checkChangedLister is attached; onLoadFinished uses it to detach the listener
     * before setting switches in code, so loading values does not trigger a save.
     */
    private boolean hasOnClickListeners = false;


    /**
     * mapFragment and mapFrameLayout are set together and stay null when no map is shown, and the
     * code treats a null mapFrameLayout as 'no map'.
     */
    private LocationMapSettingsFragment mapFragment;
    private LinearLayout mapFrameLayout;
    /**
     * Locations waiting to be drawn on the map; applyHomeLocation clears each one after applying
     * it, so each is shown once.
     */
    private LocationVO mHomeLocation;
    private Location mNativeHomeLocation;

    private boolean mSupportedApprovalDelegationFeature;
    private View mApprovalDelegationSectionLayout;
    private TextView approvalHeader; //header 2
    private View mApprovalDelegationButton;

    /**
     * Number of callbacks received during a pull-to-refresh; handleResponse acts when it reaches
     * four.
     */
    private int mProcessedResponces;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Loads activity-stream notification data up front and gets the data provider and preferences
     * manager used by the rest of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDataProvider = DataProviderFactory.create();
        mPreferencesManager = MyitApplication.getPreferencesManager();

        ActivityStreamNotificationsHelper.loadNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // Pull-to-refresh starts syncData through SyncRefreshListener.
        mSettingsSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.settings_swiperefreshlayout);
        mSettingsSwipeRefreshLayout.setOnRefreshListener(new SyncRefreshListener());

        mHomeLocationLinearLayout = (LinearLayout) v.findViewById(R.id.home_location_layout);
        addressContainer = (RelativeLayout) v.findViewById(R.id.addressContainer);
        locationName = (TextView) v.findViewById(R.id.locationName);
        locationAddress = (TextView) v.findViewById(R.id.locationAddress);
        switchFeedActivityEmail = (SwitchCompat) v.findViewById(R.id.switchFeedActivityEmail);
        switchFeedActivityDevice = (SwitchCompat) v.findViewById(R.id.switchFeedActivityDevice);
        myRequestsLabel = v.findViewById(R.id.myRequests);
        switchMyRequestsEmail = (SwitchCompat) v.findViewById(R.id.switchMyRequestsEmail);
        switchMyRequestsDevice = (SwitchCompat) v.findViewById(R.id.switchMyRequestsDevice);
        // Must stay after the three lookups above, because updateOptionsView sets the visibility
        // of those views.
        updateOptionsView();
        switchEmailSurveys = (SwitchCompat) v.findViewById(R.id.switchEmailSurveys);
        switchPhoneSurveys = (SwitchCompat) v.findViewById(R.id.switchInAppSurveys);

        // The satisfaction-survey section is hidden when the Surveys feature is off; its switches
        // are still read and saved.
        View surveySec = v.findViewById(R.id.satisfaction_survey_layout);
        if (surveySec != null && !FeatureSettingsHelper.isFeatureEnabled("Surveys"))
            surveySec.setVisibility(View.GONE);

        Button btnAbout = (Button) v.findViewById(R.id.btnAbout);

        ivLocation = (ProfileImageIcon) v.findViewById(R.id.locationImage);
        LinearLayout mapFrameView = (LinearLayout) v.findViewById(R.id.mapFrameLayout);

        // The map is added only when the layout has a map container and Play services are
        // available; otherwise the container's weight is set to zero and mapFrameLayout stays
        // null.
        if (mapFrameView != null) {
            if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {

                mapFrameLayout = mapFrameView;
                mapFragment = new LocationMapSettingsFragment();
                mapFragment.setMapReadyListener(this);
                // The map fragment goes through the activity's platform FragmentManager, not this
                // fragment's child manager.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.mapFrameLayout, mapFragment).commit();
            } else {
                ((LinearLayout.LayoutParams) mapFrameView.getLayoutParams()).weight = 0.0f;
            }

        }

        // Opens the location picker with request code 0 and passes the current free-form address
        // parts, any of which may be null; the result comes back in onActivityResult.
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationListActivity.class);
                intent.putExtra("followingOnly", false);
                intent.putExtra("selectHomeLoc", true);
                intent.putExtra("address", address);
                intent.putExtra("city", city);
                intent.putExtra("state", state);
                intent.putExtra("zip", zip);
                intent.putExtra("country", country);
                // The option to enter a custom address is offered only when the isPlaystoreApp
                // resource flag is false.
                if (!getResources().getBoolean(R.bool.isPlaystoreApp)) {
                    intent.putExtra("showCustomLocation", true);
                }
               startActivityForResult(intent, 0);
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });


        // With a network connection the change is queued for saving; offline, the switch is set
        // back to the opposite of the new value and nothing is queued.
        checkChangedLister = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity()))
                    queueChanges();
                else
                    buttonView.setChecked(!isChecked);
            }

        };

        // restartLoader rather than initLoader, so each new view reads the preferences row again
        // instead of reusing earlier results.
        getLoaderManager().restartLoader(PREFERENCES_LOADERID,
                null, this);

        // The delayed save that queueChanges posts and onPause cancels.
        updateTask = new Runnable() {
            public void run() {
                saveSettings();
            }
        };

        checkHomeLocationVisibility();
        prepareApprovalDelegationSection(v);

        return v;
    }

    private void checkHomeLocationVisibility() {
        // In BASE mode the whole home-location section is hidden.
        if(mPreferencesManager.getCurrentMode().equals(CurrentMode.BASE)){
            mHomeLocationLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the My Requests label and both switches only when at least one of the AppStore,
     * UnifiedCatalog or Assistance features is enabled.
     */
    private void updateOptionsView() {
        int visibility;
        if (FeatureSettingsHelper.isFeatureEnabled("AppStore") ||
                FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog") ||
                FeatureSettingsHelper.isFeatureEnabled("Assistance")) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        myRequestsLabel.setVisibility(visibility);
        switchMyRequestsEmail.setVisibility(visibility);
        switchMyRequestsDevice.setVisibility(visibility);
    }

    /**
     * Shows the delegation section and wires its button only when the feature is supported.
     * approvalHeader is assigned only in that branch, which is why onResume syncs approvers only
     * under the same flag.
     */
    private void prepareApprovalDelegationSection(View parent) {
        mSupportedApprovalDelegationFeature = FeatureSettingsHelper.isSupportedApprovalDelegationFeature();
        mApprovalDelegationSectionLayout = parent.findViewById(R.id.approval_delegation_section_layout);
        if (mSupportedApprovalDelegationFeature) {
            mApprovalDelegationSectionLayout.setVisibility(View.VISIBLE);
            approvalHeader = (TextView) parent.findViewById(R.id.approval_delegation_header2);
            mApprovalDelegationButton = parent.findViewById(R.id.manage_approval_delegation_button);
            mApprovalDelegationButton.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ApprovalDelegationActivity.class);
                startActivity(intent);
            });
        } else {
            mApprovalDelegationSectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the approver count on every resume, so changes made in
        // ApprovalDelegationActivity appear on return.
        if (mSupportedApprovalDelegationFeature) {
            syncAlternateApprovers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the pending delayed save and saves now if a change is waiting, so a change made
        // less than two seconds before leaving still gets sent.
        handler.removeCallbacks(updateTask);

        if (hasPendingPost)
            saveSettings();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Sets up the impersonation bar only when a current social profile is stored.
        SocialProfileVO userInfo = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        if (userInfo != null) {
            ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), userInfo.getDisplayName());
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the home-location picker launched from addressContainer.
        if (requestCode == 0) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                boolean isOther;

                // On RESULT_OK the extras are read without a null check, so the picker must return
                // a data Intent.
                Bundle params = data.getExtras();
                isOther = params.getBoolean("isOther");
                Location customLocation = null;

                // isOther marks a free-form address. A null from handleCustomLocation means
                // geocoding failed; the labels and address fields have already changed by then,
                // but no save is queued.
                if (isOther) {
                    customLocation = handleCustomLocation(params);
                    if (customLocation == null) return; // dont save home location
                } else {
                    currentLocationId = params.getString("locationid");
                    currentFloorId = params.getString("floormapId");
                    currentAssetId = params.getString("selectedAssetId");

                    // A picked location replaces the label text with names read from the content
                    // provider.
                    String[] locationStrings = getLocationStrings(currentLocationId, currentFloorId, currentAssetId);
                    locationName.setText(locationStrings[0]);
                    locationAddress.setText(locationStrings[1]);
                }

                queueChanges();
                // Map update: a custom address is drawn straight from its geocoded Location, while
                // a picked location restarts the location loader, whose onLoadFinished builds
                // mHomeLocation and draws it.
                if (mapFrameLayout != null) {
                    if (isOther) {
                        mNativeHomeLocation = customLocation;
                        applyHomeLocation();
                    } else {
                        getLoaderManager().restartLoader(LOCATION_LOADERID,
                                null, this);
                    }
                }
            }
        }
        else if (requestCode == QRCODE_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A scan result with a barcodeResult extra opens the floor map at that asset.
                    if(data.getStringExtra("barcodeResult") != null) {
                        //an intent to go to floormap
                        LaunchFloormapAssetHelper.launchFloormapWithAsset(getActivity(), data);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    //check permissions
                    if (data != null) {
                        // A cancelled scan that reports a permission denial shows the permissions
                        // alert.
                        if (data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                            PermissionsHelper.showAlert(getActivity());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fetches the alternate approvers and writes a count summary into approvalHeader; errors leave
     * the header unchanged.
     */
    private void syncAlternateApprovers() {
        mDataProvider.alternate(new DataListener<List<ApprovalDelegationResponse>>() {
            @Override
            public void onSuccess(List<ApprovalDelegationResponse> data) {
                // The callback can arrive after the activity is finishing or gone, so resources
                // and views are touched only while it is alive.
                if(getActivity()!= null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
                    if (data != null && data.size() > 0) {
                        String numOfApproval = getResources().getQuantityString(R.plurals.approval, data.size(), data.size());
                        SpannableString spanData =
                                new SpannableString(Html.fromHtml(getString(R.string.delegation_app_bar_header2,
                                        data.size())) + " " + numOfApproval);
                        // Bolds the count: from the first place its digits appear in the text up
                        // to the next space. For example, with 3 approvers and a text like
                        // 'Delegated to 3 approvers', pos points at '3' and lastPos at the
                        // following space, so only '3' is bold.
                        int pos = spanData.toString().indexOf(Integer.toString(data.size()));
                        int lastPos = spanData.toString().indexOf(" ", pos);
                        spanData.setSpan(new StyleSpan(Typeface.BOLD),
                                pos, lastPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        approvalHeader.setText(spanData);
                    } else {
                        approvalHeader.setText(getString(R.string.delegation_app_no_approvers));
                    }
                }

            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
    }

    /**
     * Stores the returned address parts and clears currentLocationId, so saveSettings sends the
     * address instead of a location ID. Then it updates the labels and geocodes the address when
     * Play services are available.
     */
    private Location handleCustomLocation(Bundle params) {
        Location customLocation;
        address = params.getString("address");
        city = params.getString("city");
        state = params.getString("state");
        zip = params.getString("zip");
        country = params.getString("country");

        currentLocationId = null;

        locationName.setText(getLocationOtherString()[0]);
        locationAddress.setText(getLocationOtherString()[1]);

        if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
            customLocation = getCustomLocation();
            if (customLocation == null) {
                // When geocoding finds nothing, the user gets an error dialog and null is
                // returned, so the caller skips the save.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.location_error_dialog_title);
                builder.setMessage(R.string.location_error_dialog_msg);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.dialog_ok,
                        null);
                AlertDialog dialog = builder.create();
                dialog.show();

                StyleUtils.applyBmcStyle(dialog);
                return null;
            }
        } else {
            // Without Play services, a Location with no coordinates set is returned;
            // onActivityResult draws it only when a map is present.
            customLocation = new Location("");
        }
        return customLocation;
    }

    /**
     * Geocodes the formatted address from getLocationOtherString, asking for at most one match.
     * Returns its coordinates as a Location, or null when the lookup throws IOException or finds
     * nothing.
     */
    private Location getCustomLocation() {
        String entireAddress = getLocationOtherString()[1];

        Geocoder geoCoder = new Geocoder(getActivity());
        List<Address> addressList = null;

        try {
            // Interact with geocoder service.
            addressList = geoCoder.getFromLocationName(entireAddress, 1);

        } catch (IOException ex) {
        }

        Location customLocation = null;
        if (null != addressList && !addressList.isEmpty()) {
            Address address = addressList.get(0);
            double lat = address.getLatitude();
            double lon = address.getLongitude();
            customLocation = new Location("");
            customLocation.setLatitude(lat);
            customLocation.setLongitude(lon);
        }
        return customLocation;
    }

    /**
     * Builds {label, address} for a location ID. The label joins the location NAME, its SITENAME
     * (unless empty or the text 'null'), the floor name and the asset name with ', '. For example:
     * Tower A, North Campus, Level 2, Desk 14. An empty or null ID shows a toast, and a missing
     * label falls back to the select-home-location strings.
     */
    private String[] getLocationStrings(String locationid, String floorid, String assetid) {
        String[] strHome = new String[2];
        ContentResolver cr = getActivity().getContentResolver();

        if (locationid != null && locationid.length() > 0) {
            Cursor c;
            String[] projection = new String[]{"NAME", "ADDRESS", "SITENAME"};
            c = cr.query(MyitContentProvider.CONTENT_LOCATION_URI, projection, "ID = ?", new String[]{locationid}, null);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow("NAME");
                strHome[0] = c.getString(columnIndex);
                columnIndex = c.getColumnIndexOrThrow("ADDRESS");
                strHome[1] = c.getString(columnIndex);

                columnIndex = c.getColumnIndexOrThrow("SITENAME");
                String buildingName = c.getString(columnIndex);
                if (buildingName != null && buildingName.length() > 0 && !buildingName.equals("null"))
                    strHome[0] += ", " + buildingName;
            }

            c.close();

            // Floor and asset names are looked up only when a location ID was given, each with its
            // own query and cursor.
            if (floorid != null && floorid.length() > 0) {
                projection = new String[]{"NAME"};
                c = cr.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, projection, "ID = ?",
                        new String[]{floorid}, null);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow("NAME");
                    strHome[0] += ", " + c.getString(columnIndex);
                }

                c.close();
            }

            if (assetid != null && assetid.length() > 0) {
                projection = new String[]{"NAME"};
                c = cr.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, projection, "ID = ?",
                        new String[]{assetid}, null);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow("NAME");
                    strHome[0] += ", " + c.getString(columnIndex);
                }

                c.close();
            }

        } else
            Toast.makeText(getActivity(), R.string.select_home_location_message, Toast.LENGTH_LONG).show();

        // Covers both the empty-ID case and an ID with no matching row.
        if (strHome[0] == null) {
            strHome[0] = getResources().getString(R.string.pref_select_home_location);
            strHome[1] = getResources().getString(R.string.pref_select_home_address);
        }
        return strHome;

    }

    /**
     * Returns the generic 'other location' label plus the address parts in the pattern 'A,  B, C -
     * D, E'; String.format prints any null part as the text null.
     */
    private String[] getLocationOtherString() {
        String[] strHome = new String[2];
        strHome[0] = getString(R.string.location_list_other);
        strHome[1] = String.format("%s,  %s, %s - %s, %s", address, city, state, zip, country);
        return strHome;
    }

    /**
     * Only a fully populated address counts; one missing part makes the stored location ID win in
     * onLoadFinished.
     */
    private boolean hasOtherLocation() {
        if (address == null || city == null || state == null || zip == null || country == null)
            return false;
        else return true;
    }

    /**
     * Debounce: toggles at 0 s and 1.5 s leave one save, which runs at 3.5 s, because each call
     * removes the earlier posted task before posting again.
     */
    private void queueChanges() {
        hasPendingPost = true;
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask,
                UPDATE_DELAY);
    }

    private void saveSettings() {

        // Offline, it returns before clearing hasPendingPost, so the change stays marked as
        // pending.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity()))
            return;

        hasPendingPost = false;

        if (cData == null)
            return;

        // Sends the full current state of every switch, not only the switches that changed, keyed
        // by the row ID from cData.
        UserPreferences userPreferences = new UserPreferences();
        userPreferences.setId(cData.getString(cData.getColumnIndexOrThrow("ID")));
        boolean isEmail = switchFeedActivityEmail.isChecked();
        boolean isDevice = switchFeedActivityDevice.isChecked();

        // Feed notification is off when neither switch is on. Otherwise the method is 1 for email,
        // 2 for device and 3 for both; onLoadFinished reads these codes back the same way.
        if (!isEmail && !isDevice) {
            userPreferences.setFeedNotification(false);
            userPreferences.setFeedNotificationMethod(0);
        } else {
            // notification method: 1 = email, 2 = device, 3 = both
            int method = 0;
            if (isEmail && isDevice) {
                method = 3;
            } else if (isEmail) {
                method = 1;
            } else if (isDevice) {
                method = 2;
            }
            userPreferences.setFeedNotification(true);
            userPreferences.setFeedNotificationMethod(method);
        }

        userPreferences.setSrEmailCommunication(switchMyRequestsEmail.isChecked() ? 1 : 0);
        userPreferences.setSrPhoneCommunication(switchMyRequestsDevice.isChecked() ? 1 : 0);
        userPreferences.setSurveyEmailCommunication(switchEmailSurveys.isChecked() ? 1 : 0);
        userPreferences.setSurveyPhoneCommunication(switchPhoneSurveys.isChecked() ? 1 : 0);

        // A picked location sends its ID, plus the floor and asset when known.
        if (currentLocationId != null) {
            userPreferences.setHomeLocationId(currentLocationId);
            if (currentFloorId != null)
                userPreferences.setDefaultFloor(currentFloorId);
            if (currentAssetId != null)
                userPreferences.setHomeAssetId(currentAssetId);
        }

        // A free-form address is sent only when no location ID is set and a country is present.
        if ((currentLocationId == null) && (country != null)) {
            userPreferences.setAddress(address);
            userPreferences.setCity(city);
            userPreferences.setState(state);
            userPreferences.setZip(zip);
            userPreferences.setCountry(country);
        }

        mDataProvider.updateUserPreferences(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onError(ErrorCode errorCode) {
                // A failed update marks the changes as pending again, so the next onPause sends
                // them.
                hasPendingPost = true;
            }
        }, userPreferences);

    }


    /**
     * Builds the preferences, location or feature-settings loader for the given ID and returns
     * null for any other ID.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == PREFERENCES_LOADERID) {
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_USERPREFERENCES_URI,
                    null,
                    null,
                    null,
                    null);
        } else if (id == LOCATION_LOADERID) {
            // The location query reads currentLocationId when the loader is created, so the loader
            // must be restarted after that field changes.
            String[] selectionArgs = new String[1];
            selectionArgs[0] = currentLocationId;
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATION_URI,
                    null,
                    "ID=?",
                    selectionArgs,
                    null);
        }else if(FEATURE_LOCATION_LOADER_ID == id) {
            //feature loader id
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_FEATURESETTINGS_URI,
                    null,
                    null,
                    null,
                    null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The location loader is only started while a map is present, so mapFragment is non-null
        // here. No matching row zooms the map out instead of showing a marker.
        if (loader.getId() == LOCATION_LOADERID) {
            if (data.moveToFirst()) {
                if (currentLocationId != null) {
                    mHomeLocation = new LocationVO(data);
                    applyHomeLocation();
                }
            } else {
                mapFragment.zoomOutMax();
            }

        } else if (loader.getId() == PREFERENCES_LOADERID) {

            if (data.moveToFirst()) {
                // The loader's cursor is kept as cData and read again later by the UI runnable and
                // by saveSettings.
                cData = data;

                oldLocationId = cData.getString(cData.getColumnIndexOrThrow("HOMELOCATIONID"));
                currentLocationId = oldLocationId;
                address = cData.getString(cData.getColumnIndexOrThrow("ADDRESS"));
                city = cData.getString(cData.getColumnIndexOrThrow("CITY"));
                state = cData.getString(cData.getColumnIndexOrThrow("STATE"));
                zip = cData.getString(cData.getColumnIndexOrThrow("ZIP"));
                country = cData.getString(cData.getColumnIndexOrThrow("COUNTRY"));

                // With a map, a stored location ID loads the location row, the feature settings
                // and the location thumbnail. Without an ID, the stored address is geocoded and
                // drawn if a match is found.
                if (mapFrameLayout != null) {
                    if (currentLocationId != null) {
                        getLoaderManager().restartLoader(LOCATION_LOADERID,
                                null, this);
                        getLoaderManager().initLoader(FEATURE_LOCATION_LOADER_ID, null, this);
                        ivLocation.setDefaultIcon(R.drawable.placeholder_workspace_70);
                        new ProfileThumbnailTask(getActivity(), currentLocationId, ivLocation, SocialItemType.LOCATION).execute();
                    } else {
                        mNativeHomeLocation  = getCustomLocation();
                        if(mNativeHomeLocation != null){
                            applyHomeLocation();
                        }
                    }

                }

                String defaultFloorId = cData.getString(cData.getColumnIndexOrThrow("DEFAULTFLOOR"));
                // This local has the same name as the currentAssetId field; it only feeds the
                // label below, and the field keeps its earlier value.
                String currentAssetId = cData.getString(cData.getColumnIndexOrThrow("HOMEASSETID"));

                final String[] strHome;
                // A fully stored custom address takes precedence over the stored location ID for
                // the labels.
                if (hasOtherLocation()) {
                    String[] otherStr = getLocationOtherString();
                    strHome = new String[]{otherStr[0], otherStr[1]};
                } else {
                    strHome = getLocationStrings(oldLocationId, defaultFloorId, currentAssetId);
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {// on UI thread
                        // The shared listener is detached before the switches are set in code, so
                        // loading values does not queue a save; it is attached again at the end.
                        if (hasOnClickListeners) {
                            hasOnClickListeners = false;
                            switchFeedActivityEmail.setOnCheckedChangeListener(null);
                            switchFeedActivityDevice.setOnCheckedChangeListener(null);
                            switchMyRequestsEmail.setOnCheckedChangeListener(null);
                            switchMyRequestsDevice.setOnCheckedChangeListener(null);
                            switchEmailSurveys.setOnCheckedChangeListener(null);
                            switchPhoneSurveys.setOnCheckedChangeListener(null);
                        }
                        locationName.setText(strHome[0]);
                        locationAddress.setText(strHome[1]);

                        boolean isFeedNotification = cData.getInt(cData.getColumnIndexOrThrow("FEEDNOTIFICATION")) == 1;
                        if (isFeedNotification) {
                            int method = cData.getInt(cData.getColumnIndexOrThrow("FEEDNOTIFICATIONMETHOD"));
                            // Decodes the stored method: 0 is neither, 1 is email, 2 is device,
                            // and any other value turns both on.
                            switch (method) {
                                case 0:
                                    oldFeedActivityDevice = false;
                                    oldFeedActivityEmail = false;
                                    break;
                                case 1:
                                    oldFeedActivityDevice = false;
                                    oldFeedActivityEmail = true;
                                    break;
                                case 2:
                                    oldFeedActivityDevice = true;
                                    oldFeedActivityEmail = false;
                                    break;
                                default:
                                    oldFeedActivityDevice = true;
                                    oldFeedActivityEmail = true;
                                    break;
                            }
                        } else {
                            oldFeedActivityEmail = false;
                            oldFeedActivityDevice = false;
                        }
                        switchFeedActivityEmail.setChecked(oldFeedActivityEmail);
                        switchFeedActivityDevice.setChecked(oldFeedActivityDevice);

                        oldMyRequestsEmail = cData.getInt(cData.getColumnIndexOrThrow("SREMAILCOMMUNICATION")) == 1;
                        switchMyRequestsEmail.setChecked(oldMyRequestsEmail);

                        oldMyRequestsDevice = cData.getInt(cData.getColumnIndexOrThrow("SRPHONECOMMUNICATION")) == 1;
                        switchMyRequestsDevice.setChecked(oldMyRequestsDevice);

                        oldSurveyEmailCommunication = cData.getInt(cData.getColumnIndexOrThrow("SURVEYEMAILCOMMUNICATION")) == 1;
                        switchEmailSurveys.setChecked(oldSurveyEmailCommunication);

                        oldSurveyPhoneCommunication = cData.getInt(cData.getColumnIndexOrThrow("SURVEYPHONECOMMUNICATION")) == 1;
                        switchPhoneSurveys.setChecked(oldSurveyPhoneCommunication);


                        if (!hasOnClickListeners) {
                            hasOnClickListeners = true;
                            switchFeedActivityEmail.setOnCheckedChangeListener(checkChangedLister);
                            switchFeedActivityDevice.setOnCheckedChangeListener(checkChangedLister);
                            switchMyRequestsEmail.setOnCheckedChangeListener(checkChangedLister);
                            switchMyRequestsDevice.setOnCheckedChangeListener(checkChangedLister);
                            switchEmailSurveys.setOnCheckedChangeListener(checkChangedLister);
                            switchPhoneSurveys.setOnCheckedChangeListener(checkChangedLister);
                        }
                    }
                });
            } else {

                // With no preferences row, cData becomes null and saveSettings sends nothing.
                cData = null;
            }
        } else if(FEATURE_LOCATION_LOADER_ID == loader.getId()) {
            Log.d(TAG, "FEATURE_LOCATION LOAD FINISHED (SF)");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Starts four requests with one shared listener; success and error both count as a response
     * toward the total that ends the refresh.
     */
    private void syncData() {
        mProcessedResponces = 0;
        DataListener listener = new DataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleResponse();
            }
        };
        mDataProvider.userPreferences(listener);
        mDataProvider.featureSettings(listener);
        mDataProvider.locations(listener);
        ActivityStreamNotificationsHelper.loadNotifications(listener);
    }

    private void handleResponse() {
        mProcessedResponces++;
        // The refresh indicator stops on exactly the fourth callback, so a later callback does not
        // repeat the work.
        if(mProcessedResponces == 4){
            // Draws any home location still waiting, in case the map became ready during the
            // refresh.
            applyHomeLocation();
            mSettingsSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts syncData when the user pulls to refresh.
     */
    private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            syncData();
        }
    }

    @Override
    public void mapIsReady(GoogleMap googleMap) {
        setupMap();
    }

    /**
     * Makes the map non-interactive, then draws any location that loaded before the map was ready.
     */
    private void setupMap() {
        mapFragment.setMapInteractive(false);
        applyHomeLocation();
    }

    /**
     * Does nothing until the map exists; pending locations stay set and are drawn later by
     * setupMap or a refresh.
     */
    private void applyHomeLocation() {
        if (mapFragment == null || !mapFragment.isMapCreated()) {
            return;
        }

        // When the Location feature is off and a server location is pending, it clears the marker,
        // resets the labels and drops both pending locations. A free-form location alone still
        // falls through and gets drawn.
        if (!FeatureSettingsHelper.isFeatureEnabled("Location") && mHomeLocation != null) {
            mapFragment.removeHomeMarker();
            mapFragment.zoomOutMax();
            locationName.setText(getString(R.string.pref_select_home_location));
            locationAddress.setText(getString(R.string.pref_select_home_address));
            mHomeLocation = null;
            mNativeHomeLocation = null;
            return;
        }

         // A server location wins over a geocoded one, and only the applied one is cleared; the
         // other stays pending.
         if(mHomeLocation != null) {
            mapFragment.applyServerNativeLocation(mHomeLocation);
            mHomeLocation = null;
        } else if(mNativeHomeLocation != null) {
             mapFragment.applyAndroidNativeLocation(mNativeHomeLocation);
            mNativeHomeLocation = null;
        }
    }

}
