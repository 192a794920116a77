/*
 * Builds the navigation drawer menu from a string array resource, keeps only the entries whose
 * features are enabled, and picks the page to open first. onCreate builds or restores the menu and
 * the launch item, onCreateView binds the menu to a ListView, and onActivityCreated reports the
 * launch page to the host activity through Callbacks. The host must implement Callbacks and, for
 * the impersonation callbacks, be a MainActivity. The fragment also loads the signed-in user's
 * profile through a loader. Through a SpiceManager started in onActivityCreated and stopped in
 * onDetach, it fetches the impersonated user's thumbnail for the impersonation presenter.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.adapters.MenuArrayAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.menu.ImpersonationModePresenter;
import com.zaldetra.myit.menu.impersonation.ImpersonationDataModel;
import com.zaldetra.myit.menu.impersonation.ImpersonationPresenter;
import com.zaldetra.myit.menu.request.GetUserProfile;
import com.zaldetra.myit.menu.response.UserResponse;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.util.BitmapUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.vo.MenuObject;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, ImpersonationPresenter.CallBack {

	private static final String TAG = MenuFragment.class.getSimpleName();

	/**
	 * Each menu id equals the index of its label in R.array.menu_array, because the switch in
	 * onCreate is keyed on the loop index and assigns the matching constant; reordering the array
	 * without changing these values mislabels items.
	 */
	public static final int UPDATES = 0;
	public static final int MY_ACTIVITY = 1;
	/**
	 * Shares the value 2 with POSTS; in this class it is compared only as the request code in
	 * onActivityResult, not as a menu id.
	 */
	public static final int OBO_SEARCH_SELECTION = 2;
	public static final int POSTS = 2;
	public static final int REQUESTS = 3;
	public static final int APPOINTMENTS = 4;
	public static final int RESERVATIONS = 5;
	public static final int APPROVALS = 6;
	public static final int UNIFIED_CATALOG = 7;
	public static final int MY_STUFF = 8;
	public static final int LOCATION = 9;
	public static final int SUPPORT = 10;
	public static final int SETTINGS = 11;
	public static final int LIVE_HELP = 12;
	/**
	 * Array entries at indices above 13 reach the default branch in onCreate and are never added
	 * to the menu.
	 */
	public static final int LOGOUT = 13;

	/**
	 * Bundle keys under which onSaveInstanceState stores the menu state and onCreate reads it
	 * back.
	 */
	private static final String BUNDLE_MENU_ARRAY = "menu_array";
	private static final String BUNDLE_LIST_MY_ACTIVITY = "list_menu_my_activity";
	private static final String BUNDLE_LAUNCH_MENU_ITEM = "launch_menu_item";
	private static final String BUNDLE_CURRENT_MENU_ITEM = "current_menu_item";

	private ListView lstMenu;

	/**
	 * Static, so one loader id is taken from the generator when the class loads and is shared by
	 * every instance; onCreateLoader and onLoadFinished compare against it.
	 */
	private static final int profileLoader = LoaderIdGenerator
			.getSingleton().getNextLoaderId();

	private MenuArrayAdapter mMenuArrayAdapter;
	/**
	 * Visible drawer entries in display order; the adapter created in onCreateView is given this
	 * same list, so clicked positions index straight into it.
	 */
	private List<MenuObject> menuArray;
	/**
	 * Sub-items of My Activity whose features are enabled; when it holds exactly one, that item is
	 * folded into the My Activity entry.
	 */
	private List<MenuObject> mMyActivitySubItemsList;
	/**
	 * Item chosen to open first; mCurrentMenuItem tracks the item currently shown and is what gets
	 * reopened after a restore.
	 */
	private MenuObject mLaunchMenuItem = null;
    private MenuObject mCurrentMenuItem = null;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onMenuObjectSelected(MenuObject menuObject, String userId);

		/**
		 * Called from launchMenuItem with the menu id of the page to show first.
		 */
		public void onSetInitialLaunchPage(int launchFeature);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zaldetra.myit.fragments.MenuFragment.Callbacks#onMenuObjectSelected
		 * (com.zaldetra.myit.vo.MenuObject, java.lang.String)
		 */
		@Override
		public void onMenuObjectSelected(MenuObject menuObject, String userId) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zaldetra.myit.fragments.MenuFragment.Callbacks#onSetInitialLaunchPage
		 * (int)
		 */
		@Override
		public void onSetInitialLaunchPage(int launchFeature) {
		}
	};
	/**
	 * Starts as the no-op implementation, is replaced in onAttach and reset in onDetach, so
	 * callbacks made while detached do nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private ImpersonationModePresenter mImpersonationModePresenter;

	private SpiceManager mSpiceManager;
	
	/**
	 * Element id of the loaded profile; null until onLoadFinished reads a row, and passed as it is
	 * to onMenuObjectSelected.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create SpiceManager
		mSpiceManager = new SpiceManager(MyitSpiceService.class);

		// On restore the lists come back from the bundle already filtered, so feature flags are
		// not evaluated again.
		if (savedInstanceState != null) {
			menuArray = savedInstanceState
					.getParcelableArrayList(BUNDLE_MENU_ARRAY);
			mMyActivitySubItemsList = savedInstanceState
					.getParcelableArrayList(BUNDLE_LIST_MY_ACTIVITY);
			mLaunchMenuItem = savedInstanceState
					.getParcelable(BUNDLE_LAUNCH_MENU_ITEM);
            mCurrentMenuItem = savedInstanceState.getParcelable(BUNDLE_CURRENT_MENU_ITEM);
		} else {
			// Feature name configured as the launch page; it is honoured below only when the
			// matching feature is enabled.
			String featureId = FeatureSettingsHelper.getInitialLaunchFeature();

			String[] menuStrings = getResources().getStringArray(
					R.array.menu_array);

			menuArray = new ArrayList<MenuObject>(menuStrings.length);
			mMyActivitySubItemsList = new ArrayList<MenuObject>();
			mLaunchMenuItem = null;

			MenuObject menuItemUpdates = null;
			MenuObject menuItemUnifiedCatalog = null;
			MenuObject menuItemMyStuff = null;
			MenuObject menuItemLocation = null;
			MenuObject menuItemSupport = null;

			// Each label's index selects its branch, and an item is added only when addToMenuArray
			// is set, so a disabled feature leaves no entry. Example: with "Approvals" disabled,
			// index 6 creates a MenuObject that is dropped, and APPROVALS is also absent from the
			// sub-item list.
			for (int nIndex = 0; nIndex < menuStrings.length; nIndex++) {
				MenuObject menuObject = new MenuObject();
				menuObject.name = menuStrings[nIndex];
				menuObject.menuId = 0;
				boolean addToMenuArray = false;
				switch (nIndex) {
				case LOGOUT:
					menuObject.menuId = LOGOUT;
					addToMenuArray = true;
					break;
				// My Activity sub-items go both into the sub-item list and into the main menu,
				// each with its drawable icon.
				case POSTS:
					menuObject.menuId = POSTS;
					menuObject.iconId = R.drawable.menu_posts;
					if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
						mMyActivitySubItemsList.add(new MenuObject(POSTS, R.drawable.menu_posts));
						addToMenuArray = true;
					}
					break;
				case REQUESTS:
					menuObject.menuId = REQUESTS;
					menuObject.iconId = R.drawable.menu_requests;
					if (FeatureSettingsHelper.isFeatureEnabled("Assistance")
							|| FeatureSettingsHelper.isFeatureEnabled(
									"UnifiedCatalog") || FeatureSettingsHelper.isFeatureEnabled(
											"AppStore")) {
						mMyActivitySubItemsList.add(new MenuObject(REQUESTS,
								R.drawable.menu_requests));
						addToMenuArray = true;
					}
					break;
				case APPOINTMENTS:
					menuObject.menuId = APPOINTMENTS;
					menuObject.iconId = R.drawable.menu_appointments;
					if (FeatureSettingsHelper.isFeatureEnabled("Appointment")) {
						mMyActivitySubItemsList.add(new MenuObject(
								APPOINTMENTS, R.drawable.menu_appointments));
						addToMenuArray = true;
					}
					break;
				case RESERVATIONS:
					menuObject.menuId = RESERVATIONS;
					menuObject.iconId = R.drawable.menu_reservations;
					// Reservations need the Location feature enabled and the
					// removeReserveFromFloormap flag set to false.
					if (!getResources().getBoolean(R.bool.removeReserveFromFloormap) && FeatureSettingsHelper.isFeatureEnabled("Location")) {
						mMyActivitySubItemsList.add(new MenuObject(
								RESERVATIONS, R.drawable.menu_reservations));
						addToMenuArray = true;
					}
					break;
				case APPROVALS:
					menuObject.menuId = APPROVALS;
					menuObject.iconId = R.drawable.menu_approvals;
					if (FeatureSettingsHelper.isFeatureEnabled("Approvals")) {
						mMyActivitySubItemsList.add(new MenuObject(APPROVALS,
								R.drawable.menu_approvals));
						addToMenuArray = true;
					}
					break;
				case UNIFIED_CATALOG:
					menuObject.menuId = UNIFIED_CATALOG;
					if (FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")) {
						// A rebranded label replaces the array text when RebrandingHelper returns
						// one; otherwise the resource string stays.
						String label = RebrandingHelper.getString(getActivity(),
								"UNIFIEDCATALOG");
						if (label != null) {
							menuObject.name = label;
						}
						menuItemUnifiedCatalog = menuObject;
						if ("UnifiedCatalog".equals(featureId)) {
							mLaunchMenuItem = menuObject;
						}
						addToMenuArray = true;
					}
					break;
				case UPDATES:
					menuObject.menuId = UPDATES;
					if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
						menuItemUpdates = menuObject;
						if ("Updates".equals(featureId)) {
							mLaunchMenuItem = menuObject;
						}
						addToMenuArray = true;
					}
					break;
				case MY_ACTIVITY:
					menuObject.menuId = MY_ACTIVITY;
                    addToMenuArray = true;
					break;
				case MY_STUFF:
					menuObject.menuId = MY_STUFF;
					if (FeatureSettingsHelper.isFeatureEnabled("MyStuff")) {
						String label = RebrandingHelper.getString(getActivity(),
								"MYSTUFF");
						if (label != null) {
							menuObject.name = label;
						}
						menuItemMyStuff = menuObject;
						if ("MyStuff".equals(featureId)) {
							mLaunchMenuItem = menuObject;
						}
						addToMenuArray = true;
					}
					break;
				case LOCATION:
					menuObject.menuId = LOCATION;
					if (FeatureSettingsHelper.isFeatureEnabled("Location")) {
						menuItemLocation = menuObject;
						if ("Location".equals(featureId)) {
							mLaunchMenuItem = menuObject;
						}
						addToMenuArray = true;
					}
					break;
				case SUPPORT:
					menuObject.menuId = SUPPORT;
					if (FeatureSettingsHelper.isFeatureEnabled("Assistance")) {
						menuItemSupport = menuObject;
						if ("Assistance".equals(featureId)) {
							mLaunchMenuItem = menuObject;
						}
						addToMenuArray = true;
					}
					break;
				case SETTINGS:
					menuObject.menuId = SETTINGS;
					addToMenuArray = true;
					break;
				case LIVE_HELP:
					menuObject.menuId = LIVE_HELP;
					if (FeatureSettingsHelper.isFeatureEnabled(FeatureSettingsHelper.FEATURE_VA_CHAT)) {
						addToMenuArray = true;
					}
					break;
				default:
					break;
				}
				if (addToMenuArray) {
					menuArray.add(menuObject);
				}
			}

			// Fallback when the configured launch feature was absent or disabled: the first
			// enabled feature in this order wins. If none of these features is enabled except
			// AppStore, the launch item stays null, so launchMenuItem does nothing and
			// getInitialLaunchPage reports UNIFIED_CATALOG.
			if (mLaunchMenuItem == null) {
				if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
					mLaunchMenuItem = menuItemUpdates;
				} else if (FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")) {
					mLaunchMenuItem = menuItemUnifiedCatalog;
				} else if (FeatureSettingsHelper.isFeatureEnabled("MyStuff")) {
					mLaunchMenuItem = menuItemMyStuff;
				} else if (FeatureSettingsHelper.isFeatureEnabled("Location")) {
					mLaunchMenuItem = menuItemLocation;
				} else if (FeatureSettingsHelper.isFeatureEnabled("Assistance")) {
					mLaunchMenuItem = menuItemSupport;
				} else if (FeatureSettingsHelper.isFeatureEnabled("AppStore")) {
					mLaunchMenuItem = null;
				}
			}

			// The launch item is moved to the top of the menu, except Updates
			if (mLaunchMenuItem != null
					&& mLaunchMenuItem != menuItemUpdates) {
				// remove returns false when the item is not in the list, and then nothing is
				// inserted. Example: featureId "Location" with Location enabled moves that entry
				// from its array position to index 0, ahead of Updates and My Activity.
				if (menuArray.remove(mLaunchMenuItem)) {
					menuArray.add(0, mLaunchMenuItem);
				}
			}
			
			// On a fresh start the current item is the launch item, so the first save stores the
			// same page.
			mCurrentMenuItem = mLaunchMenuItem;
		}
		
		// Runs after both the fresh build and the restore, so the single-sub-item fold is applied
		// to whichever menu list is now in place.
		checkForVisibilityMyActivitySubItems(mMyActivitySubItemsList);
		// initLoader reuses an existing loader for this id; onResume then forces a new query with
		// restartLoader.
		getLoaderManager().initLoader(profileLoader, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(BUNDLE_LAUNCH_MENU_ITEM, mLaunchMenuItem);
        outState.putParcelable(BUNDLE_CURRENT_MENU_ITEM, mCurrentMenuItem);
		// The casts hold because both lists are created as ArrayList in onCreate or are returned
		// as ArrayList by getParcelableArrayList.
		outState.putParcelableArrayList(BUNDLE_MENU_ARRAY,
				(ArrayList<MenuObject>) menuArray);
		outState.putParcelableArrayList(BUNDLE_LIST_MY_ACTIVITY,
				(ArrayList<MenuObject>) mMyActivitySubItemsList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager is started here so that loadImpersonationUserImage can execute requests;
		// onDetach stops it.
		mSpiceManager.start(getActivity());
		// A fresh start opens the launch item; after a restore the item the user last chose is
		// opened instead.
		if (savedInstanceState == null) {
			launchMenuItem(mLaunchMenuItem);
		} else {
			launchMenuItem(mCurrentMenuItem);
		}
		// The presenter is created only here, and onResume, which follows in the lifecycle, calls
		// into it; it holds the activity only through a weak reference.
		mImpersonationModePresenter = new ImpersonationModePresenter(
				new WeakReference<AppCompatActivity>((AppCompatActivity)getActivity()));
		mImpersonationModePresenter.setOnActivityResultFragment(this);
	}

	/**
	 * Records the item's list position so that later clicks on non-checkable items can restore the
	 * check, then asks the host to open the page; a null item is ignored.
	 */
	private void launchMenuItem(MenuObject menuItem) {
		if (menuItem != null) {
			currentSelectedPosition = findMenuPosition(menuItem.menuId);
			mCallbacks.onSetInitialLaunchPage(menuItem.menuId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queries the profile again on every resume so a changed login or profile row is picked
		// up, then refreshes the impersonation state.
		getLoaderManager().restartLoader(profileLoader, null, this);

		updateImpersonationMenuState();
	}

	private void updateImpersonationMenuState() {
		mImpersonationModePresenter.updateUserState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container,
				false);

		lstMenu = (ListView) rootView.findViewById(R.id.lstMenu);

		// The adapter shares menuArray, so it shows the list as filtered and reordered in
		// onCreate.
		mMenuArrayAdapter = new MenuArrayAdapter(getActivity(),
				R.layout.item_main_left_drawer_item, menuArray);
		lstMenu.setAdapter(mMenuArrayAdapter);
		lstMenu.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;

		if (id == profileLoader) {
			PreferencesManager prefsMng = MyitApplication
					.getPreferencesManager();

			// Selects the profile rows whose ELEMENTID equals the stored user login; any other
			// loader id gets null.
			cursorLoader = new CursorLoader(getActivity(),
					MyitContentProvider.CONTENT_PROFILE_URI, null,
					"ELEMENTID = ?",
					new String[] { prefsMng.getUserLogin() }, null);
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// moveToNext moves from before the first row to the first, so only the first matching row
		// is read, and an empty cursor leaves the user and userId unchanged.
		if (loader.getId() == profileLoader && data.moveToNext()) {

			// The parsed profile is handed to the impersonation presenter and stored in
			// preferences as the current user's social profile.
			SocialProfileVO user = new SocialProfileVO(data);
            user.getProfileTypeParsed();
            userId = user.getElementId();
            mImpersonationModePresenter.setUser(user);
            
            MyitApplication.getPreferencesManager().setCurrentUserSocialProfile(user);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;

		// Stop the SpiceManager if it is running
		if (mSpiceManager.isStarted()) {
			mSpiceManager.shouldStop();
		}
		mImpersonationModePresenter.release();
	}

	/**
	 * Holds the last row that was checked; -1 until launchMenuItem or a checkable click sets it.
	 */
	private int currentSelectedPosition = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes menuArray directly because the adapter shows that list
		// unchanged.
		MenuObject obj = menuArray.get(position);
		// Only checkable items become the current item, but the host is notified of every click,
		// including Logout and My Activity, with userId possibly still null.
		if (checkMenuItemIfAllowed(position, obj.menuId)) {
            mCurrentMenuItem = obj;
		}
		mCallbacks.onMenuObjectSelected(obj, userId);
	}

	/**
	 * When there is only one My Activity sub item, it is removed from the menu
	 * and linked to the My Activity item instead.
	 */
	private void checkForVisibilityMyActivitySubItems(
			List<MenuObject> actions) {
		// Example: if Approvals is the only enabled sub-item, it is passed to remove on the main
		// menu and linked to the My Activity entry. With zero or several sub-items nothing
		// changes.
		if (actions.size() == 1) {
			final MenuObject menuObject = actions.get(0);
			menuArray.remove(menuObject);

			// If My Activity is not in the menu, the link is skipped.
			int myActivityPosition = findMenuPosition(MY_ACTIVITY);
			if (myActivityPosition != -1) {
				menuArray.get(myActivityPosition).setLinkedSubMenuObject(
						menuObject);
			}

		}
	}

	/**
	 * For a non-checkable item the previously selected row is checked again rather than the tapped
	 * one. Returns whether the tapped item was checkable, which onItemClick uses to decide whether
	 * to update mCurrentMenuItem.
	 */
	private boolean checkMenuItemIfAllowed(int position, int menuId) {
		boolean canBeChecked = canBeChecked(menuId);

		if (canBeChecked) {
			lstMenu.setItemChecked(position, true);
			currentSelectedPosition = position;
		} else {
			// Skips re-checking when the stored position lies beyond the end of the list.
			if (menuArray.size() > currentSelectedPosition) {
				lstMenu.setItemChecked(currentSelectedPosition, true);
			}
		}

		return canBeChecked;
	}

	/**
	 * Maps a page title to its menu item and checks it. Titles are compared with resource strings,
	 * and Unified Catalog also with its rebranded label; any other title, including null, selects
	 * the launch item or, when there is none, Updates. Example: the settings title leads to
	 * findMenuPosition(SETTINGS).
	 */
	public void setSelectedMenu(String menuName) {
		int position = 0;
		if (getString(R.string.menu_unified_catalog).equals(menuName) || (menuName != null && 
				menuName.equals(RebrandingHelper.getString(getActivity(), "UNIFIEDCATALOG")))) {
			position = findMenuPosition(UNIFIED_CATALOG);
		} else if (getString(R.string.my_stuff_title).equals(menuName)) {
			position = findMenuPosition(MY_STUFF);
		} else if (getString(R.string.title_activity_location_map).equals(
				menuName)) {
			position = findMenuPosition(LOCATION);
		} else if (getString(R.string.title_support).equals(menuName)) {
			position = findMenuPosition(SUPPORT);
		} else if (getString(R.string.menu_settings).equals(menuName)) {
			position = findMenuPosition(SETTINGS);
		} else {
			if (mLaunchMenuItem != null) {
				position = findMenuPosition(mLaunchMenuItem.menuId);
			} else {
				position = findMenuPosition(UPDATES);
			}
		}
		// findMenuPosition returns -1 for an item not in the menu, and getMenuItemByPosition turns
		// that into null, so nothing is checked.
		mCurrentMenuItem = getMenuItemByPosition(position);
		if (mCurrentMenuItem != null) {
			checkMenuItemIfAllowed(position, mCurrentMenuItem.menuId);
		}
	}

	/**
	 * Linear scan that returns the first index whose menuId matches, or -1.
	 */
	private int findMenuPosition(int menuId) {
		for (int i = 0; i < menuArray.size(); i++) {
			if (menuArray.get(i).menuId == menuId) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Falls back to UNIFIED_CATALOG when no launch item was chosen, for example when AppStore is
	 * the only enabled feature among the fallback checks.
	 */
	public int getInitialLaunchPage() {
		return (mLaunchMenuItem != null) ? mLaunchMenuItem.menuId
				: UNIFIED_CATALOG;
	}

	private MenuObject getMenuItemByPosition(int position) {

		// Negative positions, including the -1 from findMenuPosition, yield null; a null or empty
		// list also yields null.
		if (position < 0) {
			return null;
		}

		final List<MenuObject> allItems = menuArray;
		if (allItems != null && !allItems.isEmpty()) {
			return menuArray.get(position);
		}

		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the OBO search result is handled here; other request codes reach only the
		// superclass.
		if (requestCode == OBO_SEARCH_SELECTION) {
			if (resultCode == Activity.RESULT_OK) {
				OBOPerson returnedPerson = data
						.getParcelableExtra("obo_person");
				// A person with a non-empty user id becomes the impersonated user, and anything
				// else clears impersonation. The presenter is then rebuilt from what preferences
				// now hold, and the thumbnail is fetched only for a valid person.
				if (returnedPerson != null
						&& !TextUtils.isEmpty(returnedPerson.getUserId())) {
					MyitApplication.getPreferencesManager()
							.setImpersonationPerson(returnedPerson);
				} else {
					Log.i(TAG, "can't set new obo user");
					MyitApplication.getPreferencesManager()
							.clearImpersonationPerson();
				}
				ImpersonationDataModel impersonationData = new ImpersonationDataModel(
						R.layout.impersonation,
						MyitApplication.getPreferencesManager()
								.getImpersonationPerson());
				mImpersonationModePresenter
						.setImpersonation(impersonationData);
				if (returnedPerson != null
						&& !TextUtils.isEmpty(returnedPerson.getUserId())) {
					loadImpersonationUserImage();
				}
			}
		}
	}

	/**
	 * Reads the impersonated person from preferences and expects one to be stored; its user id
	 * serves both as the request argument and as the cache key.
	 */
	public void loadImpersonationUserImage() {

		GetUserProfile request = new GetUserProfile(
				MyitApplication.getPreferencesManager()
						.getImpersonationPerson().getUserId());
		mSpiceManager.execute(request, MyitApplication.getPreferencesManager()
				.getImpersonationPerson().getUserId(),
				DurationInMillis.ONE_DAY, new RequestListener<UserResponse[]>() {

					@Override
					public void onRequestFailure(SpiceException e) {
						Log.i(TAG, "could not load impersonation user thumbnail");
					}

					@Override
					public void onRequestSuccess(UserResponse[] result) {
						// Only the thumbnail of the first item of the first response is used. It
						// is decoded from Base64, and the presenter is updated only when decoding
						// produced a bitmap.
						if (result.length > 0 && result[0] != null
								&& result[0].getItems() != null
								&& result[0].getItems().size() > 0) {
							Bitmap thumbnail = null;

							if (result[0].getItems().get(0).getThumbnail() != null) {
								thumbnail = BitmapUtils.decodeImageFromBase64(result[0].getItems().get(0).getThumbnail());
							}

							if (thumbnail != null) {
								ImpersonationDataModel impersonationData = new ImpersonationDataModel(R.layout.impersonation,
												MyitApplication.getPreferencesManager().getImpersonationPerson());
								impersonationData.setThumbnail(thumbnail);
								mImpersonationModePresenter.setImpersonation(impersonationData);
							}
						} else {
							Log.i(TAG,"could not read impersonation user thumbnail");
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zaldetra.myit.menu.impersonation.ImpersonationPresenter.CallBack#onRequestAsOn
	 * ()
	 */
	@Override
	public void onRequestAsOn() {		
		((MainActivity) getActivity()).onImpersonationChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zaldetra.myit.menu.impersonation.ImpersonationPresenter.CallBack#onRequestAsOff
	 * ()
	 */
	@Override
	public void onRequestAsOff() {
		((MainActivity) getActivity()).onImpersonationChanged();
	}

	/**
	 * My Activity, its sub-items and Logout do not become the checked row; every other id returns
	 * true.
	 */
	private boolean canBeChecked(int menuId) {
		switch (menuId) {
		case REQUESTS:
		case POSTS:
		case APPOINTMENTS:
		case RESERVATIONS:
		case APPROVALS:
			return false;
		case MY_ACTIVITY:
			return false;
		case LOGOUT: 
			return false;
		default:
			return true;
		}
	}

}
