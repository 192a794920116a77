/*
 * Shows the profile screen for one floor-map asset: its details, its status, its owner, its
 * location, its child resources and its follow, check-in and reserve actions. The screen fills in
 * through a chain of loaders. The profile detail loader leads to the asset row, which starts the
 * asset type, floor map and resources loaders. The matching floor map then starts the location
 * loader. A separate loader fetches the signed-in user's profile, and since the two chains finish
 * in any order, several setup methods are called more than once and check for missing data.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ReserveAssetDirectlyActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.FloorMapVO;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.MyITOverlayExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AssetProfileFragment extends ProfileFragmentBase {

    /**
     * Both ids come from the shared generator when the class is initialized, so every instance
     * uses the same two ids, and they must differ from the ids the base class handles in
     * onCreateLoader.
     */
    private static final int RESOURCES_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int OWN_USER_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private TextView ownerName;
    private ImageView ownerStatusImg;
    private TextView ownerStatusTxt;
    private ViewGroup currentStatusContainer;
    private ImageView currentStatusIcon;
    private TextView currentStatusText;
    private TextView assetDownTimeAgo;
    private ViewGroup reportStatusContainer;
    private ImageButton expandStatus;
    private Button statusGood;
    private Button statusBad;

    private Fragment mapFragment;
    private Fragment assetFragment;

    /**
     * Tracks whether the report-status row is collapsed, so the shared expand listener knows which
     * way to toggle. It has to be kept in step whenever the row's visibility is set directly.
     */
    private boolean isReportStatusContainerHidden;

    /**
     * Stays null until the first asset row is parsed. parseAssetData uses the null to decide
     * whether the type and floor map loaders still need starting.
     */
    private FloorMapAssetVO.AssetStatus currentAssetStatus;

    private FloorMapAssetVO assetInfo;
    private FloorMapVO floorMapObject = null;
    private LocationVO locationObject = null;

    /**
     * Recorded in onCreateView. It stops the action fragment from being attached a second time
     * after the fragment is recreated with saved state.
     */
    private boolean hasSavedInstanceState = false;
    private String ownUserDisplayName;
    /**
     * The floor map id of the asset, kept so parseLocationFloormapData can pick the matching floor
     * map out of every floor map at the location.
     */
    private String assetFloorId = null;

    // Check in or Check out the asset
    private boolean mIsCheckedIn;
    private CheckInStatusListener mCheckInListener;
    private FollowingButton followingButton;
    private CheckInLocationButton checkInButton;
    private RelativeLayout ownerLayout;

    private FloorMapAssetTypeVO assetType;
    private SocialProfileVO assetProfile;

    private DataProvider mDataProvider;

    private ProfileInfoBlock locationInfoBlock;
    private ProfileImageIcon ownerProfileImageIcon;
    LinearLayout resourcesLayout;
    private ProfileInfoBlock infoBlock;
    private ReserveButton reserveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes. Fields such as mapFragment
        // and assetFragment therefore keep their values, so the attach methods do not add child
        // fragments twice.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A new provider is made on every view creation. The click handlers and callbacks below
        // all use this instance.
        mDataProvider = DataProviderFactory.create();

        hasSavedInstanceState = savedInstanceState != null;
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_asset_profile, container, false);

        initUI(view);

        return view;
    }

    /**
     * Looks up every view, wires the click handlers and hides the reserve and check-in buttons
     * until the asset type says they apply. It then starts the own-profile loader and the check-in
     * state query. It has to run before any loader result arrives, because the parse methods write
     * into these views.
     */
    public void initUI(ViewGroup view) {
        followingButton = (FollowingButton) view.findViewById(R.id.follow_button);
        if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
            // The button is disabled while the request runs. On completion it toggles, and the
            // current following state is passed so the provider knows which way to change it.
            followingButton.initState(getLoaderManager(), itemId);
            followingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followingButton.disable();
                    mDataProvider.updateFollowing(new DataProvider.CompletionListener() {

                        @Override
                        public void onComplete() {
                            followingButton.toggle();
                        }
                    }, followingButton.isFollowing(), SocialItemType.ASSET, itemId);
                }
            });
        } else {
            followingButton.setVisibility(View.GONE);
        }
        reserveButton = (ReserveButton) view.findViewById(R.id.reserve_button);
        reserveButton.setVisibility(View.GONE);
        reserveButton.setOnClickHook(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReserveAssetDirectlyActivity.class);
                // The reservation screen receives this asset's id under the "asset_id" extra.
                intent.putExtra("asset_id", itemId);
                startActivity(intent);
            }
        });
        checkInButton = (CheckInLocationButton) view.findViewById(R.id.checkin_button);
        checkInButton.setVisibility(View.GONE);
        checkInButton.setOnClickListener(mCheckInClickListener);

        locationInfoBlock = (ProfileInfoBlock) view.findViewById(R.id.asset_location_info);
        locationInfoBlock.setShouldShowInfoTitle(false);
        locationInfoBlock.setPhoneCallback(mPhoneCallback);
        infoBlock = (ProfileInfoBlock) view.findViewById(R.id.profile_info_block);
        infoBlock.setPhoneCallback(mPhoneCallback);

        currentStatusContainer = (ViewGroup) view.findViewById(R.id.current_status_container);
        currentStatusIcon = (ImageView) view.findViewById(R.id.current_status_img);
        currentStatusText = (TextView) view.findViewById(R.id.current_status_label);
        assetDownTimeAgo = (TextView) view.findViewById(R.id.status_down_time_ago);
        reportStatusContainer = (ViewGroup) view.findViewById(R.id.report_status_container);
        statusGood = (Button) view.findViewById(R.id.status_resolved);
        statusBad = (Button) view.findViewById(R.id.status_still_down);
        resourcesLayout = (LinearLayout) view.findViewById(R.id.resources_layout);

        initOwnerUI(view);
        initStatusButtons(view);

        // The report row starts expanded here. setupStatus later collapses it once the asset type
        // is known.
        isReportStatusContainerHidden = false;
        currentStatusContainer.setVisibility(View.VISIBLE);
        reportStatusContainer.setVisibility(View.VISIBLE);
        assetDownTimeAgo.setVisibility(View.GONE);

        // The signed-in user's profile supplies the display name. checkCanUnlockStatusReport needs
        // that name, and reportAssetIssue puts it in the message.
        getLoaderManager().initLoader(OWN_USER_LOADER_ID, null, this);

        initCheckInStatus();
    }

    private void initOwnerUI(ViewGroup view) {
        ownerLayout = (RelativeLayout) view.findViewById(R.id.owner_layout);
        ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the asset row has loaded with an owner user id.
                // Otherwise the owner's people profile opens for a result with request code 5.
                if (assetInfo != null && assetInfo.getOwnerUserId() != null) {
                    ProfileDetailBaseActivity
                            .startProfileDetailActivityForResult(getActivity(),
                                    assetInfo.getOwnerUserId(), 
                                    SocialItemType.PEOPLE, null, 5);
                }
            }
        });

        ownerProfileImageIcon = (ProfileImageIcon) view.findViewById(R.id.owner_profile_image_icon);
        ownerName = (TextView) view.findViewById(R.id.owner_name_text_view);
        ownerStatusImg = (ImageView) view.findViewById(R.id.owner_status_image_view);
        ownerStatusTxt = (TextView) view.findViewById(R.id.owner_status_text_view);
    }

    private void initStatusButtons(ViewGroup view) {
        expandStatus = (ImageButton) view.findViewById(R.id.expand_arrow);

        statusGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAssetStatus(FloorMapAssetVO.AssetStatus.GOOD);
            }
        });

        statusBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bad report does two things: it sets the asset's status and also posts an issue
                // message through reportAssetIssue.
                updateAssetStatus(FloorMapAssetVO.AssetStatus.BAD);

                reportAssetIssue();
            }
        });

        // One toggle listener is shared by the arrow button and the down-time label, so either can
        // expand or collapse the report row.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReportStatusContainerHidden) {
                    reportStatusContainer.setVisibility(View.VISIBLE);
                    isReportStatusContainerHidden = false;
                } else {
                    reportStatusContainer.setVisibility(View.GONE);
                    isReportStatusContainerHidden = true;
                }
            }
        };
        expandStatus.setOnClickListener(listener);
        assetDownTimeAgo.setOnClickListener(listener);
    }

    public void setCheckInStatusListener(CheckInStatusListener listener) {
        mCheckInListener = listener;
    }

    /**
     * Asks the provider for the locally stored profile of the signed-in login. The user counts as
     * checked in here when that profile's check-in id equals this item's id. Errors are ignored,
     * which leaves mIsCheckedIn false.
     */
    private void initCheckInStatus() {
        String login = MyitApplication.getPreferencesManager().getUserLogin();

        mDataProvider.localProfile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO profile) {
                if (profile != null) {
                    mIsCheckedIn = profile.getCheckinId() != null && profile.getCheckinId().equals(itemId);
                    checkInButton.reverseStatus(mIsCheckedIn);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, login);
    }

    /**
     * Builds the issue text from the report_asset_issue_text template, filled with the user's
     * display name and the current time in the resource date pattern. It sends that text with this
     * item's id and the asset's owner id. The owner id falls back to "-1" when the asset row has
     * not loaded or has no owner. The result callbacks are empty, so success and failure leave the
     * screen unchanged.
     */
    private void reportAssetIssue() {
        Resources res = getResources();
        String dateFormat = res.getString(R.string.asset_issue_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(dateFormat);
        String currentDate = sdf.format(new Date());
        String name = ownUserDisplayName;
        String ownerId = "-1";

        if (assetInfo != null) {
            ownerId = assetInfo.getOwnerId();
            if (ownerId == null) {
                ownerId = "-1";
            }
        }

        String message = String.format(getString(R.string.report_asset_issue_text), name, currentDate);
        mDataProvider.reportAssetIssue(new DataListener<List<LocationFloorMapAsset>>() {
            @Override
            public void onSuccess(List<LocationFloorMapAsset> locationFloorMapAssetVOs) {
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, message, itemId, ownerId);
    }

    /**
     * All six conditions must hold. The own profile and the asset type arrive from separate
     * loaders, so this is re-checked from both setupStatus and onOwnProfileLoaded, and whichever
     * arrives last can enable the controls.
     */
    private boolean checkCanUnlockStatusReport() {
        boolean assetsEnabled = FeatureSettingsHelper.isFeatureEnabled("UserCreatedAssets");
        return assetInfo != null
                && assetType != null
                && ownUserDisplayName != null
                && assetsEnabled
                && assetType.canUserUpdateStatus()
                && assetType.canUserCreate();
    }

    /**
     * Sends the new status as the integer that FloorMapAssetVO.convertStatusToInt maps it to. The
     * empty callbacks mean the screen only reflects the change if the asset loader delivers the
     * row again.
     */
    private void updateAssetStatus(FloorMapAssetVO.AssetStatus status) {
        mDataProvider.updateAsset(new DataListener<List<LocationFloorMapAsset>>() {
            @Override
            public void onSuccess(List<LocationFloorMapAsset> locationFloorMapAssetVOs) {
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, itemId, FloorMapAssetVO.convertStatusToInt(status));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first link of the loader chain. Its result reaches parseProfileData.
        initLoaders(new int[]{R.id.profile_fragment_base__profile_detail_loader});
    }

    /**
     * Reads only the first row. The info block is shown right away with whatever asset type is
     * already known, which is null on first load, and then the asset row loader is started with
     * the profile's element id. If an IllegalArgumentException is thrown along the way, it is
     * swallowed and the chain stops here.
     */
    @Override
    protected void parseProfileData(Cursor cursor) {
        cursor.moveToFirst();
        try {
            assetProfile = new SocialProfileVO(cursor);
            String assetId = assetProfile.getElementId();
            setupInfoBlock(assetType, assetProfile);

            initLoader(R.id.profile_fragment_base__floormap_assets_loader, assetId);
        } catch (IllegalArgumentException e) {
        }
    }

    private void attachAssetMap() {
        // Setup map view in case when map is not attached yet
        if (mapFragment == null) {
            Bundle args = new Bundle();
            args.putString("floormapId", assetInfo.getFloorMapId());
            args.putString("selectedAssetId", assetInfo.getId());
            // The flag tells FloormapFragment to show the floor map with this asset selected, in
            // profile mode.
            args.putBoolean("profileMap", true);

            mapFragment = new FloormapFragment();
            attachFragment(mapFragment, R.id.floormap_fragment_container, args);
        }
    }

    private void attachActionFragment() {
        //setup asset fragment
        if (assetFragment == null) {
            Bundle args = new Bundle();
            args.putString("selectedAssetId", assetInfo.getId());
            assetFragment = new AssetActionFragment();
            attachFragment(assetFragment, R.id.asset_action_fragment_container, args);
        }
    }

    @Override
    protected void parseAssetData(Cursor cursor) {
        // The base class is called first, before this class replaces assetInfo with the first row.
        super.parseAssetData(cursor);

        if (cursor.getCount() == 0) {
            Log.w(getClass().getSimpleName(), "loader reurne 0 item with given id. This is uncommon case, but it possible if item with such id was deleted juat deleted.");
        }
        if (cursor.moveToFirst()) {
            assetInfo = new FloorMapAssetVO(cursor);
            // The asset type, floor map and location loaders are started only on the first row
            // delivery. Later deliveries, such as after a status update, refresh only the status,
            // the resources and the UI.
            if (currentAssetStatus == null) {
                initLoader(R.id.profile_fragment_base__floormap_assets_type_loader, assetInfo.getAssetTypeId());
                assetFloorId = assetInfo.getFloorMapId();
                initLoader(R.id.profile_fragment_base__location_floormaps_loader, assetInfo.getLocationId());
            }
            // Started only after assetInfo is set, because onCreateLoader reads assetInfo's id for
            // this query.
            getLoaderManager().initLoader(RESOURCES_LOADER_ID, null, this);
            currentAssetStatus = assetInfo.getAssetStatusParsed();
            setupAssetUI();
        }
    }

    /**
     * Editing is allowed only when user-created assets are enabled, the type lets users create
     * assets, and the signed-in login equals the asset's owner user id. Both assetInfo and
     * assetType must be set, which holds because the type loader is started after the asset row is
     * parsed.
     */
    private void determineCanEditProfile() {
        boolean isFeatureEnabled = FeatureSettingsHelper.isFeatureEnabled("UserCreatedAssets");
        String ownerId = assetInfo.getOwnerUserId();
        boolean isCurrentUserOwner = MyitApplication.getPreferencesManager().getUserLogin().equals(ownerId);

        if (isFeatureEnabled && assetType.canUserCreate() && isCurrentUserOwner) {
            allowEditListener.allowEdit(true);
        } else {
            allowEditListener.allowEdit(false);
        }
    }

    /**
     * Any previously attached action fragment is left in place when there is saved state. The map
     * is attached whenever mapFragment is still null.
     */
    private void setupAssetUI() {

        if (!hasSavedInstanceState) {
            attachActionFragment();
        }
        attachAssetMap();
        setupOwnerInfo();
        setupTypeRelatedInfo();
    }

    private void setupOwnerInfo() {
        // An owner user id of "-1" is treated the same as no owner and hides the owner row.
        // Otherwise the thumbnail task fills in the photo, name and presence views in the
        // background.
        if (assetInfo != null && assetInfo.getOwnerUserId() != null && !assetInfo.getOwnerUserId().equals("-1")) {
            new ProfileThumbnailTask(getActivity(), assetInfo.getOwnerUserId(), ownerProfileImageIcon, ownerName, ownerStatusImg, ownerStatusTxt, SocialItemType.PEOPLE).execute();
            ownerLayout.setVisibility(View.VISIBLE);
        } else {
            ownerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the asset's metadata on semicolons, trimming the whitespace around each one. For
     * example, "Color = red; Size = L" gives two rules. Null metadata gives an empty list.
     */
    private LinkedList<Pair<Pair<String, String>, String>> parseInfoFromMetadata() {
        String meta = assetInfo.getMetaData();
        LinkedList<Pair<Pair<String, String>, String>> items;

        if (meta != null) {
            List<String> rules = Arrays.asList(meta.split("\\s*;\\s*"));
            items = buildMetaDataReplacementsMap(rules.toArray(new String[rules.size()]));
        } else {
            items = new LinkedList<>();
        }

        return items;
    }

    private LinkedList<Pair<Pair<String, String>, String>> buildMetaDataReplacementsMap(String[] rules) {
        LinkedList<Pair<Pair<String, String>, String>> items = new LinkedList<>();

        for (String rule : rules) {
            // Rules without '=' are skipped. For example, "Color = red"
            // gives (("Color","Color"),"red"). The key also serves as the label.
            List<String> targetLabel = Arrays.asList(rule.split("\\s*=\\s*", -1));
            if (targetLabel.size() < 2) {
                continue;
            }
            Pair<String, String> replaceValue = new Pair<>(targetLabel.get(0), targetLabel.get(0));
            Pair<Pair<String, String>, String> pair = new Pair<>(replaceValue, targetLabel.get(1));

            items.add(pair);
        }

        return items;
    }

    /**
     * Only the first location row is used.
     */
    @Override
    protected void parseLocationData(Cursor cursor) {
        if (cursor.moveToFirst()) {
            setupLocationUI(new LocationVO(cursor));
        }
    }

    /**
     * Builds the display text as the location name, followed by the site, floor map and asset
     * names when present. For example, name "HQ", site "North", floor "Level 2" and asset
     * "Printer" give "HQ, North, Level 2, Printer". The floor and asset parts are added only when
     * assetInfo has loaded.
     */
    private void setupLocationUI(LocationVO location) {
        locationObject = location;
        String address = locationObject.getName();

        String siteName = locationObject.getSiteName();
        if (siteName != null && siteName.length() > 0) {
            address += ", " + siteName;
        }

        if (assetInfo != null) {
            // Add floormap name and asset name too
            if(floorMapObject != null) {
                address += ", " + floorMapObject.getName();
            }

            address += ", " + assetInfo.getName();
        }

        LinkedList<ProfileInfoBlock.ItemInfo> items = new LinkedList<>();
        // The entry becomes a navigate action only when Google Play services are available on the
        // device. Otherwise it is plain text.
        boolean showHyperLink = GooglePlayServicesHelper.checkPlayServices(getActivity());
        ActionType actionType = (showHyperLink) ? ActionType.NAVIGATE_TO : ActionType.NO_ACTION;
        items.add(new ProfileInfoBlock.ItemInfo(locationObject.getAddress(), address, true, actionType));

        locationInfoBlock.setInfoDataAndShow(items);
    }

    /**
     * Walks the floor maps of the asset's location until one has the id saved in assetFloorId.
     * That match is left in floorMapObject, and its location id starts the location loader. If
     * nothing matches, no location loader starts and the location block stays unfilled.
     */
    @Override
    protected void parseLocationFloormapData(Cursor cursor) {

        if (cursor.moveToFirst()) {
            do {
                FloorMapVO floorMapVO = new FloorMapVO(cursor);
                floorMapObject = floorMapVO;

                if (floorMapVO.getId().equals(assetFloorId)) {
                    String locationId = floorMapObject.getLocationId();
                    initLoader(R.id.profile_fragment_base__location_loader, locationId);
                    break;
                }
            } while (cursor.moveToNext());
        }

    }

    @Override
    protected void parseAssetTypeData(Cursor cursor) {
        // The type row drives the edit permission, the reserve button and the status and check-in
        // UI. It arrives only after parseAssetData, so assetInfo is set by then.
        if (cursor.moveToFirst()) {
            assetType = new FloorMapAssetTypeVO(cursor);
            determineCanEditProfile();
            setupReservationButton();
            setupTypeRelatedInfo();
        }
    }

    /**
     * Called both from setupAssetUI and after the type loads. The guards let whichever call comes
     * first return early, so the work happens once both the type and the views exist.
     */
    private void setupTypeRelatedInfo() {
        if (assetType == null) {
            return;
        }
        if (checkInButton == null) {
            return;
        }

        setupStatus(assetType);
        setupInfoBlock(assetType, assetProfile);



        // The check-in button stays hidden unless the asset type allows check-ins.
        if (assetType.isAllowsCheckin()) {
            checkInButton.setVisibility(View.VISIBLE);
        } else {
            checkInButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reserve is shown only when the type allows reservations and the profile's overlay data has
     * an email that is neither empty nor the literal text "null". assetProfile is already set
     * here, because the profile is parsed before the asset and type loaders start.
     */
    private void setupReservationButton() {
        if (assetType.isAllowsReservations()) {
            MyITOverlayExtraData extraData = (MyITOverlayExtraData) assetProfile.getExtraData("myITOverlay");
            String email = extraData.getEmail();

            if (TextUtils.isEmpty(email) || "null".equals(email)) {
                reserveButton.setVisibility(View.GONE);
            } else {
                reserveButton.setVisibility(View.VISIBLE);
            }
        } else {
            reserveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the report row and sets the hidden flag to match, so the first tap on the arrow
     * expands it. The type's own wording for the good and bad states then goes on the buttons and
     * the status label.
     */
    private void setupStatus(FloorMapAssetTypeVO assetType) {
        currentStatusContainer.setVisibility(View.VISIBLE);
        reportStatusContainer.setVisibility(View.GONE);
        isReportStatusContainerHidden = true;
        setVisibleUpdateStatusBlock(checkCanUnlockStatusReport());

        FloorMapAssetVO.AssetStatusHolder holder = new FloorMapAssetVO.AssetStatusHolder(getResources(), assetType);
        statusGood.setText(holder.getGoodStatusText());
        statusBad.setText(holder.getBadStatusText());

        FloorMapAssetVO.setupProperStatusImg(currentStatusIcon, currentAssetStatus);
        FloorMapAssetVO.setupProperStatusText(currentStatusText, currentAssetStatus, holder);
    }

    /**
     * Rebuilds the whole list on each call, so calls before and after the type loads do not
     * duplicate rows. The name is inserted at index 0 ahead of the type, which gives the order
     * name, type, description, status and then the metadata entries.
     */
    private void setupInfoBlock(FloorMapAssetTypeVO assetType, SocialProfileVO assetProfile) {
        LinkedList<ProfileInfoBlock.ItemInfo> items = new LinkedList<>();

        if (assetType != null) {
            ProfileInfoBlock.ItemInfo assetTypeItem = new ProfileInfoBlock.ItemInfo(getString(R.string.asset_profile_screen_asset_type_title), assetType.getName(), true, ActionType.NO_ACTION);
            items.add(assetTypeItem);
        }
        if (assetProfile != null) {
            ProfileInfoBlock.ItemInfo assetNameItem = new ProfileInfoBlock.ItemInfo(getString(R.string.name), assetProfile.getDisplayName(), true, ActionType.NO_ACTION);
            items.add(0, assetNameItem);
            ProfileInfoBlock.ItemInfo assetDescriptionItem = new ProfileInfoBlock.ItemInfo(getString(R.string.asset_profile_screen_asset_description_title), assetProfile.getDescription(), true, ActionType.NO_ACTION);
            items.add(assetDescriptionItem);
            String descriptionText = null;
            // The status text comes from a string resource id chosen by ProfileUtils from the
            // profile.
            int descriptionTextID = ProfileUtils.getAssetStatusStringId(assetProfile);
            descriptionText = this.getResources().getString(descriptionTextID);
            if (descriptionText != null) {
                ProfileInfoBlock.ItemInfo assetPropertyDescriptionItem = new ProfileInfoBlock.ItemInfo(this.getString(R.string.status), descriptionText, true, ActionType.NO_ACTION);
                items.add(assetPropertyDescriptionItem);
            }
        }

        if (assetInfo != null) {
            LinkedList<Pair<Pair<String, String>, String>> meta = parseInfoFromMetadata();
            for (Pair<Pair<String, String>, String> metaItem : meta) {
                String entryLabel = metaItem.first.second;
                String key = metaItem.first.first;
                String value = metaItem.second;

                ProfileInfoBlock.ItemInfo itemInfo = new ProfileInfoBlock.ItemInfo(entryLabel, value, key);
                items.add(itemInfo);
            }
        }

        infoBlock.setInfoDataAndShow(items);
    }

    /**
     * Disabling both views stops the shared toggle listener from firing. The arrow is also removed
     * from the layout.
     */
    private void setVisibleUpdateStatusBlock(boolean visible) {
        if (visible) {
            assetDownTimeAgo.setEnabled(true);
            expandStatus.setEnabled(true);
            expandStatus.setVisibility(View.VISIBLE);
        } else {
            assetDownTimeAgo.setEnabled(false);
            expandStatus.setEnabled(false);
            expandStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        if (id == RESOURCES_LOADER_ID) {
            // Loads the child resources, meaning the assets whose PARENTID is this asset's id,
            // sorted by name.
            loader = new CursorLoader(
                    getActivity(),
                    MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI,
                    null,
                    "PARENTID=?",
                    new String[]{assetInfo.getId()},
                    "NAME"
            );
        } else if (id == OWN_USER_LOADER_ID) {
            PreferencesManager pref = MyitApplication.getPreferencesManager();
            // Loads the signed-in user's own profile row by matching ELEMENTID to the stored
            // login.
            loader = new CursorLoader(
                    getActivity(),
                    MyitContentProvider.CONTENT_PROFILE_URI,
                    null,
                    "ELEMENTID = ?",
                    new String[]{pref.getUserLogin()},
                    null
            );
        } else {
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    /**
     * The two ids handled here are routed to this class. Every other id goes to the base class,
     * which calls the parse methods above.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == RESOURCES_LOADER_ID) {
            initResourcesUI(cursor);
        } else if (loader.getId() == OWN_USER_LOADER_ID) {
            onOwnProfileLoaded(cursor);
        } else {
            super.onLoadFinished(loader, cursor);
        }
    }

    private void onOwnProfileLoaded(Cursor cursor) {
        if (cursor.moveToFirst()) {
            SocialProfileVO socialProfileVO = new SocialProfileVO(cursor);
            ownUserDisplayName = socialProfileVO.getDisplayName();
            setVisibleUpdateStatusBlock(checkCanUnlockStatusReport());
        }
    }

    /**
     * Each delivery first removes every child after the first, so reloading does not stack
     * duplicate rows. It then adds one clickable row per child asset, showing its name,
     * description, status icon and a thumbnail that loads in the background. With no rows, the
     * whole section is hidden.
     */
    private void initResourcesUI(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            resourcesLayout.setVisibility(View.VISIBLE);
            if (resourcesLayout.getChildCount() > 1) {
                resourcesLayout.removeViews(1, resourcesLayout.getChildCount() - 1);
            }

            do {
                final FloorMapAssetVO asset = new FloorMapAssetVO(cursor);

                RelativeLayout floorAssetLinear = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.floormap_asset_list_item, null);

                floorAssetLinear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String resourceId = asset.getId();
                        ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), resourceId, SocialItemType.ASSET);
                    }
                });

                floorAssetLinear.setBackgroundColor(Color.TRANSPARENT);

                TextView assetName = ((TextView) floorAssetLinear.findViewById(R.id.asset_name));
                assetName.setTypeface(null, Typeface.BOLD);
                assetName.setText(asset.getName());
                TextView assetDesc = ((TextView) floorAssetLinear.findViewById(R.id.asset_description));
                assetDesc.setText(asset.getDesc());

                FloorMapAssetVO.setupProperStatusImg((ImageView) floorAssetLinear.findViewById(R.id.iconStatus), asset.getAssetStatusParsed());

                resourcesLayout.addView(floorAssetLinear);

                ProfileImageIcon thumb = (ProfileImageIcon) floorAssetLinear.findViewById(R.id.imageView1);

                new ProfileThumbnailTask(getActivity(), asset.getId(), thumb, SocialItemType.ASSET).execute();

            } while (cursor.moveToNext());
        } else {
            resourcesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the button and sends the current check-in state, so the provider knows whether to
     * check in or out. On success it resets the timeline fragment's update state if one is
     * present, flips mIsCheckedIn, updates the button and notifies the listener. On error only the
     * button is re-enabled, and the state stays as it was.
     */
    private View.OnClickListener mCheckInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkInButton.disable();
            mDataProvider.updateCheckIn(new DataListener<SocialProfileVO>() {
                        @Override
                        public void onSuccess(SocialProfileVO profileVO) {
                            Fragment fragment = getFragmentManager() != null
                                    ? getFragmentManager().findFragmentByTag("timeline_fragment_tag") : null;
                            if (fragment instanceof RefreshableTimeline) {
                                ((RefreshableTimeline) fragment).resetLastUpdatesState();
                            }
                            mIsCheckedIn = !mIsCheckedIn;
                            checkInButton.reverseStatus(mIsCheckedIn);
                            if (mCheckInListener != null) {
                                mCheckInListener.checkInStatusChanged(mIsCheckedIn);
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            checkInButton.enable();
                        }
                    },
                    mIsCheckedIn, itemType, itemId
            );
        }
    };
}
