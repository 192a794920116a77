/*
 * Shows a location's profile: inflates the layout, wires the follow, check-in and reserve buttons,
 * and fills in address, phone, description, a Google map and a floor map. The data arrives through
 * a chain of loaders. The profile detail loader is started in onActivityCreated, parseProfileData
 * starts the location loader, and parseLocationData builds the info rows and starts the floor-map
 * loader. mIsCheckedIn is shared by the local-profile lookup, the check-in click handler and
 * profileLoadingFailed. onCreateView must run before any loader result arrives, because it creates
 * the data provider and the views that the parse methods use.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.activities.ReserveAssetActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.vo.FloorMapVO;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.android.gms.maps.GoogleMap;

import java.util.LinkedList;

public class LocationProfileFragment extends ProfileFragmentBase implements LocationMapFragment.MapReadyListener {

    private static final String TAG = "LocationProfileFragment";

    private ProfileInfoBlock infoBlock;

    private TextView descriptionTextView;
    private RelativeLayout descriptionView;

    private View locationLabel;
    private View googleMapWrapper;
    private View floorMapWrapper;

    private ImageButton openFloormapBtn;

    private FollowingButton followingButton;
    private CheckInLocationButton checkInButton;
    private ReserveButton reserveButton;

    private DataProvider mDataProvider;

    private LocationMapFragment mapFragment;

    /**
     * True only when the user's current check-in id equals itemId. It changes only after a
     * successful updateCheckIn, and its pre-toggle value is what gets sent to the provider.
     */
    private boolean mIsCheckedIn;

    /**
     * Optional listener; it may stay null, so it is null-checked before each use.
     */
    private CheckInStatusListener mCheckInListener;

    private View.OnClickListener mCheckInClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabled so repeated taps cannot send overlapping requests; onError re-enables it so
            // the user can retry.
            checkInButton.disable();
            // Sends the state from before the tap, e.g. false when the user is not yet checked in.
            mDataProvider.updateCheckIn(new DataListener<SocialProfileVO>() {

                @Override
                public void onSuccess(SocialProfileVO data) {
                    // The local state flips only after the server call succeeds, so a failed
                    // request leaves it and the button unchanged.
                    mIsCheckedIn = !mIsCheckedIn;
                    checkInButton.reverseStatus(mIsCheckedIn);
                    if (mCheckInListener != null) {
                        mCheckInListener.checkInStatusChanged(mIsCheckedIn);
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    checkInButton.enable();
                }
            }, mIsCheckedIn, itemType, itemId);

        }
    };

    public LocationProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here rather than in onCreate, so each new view hierarchy gets a provider along
        // with its views.
        mDataProvider = DataProviderFactory.create();
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_location_profile, container, false);
        initUI(contentView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes while its views are recreated
        // through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the detail loader starts here; the location and floor-map loaders need ids that are
        // known only after earlier results are parsed.
        initLoaders(new int[]{R.id.profile_fragment_base__profile_detail_loader});
    }

    private void initUI(ViewGroup contentView) {
        followingButton = (FollowingButton) contentView.findViewById(R.id.follow_button);
        // Without the "Updates" feature the follow button is hidden and gets no click handler.
        if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
            followingButton.initState(getLoaderManager(), itemId);
            followingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks further taps until the update completes; toggle then flips the shown
                    // state.
                    followingButton.disable();
                    mDataProvider.updateFollowing(new DataProvider.CompletionListener() {
                        @Override
                        public void onComplete() {
                            followingButton.toggle();
                        }
                    }, followingButton.isFollowing(), SocialItemType.LOCATION, itemId);
                }
            });
        } else {
            followingButton.setVisibility(View.GONE);
        }
        checkInButton = (CheckInLocationButton) contentView.findViewById(R.id.checkin_button);
        checkInButton.setOnClickListener(mCheckInClickListener);

        reserveButton = (ReserveButton) contentView.findViewById(R.id.reserve_button);
        reserveButton.setOnClickHook(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReserveAssetActivity.class);
                // The reserve screen receives this location's id under the "location_id" extra.
                intent.putExtra("location_id", itemId);
                startActivity(intent);
            }
        });

        locationLabel = contentView.findViewById(R.id.location_title_label);
        googleMapWrapper = contentView.findViewById(R.id.mapWrapper);
        floorMapWrapper = contentView.findViewById(R.id.floormapWrapper);

        // Must come after the label and wrapper lookups, because it makes those views visible.
        initGoogleMapFragment();

        openFloormapBtn = (ImageButton) contentView.findViewById(R.id.open_floormap_action);
        // Stays hidden until parseLocationFloormapData finds a floor map with a non-null id.
        openFloormapBtn.setVisibility(View.GONE);

        infoBlock = (ProfileInfoBlock) contentView.findViewById(R.id.profile_info_block);
        infoBlock.setShouldShowInfoTitle(false);
        infoBlock.setPhoneCallback(mPhoneCallback);

        // Editing is switched off for location profiles.
        allowEditListener.allowEdit(false);

        descriptionView = (RelativeLayout) contentView.findViewById(R.id.description_view);
        descriptionTextView = (TextView) contentView.findViewById(R.id.description_textview);

        initCheckInStatus();
    }

    private void initGoogleMapFragment() {
        // The map fragment is created only when Play services are available; otherwise mapFragment
        // stays null.
        if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
            mapFragment = new LocationMapFragment();
            mapFragment.setMapReadyListener(this);
            getFragmentManager().beginTransaction().replace(R.id.mapWrapper, mapFragment).commit();
            locationLabel.setVisibility(View.VISIBLE);
            googleMapWrapper.setVisibility(View.VISIBLE);
        }
    }
    public void setCheckInStatusListener(CheckInStatusListener listener) {
        mCheckInListener = listener;
    }

    /**
     * Reads the user's stored profile to learn whether they are already checked in here.
     */
    private void initCheckInStatus() {
        mDataProvider.localProfile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO data) {
                if (data != null) {
                    // E.g. checkinId "L7" with itemId "L7" gives true; a null checkinId gives
                    // false. A null profile or an error leaves the value unchanged.
                    mIsCheckedIn = data.getCheckinId() != null && data.getCheckinId().equals(itemId);
                    checkInButton.reverseStatus(mIsCheckedIn);
                }
            }

            @Override
            public void onError(ErrorCode error) {
            }
        }, MyitApplication.getPreferencesManager().getUserLogin());
    }

    @Override
    protected void parseProfileData(Cursor data) {
        // The result of moveToFirst is not checked. An IllegalArgumentException from building the
        // profile is swallowed, which leaves the description as it was.
        data.moveToFirst();
        try {
            SocialProfileVO locationData = new SocialProfileVO(data);
            // Initialize location profile
            initLoader(R.id.profile_fragment_base__location_loader, locationData.getElementId());
            // A null or empty description hides the whole description block.
            if (!TextUtils.isEmpty(locationData.getDescription())) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(locationData.getDescription());
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    private void attachFloorMap(String floormapId) {
        Bundle bundle = new Bundle();
        bundle.putString("floormapId", floormapId);
        // The "profileMap" flag marks the floor map as embedded in a profile rather than opened
        // full screen.
        bundle.putBoolean("profileMap", true);
        FloormapFragment fragment = new FloormapFragment();
        locationLabel.setVisibility(View.VISIBLE);
        floorMapWrapper.setVisibility(View.VISIBLE);
        attachFragment(fragment, R.id.floormap_fragment_container, bundle);
    }

    @Override
    protected void parseLocationData(Cursor data) {
        // An empty cursor leaves the map, info rows and floor-map loader untouched.
        if (data.moveToFirst()) {
            LocationVO locationData = new LocationVO(data);
            // The same check that guarded the map fragment's creation, so zoomToLocation is called
            // only when mapFragment was built.
            if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
                mapFragment.zoomToLocation(locationData);
            }
            setupLocationUI(locationData);
            // The floor-map loader is keyed by the loaded location's id, not by itemId.
            initLoader(R.id.profile_fragment_base__location_floormaps_loader, locationData.getId());
        }
    }

    private void setupLocationUI(LocationVO locationVO) {
        LinkedList<ProfileInfoBlock.ItemInfo> itemInfo;
        itemInfo =  parseInfoData(locationVO);
        infoBlock.setInfoDataAndShow(itemInfo);
    }

    private LinkedList<ProfileInfoBlock.ItemInfo> parseInfoData(LocationVO locationVO) {
        LinkedList<ProfileInfoBlock.ItemInfo> itemsInfo = new LinkedList<ProfileInfoBlock.ItemInfo>();

        String name = locationVO.getName();
        String siteName = locationVO.getSiteName();
        // The header combines the location name and site name through a localized format string.
        String header = String.format(getString(R.string.location_profile_name_plus_site_name_text),
                name, siteName);
        String value;
        String address = locationVO.getAddress();

        // The address row is always added, even when the address is null. Tapping it navigates
        // only when Play services are available.
        itemsInfo.add(new ProfileInfoBlock.ItemInfo(address, header, true,
                GooglePlayServicesHelper.checkPlayServices(getActivity()) ?
                        ActionType.NAVIGATE_TO : ActionType.NO_ACTION));

        // A phone row is added only for a non-null number, with an empty label.
        if (locationVO.getPhone() != null) {
            value = locationVO.getPhone();
            itemsInfo.add(new ProfileInfoBlock.ItemInfo("", value, true, ActionType.PHONE_CALL));
        }

        return itemsInfo;
    }

    @Override
    protected void parseLocationFloormapData(Cursor data) {
        if (data.moveToFirst()) {
            final FloorMapVO floorMapVO = new FloorMapVO(data);
            final String floorMapId = floorMapVO.getId();
            // Without a floor-map id nothing is attached and the open button stays hidden.
            if (floorMapId != null) {
                attachFloorMap(floorMapId);
                // Both ids are captured as finals so the click listener can pass them to the
                // floor-map screen.
                final String locationId = floorMapVO.getLocationId();
                openFloormapBtn.setVisibility(View.VISIBLE);
                openFloormapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openFloormapIntent = new Intent(getActivity(), FloormapActivity.class);
                        openFloormapIntent.putExtra("floormapId", floorMapId);
                        openFloormapIntent.putExtra("locationId", locationId);
                        startActivity(openFloormapIntent);
                    }
                });
            }
        }
    }

    @Override
    public void mapIsReady(GoogleMap map) {
        // Once the map is ready, it is told that it is shown inside the profile screen.
        mapFragment.isLaunchedFromProfileScreen(true);
    }

    @Override
    public void profileLoadingFailed() {
        // Set checked-in data
        checkInButton.setStatus(mIsCheckedIn);

        // Falls back to loading the location by itemId directly, because no element id from the
        // profile is available.
        initLoader(R.id.profile_fragment_base__location_loader, itemId);
    }
}
