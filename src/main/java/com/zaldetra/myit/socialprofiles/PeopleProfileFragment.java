/*
 * Shows one person's profile: availability status, contact details taken from a JSON extra,
 * whether that person follows the signed-in user with a grid of whom they follow, and a home
 * location shown as text plus a Google map or a floor map. onCreate works out whether the profile
 * is the signed-in user's own and whether following is enabled, and onCreateView inflates the
 * layout, adds a hidden map fragment and restores any saved profile. setProfile, or that restore,
 * calls parseProfileData, which fills the status and info views and starts loaders. The base
 * class's loader callbacks (parseLocationData, parseAssetData, parseUserPreferencesData,
 * parseOtherUserFollowingList) then fill in location and following data. locationObject,
 * assetObject and homeAssetId carry state between those callbacks, so the location title depends
 * on which results have already arrived.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.LocationMapActivity;
import com.zaldetra.myit.components.ExpandableHeightGridView;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.UserPreferencesHelper;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData;
import com.zaldetra.myit.vo.socialprofile.MyITOverlayExtraData;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.util.CollectionUtils;

public class PeopleProfileFragment extends ProfileFragmentBase implements
        LocationMapFragment.MapReadyListener,
        GoogleMap.OnMapClickListener {
    /**
     * Tag for the map fragment, so that after recreation the fragment manager can return the
     * instance it already holds.
     */
    private static final String LOCATION_MAP_FRAGMENT = "location_map_fragment";
    
    //  Availability status
    private ImageView statusIcon;
    private TextView statusText;
    private Spinner availabilityStatus;
    
    //  User is following me
    private ImageView followingMeIcon;
    private TextView followingMeLabel;
    private TextView followingMeUserNameView;

    private FollowingButton followingButton;
    private TextView followingListTitle;
    private ImageButton expandArrowIcon;
    private ExpandableHeightGridView followingList;
    
    private ProfileInfoBlock infoBlock;
    private ProfileInfoBlock locationInfoBlock;
    private View locationContainer;
    private TextView locationLabel;
    /**
     * Set by setupLocationUI; setupFloormapUI and parseUserPreferencesData only build a location
     * title once this is non-null.
     */
    private LocationVO locationObject = null;
    /**
     * Set by setupFloormapUI; setupLocationUI reads it to add floor and asset names to the title
     * and to decide whether it still needs the preferences loader.
     */
    private FloorMapAssetVO assetObject = null;
    
    private LocationMapFragment mapFragment;
    
    /**
     * Built once in initUI and kept across view recreations; AvailabilityStatusChouserAdapter
     * reads it to get the icon for each status.
     */
    private AvailabilityExtraData.StatusUIRepresentationHolder statusIconHolder;
    
    /**
     * Cleared and then set in setupLocationInfo from the overlay extra. A non-empty value stops
     * setupLocationUI from showing the Google map, because the floor map for that asset takes its
     * place.
     */
    private String homeAssetId = null;

    private SocialProfileVO profile;

    /**
     * True when itemId equals the signed-in user's login, as computed in initData; it switches the
     * UI between own-profile and other-user modes.
     */
    private boolean isOwnProfile;
    private boolean isFollowingAvailable;
    private DataProvider mDataProvider;
    /**
     * Holds only the entries whose profile type is "user". It stays null until a following list
     * arrives and is passed to the full-list activity when the title or arrow is tapped.
     */
    private ArrayList<SocialProfileVO> followingUsers;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The provider and the two flags set in initData must exist before onCreateView, because
        // initUI branches on both flags and the follow button uses mDataProvider.
        mDataProvider = DataProviderFactory.create();

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_people_profile, container, false);
        initUI(rootView);
        
        // The map container is shown and a LocationMapFragment is created only when Play services
        // are available. Otherwise mapFragment stays null and the map parts of the screen stay out
        // of use.
        if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
        	View mapContainer = rootView.findViewById(R.id.google_map_fragment_container);
        	mapContainer.setVisibility(View.VISIBLE);
	        // After recreation the fragment manager already holds the map fragment under its tag.
	        // A new one is created and swapped into the container only on first creation, so the
	        // map is not added twice.
	        mapFragment = (LocationMapFragment) getFragmentManager().findFragmentByTag(LOCATION_MAP_FRAGMENT);
	        if (savedInstanceState == null) {
	        	mapFragment = new LocationMapFragment();
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.google_map_fragment_container, mapFragment, LOCATION_MAP_FRAGMENT)
                    .commit();
	        }
        }

        // The map stays hidden until a location resolves. Registering as listener makes mapIsReady
        // install the map click handler.
        if (mapFragment != null) {
        	setFragmentVisibility(mapFragment, false);
        	mapFragment.isLaunchedFromProfileScreen(true);
        	mapFragment.setMapReadyListener(this);
        }

        // The key must match the one written in onSaveInstanceState. parseProfileData dereferences
        // the profile, so a saved null profile is skipped here.
        if(savedInstanceState != null){
            SocialProfileVO preloadedProfile = (SocialProfileVO)savedInstanceState.getParcelable("profile_key");
            if (preloadedProfile != null) {
                parseProfileData(preloadedProfile);
            }
        }
        return rootView;
    }
    
    /**
     * Calls equals on itemId, so itemId must be set before onCreate runs. The "Updates" feature
     * setting gates every following request, view and button in this class.
     */
    private void initData() {
        PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
        isOwnProfile = itemId.equals(preferencesManager.getUserLogin()); // if selected user profile id equals to logged in user id

        isFollowingAvailable = FeatureSettingsHelper.isFeatureEnabled("Updates");
    }
    
    /**
     * Asks the provider for the accounts this user follows, passing the "user" type and itemId. An
     * empty result or an error shows the "not following you" star. Otherwise both the indicator
     * and the grid are filled. The request is skipped for the user's own profile or when following
     * is off.
     */
    private void requestUserFollowingList() {
        if (! isFollowingAvailable) {
            return;
        }

        if (isOwnProfile) {
            return;
        }

        mDataProvider.following(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                if (CollectionUtils.isEmpty(data)) {
                    setFollowingStatus(false);
                } else {
                    performOtherUserFollowingList(data);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                setFollowingStatus(false);
            }
        }, "user", itemId);
    }

    /**
     * Fills the views at once and then fetches the following list in the background. The views
     * must already exist, because parseProfileData writes to them. The profile must be parsed
     * first, because setFollowingStatus reads the profile's first name.
     */
    public void setProfile(SocialProfileVO profile) {
        parseProfileData(profile);
        requestUserFollowingList();
    }
    
    /**
     * Finds every view, wires the follow button and sets the initial visibility of each block
     * according to isOwnProfile and isFollowingAvailable.
     */
    public void initUI(ViewGroup rootView) {
        followingButton = (FollowingButton)rootView.findViewById(R.id.follow_button);
        if(isFollowingAvailable) {
            followingButton.initState(getLoaderManager(), itemId);
            followingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled until the provider reports completion, and then it
                    // flips its state. The current isFollowing value is sent so the provider knows
                    // which way to change the follow.
                    followingButton.disable();
                    mDataProvider.updateFollowing(new DataProvider.CompletionListener() {

                        @Override
                        public void onComplete() {
                            followingButton.toggle();
                        }
                    }, followingButton.isFollowing(), SocialItemType.PEOPLE, itemId);
                }
            });
        }
        
        // Created only when it is null, so a view recreated within the same fragment instance
        // reuses the existing holder.
        if (statusIconHolder == null) {
            statusIconHolder = new AvailabilityExtraData.StatusUIRepresentationHolder(getResources());
        }
        statusIcon = (ImageView)rootView.findViewById(R.id.status_img);
        statusText = (TextView)rootView.findViewById(R.id.status_text);
        availabilityStatus = (Spinner)rootView.findViewById(R.id.status_chouser);
        followingMeIcon = (ImageView)rootView.findViewById(R.id.user_following_me_icon);
        followingMeLabel = (TextView)rootView.findViewById(R.id.user_following_me_text);
        followingMeUserNameView = (TextView)rootView.findViewById(R.id.user_following_me_name);
        infoBlock = (ProfileInfoBlock)rootView.findViewById(R.id.profile_info_block);
        infoBlock.setPhoneCallback(mPhoneCallback);
        LinearLayout followingListBlock = (LinearLayout)rootView.findViewById(R.id.following_list_container);
        locationContainer = rootView.findViewById(R.id.location_container);
        locationLabel = (TextView)rootView.findViewById(R.id.location_label);
        locationInfoBlock = (ProfileInfoBlock)rootView.findViewById(R.id.people_location_info);
        // Every location part starts hidden and is shown later by the loader and geocoding
        // callbacks once data exists.
        locationContainer.setVisibility(View.GONE);
        locationLabel.setVisibility(View.GONE);
        locationInfoBlock.setShouldShowInfoTitle(false);
        locationInfoBlock.setPhoneCallback(mPhoneCallback);
        locationInfoBlock.setVisibility(View.GONE);
        
        // On the user's own profile the follow button, the "follows you" block and the following
        // grid are hidden. A status chooser adapter is attached, and the edit listener, if one is
        // registered, is told editing is allowed.
        if (isOwnProfile) {
            setFollowingMeBlockVisibility(View.GONE);
            setFollowingButtonVisibility(View.GONE);
            availabilityStatus.setVisibility(View.VISIBLE);
            
            // The adapter pairs statuses[i] with texts[i]. The string array must therefore list
            // its texts in the enum's order and hold at least as many entries as there are
            // statuses.
            AvailabilityExtraData.AvailabilityStatus[] statuses = AvailabilityExtraData.AvailabilityStatus.values();
            String[] texts = getResources().getStringArray(R.array.user_availability_status);
            AvailabilityStatusChouserAdapter adapter = 
                    new AvailabilityStatusChouserAdapter(getActivity(), statuses, texts);
            availabilityStatus.setAdapter(adapter);
            
            availabilityStatus.setOnItemSelectedListener(new AvailabilityStatusChouserListener());
            
            followingListBlock.setVisibility(View.GONE);
            
            if (allowEditListener != null)
            	allowEditListener.allowEdit(true);
        } else {
            if(isFollowingAvailable) {
                setFollowingButtonVisibility(View.VISIBLE);
                setFollowingMeBlockVisibility(View.VISIBLE);
                followingListBlock.setVisibility(View.VISIBLE);
                initFollowingUI(rootView);
            } else {
                setFollowingButtonVisibility(View.GONE);
                setFollowingMeBlockVisibility(View.GONE);
                followingListBlock.setVisibility(View.GONE);
            }
            availabilityStatus.setVisibility(View.GONE);
        }

        // The availability status chooser is always hidden
        availabilityStatus.setVisibility(View.GONE);
    }

    /**
     * The icon, label and name of the "follows you" block always change visibility together.
     */
    private void setFollowingMeBlockVisibility(int visibility) {
        followingMeIcon.setVisibility(visibility);
        followingMeLabel.setVisibility(visibility);
        followingMeUserNameView.setVisibility(visibility);
    }

    /**
     * Whatever visibility is requested, the button stays GONE while the following feature is off.
     */
    protected void setFollowingButtonVisibility(int visibility) {
        if (isFollowingAvailable) {
            followingButton.setVisibility(visibility);
        } else {
            followingButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called once the Google map has loaded. Installing this fragment as the click listener lets
     * onMapClick open the full map screen.
     */
    @Override
    public void mapIsReady(GoogleMap map) {
		mapFragment.isLaunchedFromProfileScreen(true);
		map.setOnMapClickListener(this);
	}
    
    @Override
	public void onMapClick(LatLng latLng) {
		if (UserPreferencesHelper.userHasHomeLocationFloormapAsset(getActivity())) {
			Intent intent = new Intent(getActivity(), LocationMapActivity.class);
			startActivity(intent);
		}
	}
    
    /**
     * The title and arrow stay hidden until setFollowingTitle sees a count above zero. Both share
     * one click listener that opens the full list.
     */
    private void initFollowingUI(ViewGroup v) {
        followingListTitle = (TextView)v.findViewById(R.id.following_list_title);
        expandArrowIcon = (ImageButton)v.findViewById(R.id.expand_arrow);
        followingListTitle.setVisibility(View.GONE);
        expandArrowIcon.setVisibility(View.GONE);
        followingList = (ExpandableHeightGridView)v.findViewById(R.id.user_following_list);
        followingList.setExpanded(true);
        
        View.OnClickListener expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailList();
            }

            // Formats the title with the number of filtered users, so three users put 3 into the
            // title string. It then passes the same list to the profile list activity.
            private void showDetailList() {
                Context ctx = getActivity();
                String title = String.format(
                        ctx.getResources().getString(R.string.people_profile_detail_following_list_title), 
                        followingUsers.size()
                        );

                LaunchHelper.startUserProfileListActivity(ctx, title, followingUsers);
            }
        };
        expandArrowIcon.setOnClickListener(expandClickListener);
        followingListTitle.setOnClickListener(expandClickListener);
    }

    @Override
    protected void parseOtherUserFollowingList(Cursor c) {
        if (!isFollowingAvailable) {
            return;
        }

        // Moves to the first item in the cursor
        boolean cursorNotEmpty = c.moveToFirst();
        if (cursorNotEmpty)
        { 
        	//TODO: migrate on base parse models
            ArrayList<SocialProfileVO> data = new ArrayList<SocialProfileVO>();  
            // A do-while is used because moveToFirst has already placed the cursor on row 0.
            // Calling moveToNext before the first read would skip that row.
            do { 
            	SocialProfileVO vo = new SocialProfileVO(c);
            	data.add(vo);
            } while(c.moveToNext());
        
            performOtherUserFollowingList(data);
        } else {
        	setFollowingStatus(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("profile_key", profile);
    }

    /**
     * Sets the "follows you" indicator first and then rebuilds the grid. Both read the same
     * unfiltered list.
     */
    private void performOtherUserFollowingList(List<SocialProfileVO> data) {
        setupUserFollowMeStatus(data);
        updateFollowingList(data);
    }
    
    /**
     * The list holds the accounts the viewed user follows. If any entry's element id equals the
     * signed-in login, the viewed user follows you and the star is turned on. The search stops at
     * the first match, and getUserLogin must not return null.
     */
    private void setupUserFollowMeStatus(List<SocialProfileVO> data) {
    	boolean isFollowing = false;
        String userLogin = MyitApplication.getPreferencesManager().getUserLogin();
        for(SocialProfileVO model : data) {
            String elementId = model.getElementId();
            if(userLogin.equals(elementId)) {
            	isFollowing = true;
                break;
            }
        }
        setFollowingStatus(isFollowing);
    }

    /**
     * Both star drawables are loaded on every call, and only one is applied. The first name shown
     * comes from the current profile, so this must not run before parseProfileData.
     */
    private void setFollowingStatus(boolean isFollowing) {
        Resources res = getResources();
        Drawable userFollowingStarOn = res.getDrawable(R.drawable.favstar_on);
        Drawable userFollowingStarOff = res.getDrawable(R.drawable.favstar_off);
        String userFirstName = profile.getFirstName();
        String text;
        if (isFollowing) {
            followingMeIcon.setImageDrawable(userFollowingStarOn);
            text = res.getString(R.string.people_profile_detail_user_is_following_you);
        }
        else {
            followingMeIcon.setImageDrawable(userFollowingStarOff);
            text = res.getString(R.string.people_profile_detail_user_not_following_you);
        }
        followingMeUserNameView.setText(userFirstName);
        followingMeLabel.setText(text);
    }
    
    /**
     * Entries of any other profile type are dropped before counting. The title count and the grid
     * therefore show only people, and getProfileType must be non-null for each entry.
     */
    private void updateFollowingList(List<SocialProfileVO> data) {
    	// filter users only
    	followingUsers = new ArrayList<SocialProfileVO>(data.size());
    	for (SocialProfileVO user : data) {
    		if (user.getProfileType().equals("user"))
    			followingUsers.add(user);
    	}
    	
        setFollowingTitle(followingUsers.size());
        FollowingListAdapter adapter = new FollowingListAdapter(getActivity(), R.layout.user_icon_item, followingUsers);
        followingList.setAdapter(adapter);
    }
    
    /**
     * With a count of 0 the title and arrow are both hidden. With a count above 0 the formatted
     * title and the arrow are shown, for example 5 entries give a title filled with 5.
     */
    private void setFollowingTitle(int count) {
        followingListTitle.setVisibility(View.VISIBLE);
        String str = String.format(getResources().getString(R.string.people_profile_detail_following_list_title), count);
        followingListTitle.setText(str);
        if (count > 0) expandArrowIcon.setVisibility(View.VISIBLE);
        else {
            followingListTitle.setVisibility(View.GONE);
            expandArrowIcon.setVisibility(View.GONE);
        }
    }

    /**
     * parseExtraData must run on the profile before any getExtraData lookup by key. Other users'
     * profiles also start the follower list loader when following is on, and its result arrives in
     * parseOtherUserFollowingList.
     */
    protected void parseProfileData(SocialProfileVO profile) {
    	this.profile = profile;
        this.profile.parseExtraData();

        // The "availabilityOverlay" key is cast to AvailabilityExtraData. A missing entry yields
        // null, which parseAvailabilityExtraData ignores.
        AvailabilityExtraData availabilityExtra = (AvailabilityExtraData) this.profile.getExtraData("availabilityOverlay");
    	parseAvailabilityExtraData(availabilityExtra);
    	parseExtraData(this.profile);
    	setupLocationInfo(this.profile);
        if (!isOwnProfile && isFollowingAvailable) {
            initLoaders(new int[]{R.id.profile_fragment_base__follower_list_for_user_loader});
        }
    }
    
    /**
     * Called from parseAssetData. It hides the Google map and attaches a FloormapFragment with the
     * floor map id, the selected asset and a profile flag. If the location has already loaded, it
     * rebuilds the title. If not, setupLocationUI adds the floor and asset names later from
     * assetObject.
     */
    private void setupFloormapUI(FloorMapAssetVO assetData) {
    	assetObject = assetData;
    	String floormapId = assetObject.getFloorMapId();
    	final String assetId = assetObject.getId();
    	
	    locationLabel.setVisibility(View.VISIBLE);
	    setFragmentVisibility(mapFragment, false);
	    
	    locationContainer.setVisibility(View.VISIBLE);
	    Bundle args = new Bundle();
    	args.putString("floormapId", floormapId);
    	args.putString("selectedAssetId", assetId);
    	args.putBoolean("profileMap", true);
	    attachFragment(new FloormapFragment(), R.id.floormap_fragment_container, args);
	    
	    if (locationObject != null) {
	    	locationInfoBlock.setVisibility(View.VISIBLE);
	    	String locationTitle = locationObject.getName();
	    	String siteName = locationObject.getSiteName();
	    	if (siteName != null && siteName.length() > 0) {
	    		// The title is built up piece by piece. For example, name "HQ", site "Main", floor
	    		// row "Floor 2" and asset "Desk 14" give "HQ, Main, Floor 2, Desk 14". An empty
	    		// site or a missing floor row leaves that part out.
	    		locationTitle += ", " + siteName;
	    	}
	    	String locationAddress = locationObject.getAddress();
    		if (floormapId != null && floormapId.length() > 0) {
    			//TODO: replace data query with model.
    			ContentResolver contentResolver = getActivity().getContentResolver();
    			String[] projection = {"NAME"};
    			// Looks up the floor's display name by its id in the floor map table. Only the
    			// first row is used, and the cursor is closed afterwards.
    			Cursor c = contentResolver.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, projection, "ID = ?", new String[]{floormapId}, null);
    			if (c.moveToFirst()) {
		        	String floor = c.getString(c.getColumnIndexOrThrow("NAME"));
		        	locationTitle += ", " + floor;
    			}
    			c.close();
    		}
    		locationTitle += ", " + assetObject.getName();
	    	LinkedList <ProfileInfoBlock.ItemInfo> labels = new LinkedList<ProfileInfoBlock.ItemInfo>();
			// The address is shown with the title. The navigate action is offered only when Play
			// services are present, and the navigate choice is made the same way in each place
			// this list is built.
			labels.add(new ProfileInfoBlock.ItemInfo(locationAddress, locationTitle, true,
					GooglePlayServicesHelper.checkPlayServices(getActivity()) ? ActionType.NAVIGATE_TO : ActionType.NO_ACTION));
			locationInfoBlock.setInfoDataAndShow(labels);
	    }
    }

    private void parseAvailabilityExtraData(AvailabilityExtraData availabilityExtra) {
        // A missing availability extra leaves the status icon and text as they are in the layout.
        if(availabilityExtra == null) {
            return;
        }

        availabilityExtra.applyStatusIconToImageView(statusIcon);
        availabilityExtra.applyStatusTextToTextView(statusText, false);
        // UNKNOWN gets its own text resource in place of the text that applyStatusTextToTextView
        // set.
        if (availabilityExtra.getStatus() == AvailabilityExtraData.AvailabilityStatus.UNKNOWN)
        	statusText.setText(R.string.people_profile_detail_user_unknown_status);
    }

    /**
     * Starts the location loader for this id. Its result comes back through parseLocationData.
     */
    private void initLocationData(String locationId) {
    	initLoader(R.id.profile_fragment_base__location_loader, locationId);
    }

    @Override
	protected void parseUserPreferencesData(Cursor c) {
		// Moves to the first item in the cursor, if cursor is not empty
        boolean cursorNotEmpty = c.moveToFirst();
        if (cursorNotEmpty) {
        	// getting additional data stored in the cursor
        	if (locationObject != null && locationInfoBlock.getVisibility() == View.VISIBLE) { // getting a new default floor for the home location of the user
        		String defaultFloor = c.getString(c.getColumnIndexOrThrow("DEFAULTFLOOR"));
	        	// An empty or missing default floor leaves the title that setupLocationUI already
	        	// showed.
	        	if (defaultFloor != null && defaultFloor.length() > 0) {
	        		String locationTitle = locationObject.getName();
	        		String siteName = locationObject.getSiteName();
	        		if (siteName != null && siteName.length() > 0) {
	        			locationTitle += ", " + siteName;
	        		}
	        		String locationAddress = locationObject.getAddress();
	        		ContentResolver contentResolver = getActivity().getContentResolver();
	    			String[] projection = {"NAME"};
	    			Cursor cc = contentResolver.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, projection, "ID = ?", new String[]{defaultFloor}, null);
		    		if (cc.moveToFirst()) {
			        	String floor = cc.getString(cc.getColumnIndexOrThrow("NAME"));	//TODO: replace data query with model.
			        	locationTitle += ", " + floor;
		    		}
		    		cc.close();
		    		LinkedList <ProfileInfoBlock.ItemInfo> labels = new LinkedList<ProfileInfoBlock.ItemInfo>();
		    		labels.add(new ProfileInfoBlock.ItemInfo(locationAddress, locationTitle, true,
		    				GooglePlayServicesHelper.checkPlayServices(getActivity()) ? ActionType.NAVIGATE_TO : ActionType.NO_ACTION));
		    		locationInfoBlock.setInfoDataAndShow(labels);
	        	}
        	} else {
	        	String locationId = c.getString(c.getColumnIndexOrThrow("HOMELOCATIONID"));
	        	// A null home location id means the user entered a custom address instead of
	        	// choosing a known location.
	        	if (locationId != null) {
	        		initLocationData(locationId);
	        	}
	        	else {	//custom address selected as user location, trying to get its location on the map
	        		setupLocationUIForCustomLocation(c);
	        	}
        	}
        }
	}
    
    /**
     * Reads the five address columns and joins them with the same helper used for overlay data.
     * The address is shown only when the street column is non-null and not the literal text
     * "null".
     */
    private void setupLocationUIForCustomLocation(Cursor c){
    	String city = c.getString(c.getColumnIndexOrThrow("CITY"));
    	String streetAddress = c.getString(c.getColumnIndexOrThrow("ADDRESS"));        			
        String zip = c.getString(c.getColumnIndexOrThrow("ZIP"));
        String state = c.getString(c.getColumnIndexOrThrow("STATE"));
        String country = c.getString(c.getColumnIndexOrThrow("COUNTRY"));
        String homeAddress = MyITOverlayExtraData.getFullCustomLocAddress(city, streetAddress, zip, state, country);
        if (streetAddress != null && !streetAddress.equalsIgnoreCase("null")) // No need to show the home address if not available
        	setupLocationUIForCustomLocation(homeAddress);
    }
    
    /**
     * The raw extra string is expected to hold the profileData JSON. A null string leaves the info
     * block unchanged.
     */
    private void parseExtraData(SocialProfileVO profile) {
    	String profileData = profile.getExtraData();
    	if (profileData != null) {
	    	LinkedList<Pair<Pair<String, String>, String>> labelsValuesList = parseLabelsAndValues(profileData);
	    	infoBlock.setInfoDataPairsAndShow(labelsValuesList);
    	}
    }

    @Override
    protected void parseLocationData(Cursor c) {
        // Moves to the first item in the cursor, if the cursor is not empty
        boolean cursorNotEmpty = c.moveToFirst();

        if (cursorNotEmpty) { 
        	LocationVO data = new LocationVO(c);
	    	setupLocationUI(data);
        }
        else {
        	locationInfoBlock.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void parseAssetData(Cursor c) {
    	// Moves to the first item in the cursor
    	boolean cursorNotEmpty = c.moveToFirst();
    	if (cursorNotEmpty) {
    		FloorMapAssetVO assetData = new FloorMapAssetVO(c);
    		setupFloormapUI(assetData);
    	}
    }
    
    /**
     * The location source is chosen in this order: the profile's location id, then the overlay's
     * home location, then, for the user's own profile only, the preferences loader. The asset
     * loader runs on its own whenever there is a home asset id. Other users' custom home addresses
     * are geocoded directly.
     */
    private void setupLocationInfo(SocialProfileVO profile) {
    	String locationId = profile.getLocationId();
		if (locationId != null) {
			initLocationData(locationId);
		} else {
			String locationData = null;
			MyITOverlayExtraData extra = (MyITOverlayExtraData) profile.getExtraData("myITOverlay");
			homeAssetId = null;
			if (extra != null) {
				locationData = extra.getHomeLocation();
				homeAssetId = extra.getHomeAssetId();
			}
			// JSON-derived values may hold the literal text "null", and such a value is treated
			// the same as a missing one.
			if (homeAssetId != null && homeAssetId.equals("null")) {
				homeAssetId = null;
			}
			if (locationData != null && locationData.equals("null")) {
				locationData = null;
			}
			if (locationData != null) {
				initLocationData(locationData);
			}
			else if (isOwnProfile) { // loading home location for own profile
				initLoaders(new int[]{R.id.profile_fragment_base__user_preferences_loader});
			}
			if (homeAssetId != null) {
				initLoader(R.id.profile_fragment_base__floormap_assets_loader, homeAssetId);
			}
			
			// Only for other users, and only when the overlay has a real home address. The user's
			// own custom address arrives through the preferences loader instead.
			if(!isOwnProfile && extra != null && extra.getHomeAddress() != null && !extra.getHomeAddress().equalsIgnoreCase("null")){
				setupLocationUIForCustomLocation(extra);
			}
		}
    }
    
    /**
     * Builds the full address from the overlay's own fields and then follows the shared string
     * path.
     */
    private void setupLocationUIForCustomLocation(MyITOverlayExtraData extra){
    	String homeAddress = extra.getFullCustomLocAddress();
    	setupLocationUIForCustomLocation(homeAddress);
    }
    
    
    /**
     * With Play services, the address is geocoded to its first match. The map is shown and zoomed
     * to that point, and the text row is shown as well. No match hides the info block, and an
     * IOException returns with nothing shown. Without Play services, no geocoding happens and the
     * address is shown as plain text with no action.
     */
    private void setupLocationUIForCustomLocation(String homeAddress){
    	// Trying to get the lat lng info first
    	boolean isGooglePlayServicesPresent = GooglePlayServicesHelper.checkPlayServices(getActivity());
    	if (isGooglePlayServicesPresent) {
	    	Geocoder gcd = new Geocoder(getActivity());
			List<Address> addresses;
			try {
				addresses = gcd.getFromLocationName(homeAddress, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0); // use the first match
					Location location = new Location("");
					location.setLatitude(address.getLatitude());
					location.setLongitude(address.getLongitude());
					
					 // show the map container for this location
					locationContainer.setVisibility(View.VISIBLE);
					
					setFragmentVisibility(mapFragment, true);
					mapFragment.zoomToLocation(location); // setting Location in the map
				} else { // no address found
					locationInfoBlock.setVisibility(View.GONE);
					return; // If no address found, return here
				}
			} catch (IOException e) {
				return; // If we can't find the Lat and Lng of the address to pinpoint in the map, we return here
			}
    	}
		// setting textview as address name
		locationLabel.setVisibility(View.VISIBLE);
		LinkedList <ProfileInfoBlock.ItemInfo> labels = new LinkedList<ProfileInfoBlock.ItemInfo>();
		labels.add(new ProfileInfoBlock.ItemInfo(homeAddress, "", true,
				isGooglePlayServicesPresent ? ActionType.NAVIGATE_TO : ActionType.NO_ACTION));
		locationInfoBlock.setVisibility(View.VISIBLE);
		locationInfoBlock.setInfoDataAndShow(labels);
    }
    
    /**
     * Records the location and shows its label. With Play services the container is shown and the
     * map is zoomed to the location, but the Google map itself is made visible only when no home
     * asset is expected. The title adds floor and asset names when the asset has already loaded.
     */
    private void setupLocationUI(LocationVO data) {
    	locationObject = data;
    	locationLabel.setVisibility(View.VISIBLE);
    	if (GooglePlayServicesHelper.checkPlayServices(getActivity())) {
	    	locationContainer.setVisibility(View.VISIBLE);
	    	if (homeAssetId == null || homeAssetId.length() <= 0) {
	    		setFragmentVisibility(mapFragment, true);
	    	}
	    	mapFragment.zoomToLocation(locationObject);
    	}
    	String locationTitle = locationObject.getName();
    	String siteName = locationObject.getSiteName();
    	if (siteName != null && siteName.length() > 0) {
    		locationTitle += ", " + siteName;
    	}
    	String locationAddress = locationObject.getAddress();
		if (assetObject != null) {
			String floormapId = assetObject.getFloorMapId();
	    	if (floormapId != null && floormapId.length() > 0) {
				//TODO: replace data query with model.
				ContentResolver contentResolver = getActivity().getContentResolver();
				String[] projection = {"NAME"};
				Cursor c = contentResolver.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, projection, "ID = ?", new String[]{floormapId}, null);
				if (c.moveToFirst()) {
		        	String floor = c.getString(c.getColumnIndexOrThrow("NAME"));	
		        	locationTitle += ", " + floor;
				}
				c.close();
			}
			locationTitle += ", " + assetObject.getName();
		}
    	locationInfoBlock.setVisibility(View.VISIBLE);
    	LinkedList <ProfileInfoBlock.ItemInfo> labels = new LinkedList<ProfileInfoBlock.ItemInfo>();
		labels.add(new ProfileInfoBlock.ItemInfo(locationAddress, locationTitle, true,
				GooglePlayServicesHelper.checkPlayServices(getActivity()) ? ActionType.NAVIGATE_TO : ActionType.NO_ACTION));
		locationInfoBlock.setInfoDataAndShow(labels);
		
		// Without an asset, the preferences loader is started so that parseUserPreferencesData can
		// add the user's default floor to this title.
		if (assetObject == null) { // loading user preferences
			initLoaders(new int[]{R.id.profile_fragment_base__user_preferences_loader});
		}
    }
    
    /**
     * Expects an object whose "profileData" array holds entries with "type", "subtype" and
     * "value". Each label is a pair of type and display subtype. Any JSONException, including a
     * missing key, returns the list as it stood, which is still empty because the groups are only
     * joined after the loop ends.
     */
    private LinkedList<Pair<Pair<String, String>, String>> parseLabelsAndValues(String profileData) {
    	LinkedList <Pair<Pair<String, String>, String>> labelsValuesList = new LinkedList<Pair<Pair<String, String>, String>>();
    	LinkedList <Pair<Pair<String, String>, String>> labelsValuesListStandard = new LinkedList<Pair<Pair<String, String>, String>>();
    	LinkedList <Pair<Pair<String, String>, String>> labelsValuesListemail = new LinkedList<Pair<Pair<String, String>, String>>();
    	LinkedList <Pair<Pair<String, String>, String>> labelsValuesListphone = new LinkedList<Pair<Pair<String, String>, String>>();
    	try {
    		JSONObject profileDataNode = (JSONObject) new JSONTokener(profileData).nextValue();
    		JSONArray profileDataArray = profileDataNode.getJSONArray("profileData");
    		for (int i = 0, size = profileDataArray.length(); i < size; i++) {
    			JSONObject entry = profileDataArray.getJSONObject(i);
    			String type = entry.getString("type");
    			String subtype = entry.getString("subtype");
    			Pair<String, String> label = null;
    			// Email and phone subtypes are turned into localized display strings. Other types
    			// keep their raw subtype.
    			if ("email".equals(type)) {
    				String uiSubtype = ProfileDataExtraData.getUIStringForEmailType(
    								getActivity(),
    								ProfileDataExtraData.parseEmailSubtype(subtype));
    				label = new Pair<String, String>(type, uiSubtype);
    			} else if ("phone".equals(type)) {
    				String uiSubtype = ProfileDataExtraData.getUIStringForPhoneType(
							getActivity(),
							ProfileDataExtraData.parsePhoneSubtype(subtype));
    				label = new Pair<String, String>(type, uiSubtype);
    			} else {
    				label = new Pair<String, String>(type, subtype);
    			}
    			String value = entry.getString("value");
    			// Standard "jobtitle" is given a localized label. Entries whose type is not
    			// standard, email or phone are dropped.
    			if ("standard".equals(type)) {
    				if ("jobtitle".equals(label.second)) {
    					String jobTitle = getString(R.string.people_profile_detail_subtype_jobtitle_title); 
    					label = new Pair<String, String>(label.first, jobTitle);
    				}
    				labelsValuesListStandard.add(new Pair<Pair<String, String>, String>(label, value));
    			} else if ("email".equals(type)) {
    				labelsValuesListemail.add(new Pair<Pair<String, String>, String>(label, value));
    			} else if ("phone".equals(type)) {
    				labelsValuesListphone.add(new Pair<Pair<String, String>, String>(label, value));
    			}
    		}
    		// Joins the groups so all standard entries come first, then email, then phone, each in
    		// the order the JSON listed them. For example, phone, jobtitle, email become jobtitle,
    		// email, phone.
    		for (Pair<Pair<String, String>, String> labelsValuesEntry : labelsValuesListStandard) {
    			labelsValuesList.add(labelsValuesEntry);
    		}
    		for (Pair<Pair<String, String>, String> labelsValuesEntry : labelsValuesListemail) {
    			labelsValuesList.add(labelsValuesEntry);
    		}
    		for (Pair<Pair<String, String>, String> labelsValuesEntry : labelsValuesListphone) {
    			labelsValuesList.add(labelsValuesEntry);
    		}
    	} catch (JSONException e) {
    	}
    	return labelsValuesList;
    }
    
    /**
     * Fills the following grid with one thumbnail per user. The ViewHolder stored in each view's
     * tag saves the findViewById call when a view is recycled.
     */
    public class FollowingListAdapter extends ArrayAdapter<SocialProfileVO> { 
    	private final LayoutInflater inflater;
    	
    	private class ViewHolder { 
           ProfileImageIcon profileImage;  
        }

        public FollowingListAdapter(Context context, int resource, ArrayList<SocialProfileVO> objects) { 
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
	        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) { 
    	      ViewHolder holder; 
    	      if (convertView == null) { 
	            convertView = inflater.inflate(R.layout.profile_small_photo_item, null);
	              
	            holder = new ViewHolder(); 
	            convertView.setTag(holder); 
	            holder.profileImage = (ProfileImageIcon)convertView.findViewById(R.id.profile_image_small); 
           } 
           else { 
              holder = (ViewHolder)convertView.getTag(); 
           } 
           SocialProfileVO p = getItem(position);
           if(p != null){
        	   // The icon is given the Base64 thumbnail data together with the parsed profile
        	   // type.
        	   holder.profileImage.setImageDataBase64(p.getThumbnail(), p.getProfileTypeParsed());

           }
           return convertView; 
        } 
	}
	
	/**
	 * Reads the status texts once, when the listener is created. A selection only shows a toast
	 * with the chosen text, and no status is saved or sent.
	 */
	private class AvailabilityStatusChouserListener implements AdapterView.OnItemSelectedListener {
		
		private String[] values = getResources().getStringArray(R.array.user_availability_status);
		
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	String s = values[position];
			Toast.makeText(getActivity(), s + " was selected", Toast.LENGTH_SHORT).show();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        	
        }
	}
	
	/**
	 * Lists the selectable availability statuses with their icons and texts. UNKNOWN and
	 * EXCHANGE_NOT_CONFIGURED are removed while the texts stay aligned by index.
	 */
	public class AvailabilityStatusChouserAdapter extends BaseAdapter {

		private final AvailabilityExtraData.AvailabilityStatus[] statuses;
		private final String[] statusTextArr;
		private final LayoutInflater inflater;
		
		public AvailabilityStatusChouserAdapter(Context context,
				AvailabilityExtraData.AvailabilityStatus[] statuses, String[] statusText) {
			
			// The first pass counts the excluded statuses so both arrays can be sized exactly.
			int statusesLength = statuses.length;
			int unknownCount = 0;
			for (int i = 0; i < statusesLength; i++) {
				if ((statuses[i] == AvailabilityExtraData.AvailabilityStatus.UNKNOWN) ||
					(statuses[i] == AvailabilityExtraData.AvailabilityStatus.EXCHANGE_NOT_CONFIGURED))
					unknownCount++;
			}
			
			if (unknownCount > 0) {
				// For example, 6 statuses with 2 excluded give size 4. The index advances only for
				// kept entries, so each kept status stays paired with its original text.
				int size = statusesLength - unknownCount;
				this.statuses = new AvailabilityExtraData.AvailabilityStatus[size];
				int index = 0;
				this.statusTextArr = new String[size];
				for (int i = 0; i < statusesLength; i++) {
					if ((statuses[i] != AvailabilityExtraData.AvailabilityStatus.UNKNOWN) &&
						(statuses[i] != AvailabilityExtraData.AvailabilityStatus.EXCHANGE_NOT_CONFIGURED)) {
						this.statuses[index] = statuses[i];
						this.statusTextArr[index++] = statusText[i];
					}
				}
			} else {
				// When nothing is excluded, the arrays passed in are used as they are.
				this.statuses = statuses;
				this.statusTextArr = statusText;
			}
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return statuses.length;
		}

		@Override
		public Object getItem(int position) {
			return statuses[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
                v = inflater.inflate(R.layout.user_availability_status_item, null);
			}
			
			ImageView statusIcon = (ImageView) v.findViewById(R.id.status_img);
			TextView statusText = (TextView) v.findViewById(R.id.status_text);

			AvailabilityExtraData.AvailabilityStatus status = statuses[position];
			statusIcon.setImageDrawable(statusIconHolder.getIconForStatus(status));
			
			String statusTextStr = statusTextArr[position];
			statusText.setText(statusTextStr);
			return v;
		}
	}
}
