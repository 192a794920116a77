/*
 * Shows the user's followed profiles (groups, locations, people, assets and services) in a
 * dark-themed list, and lets the user filter them from a search box. A CursorLoader reads the
 * followed profiles from the content provider, and they are turned into typed ItemInfo entries in
 * followingData. While text is typed, the list switches to the search adapter, which shows
 * summSearchData: matches from followingData and from cached server results in globalSearchData,
 * merged, deduplicated by id and sorted by name. Submitted queries, and changed queries of three
 * or more characters, are sent to the data provider's searchAt; while an answer is awaited, newer
 * queries are parked as pending and sent when it arrives. Tapping a profile opens its detail
 * screen.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateGroupActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData;
import com.zaldetra.myit.vo.socialprofile.GroupProfileExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleConnectionFragment extends Fragment implements  LoaderManager.LoaderCallbacks<Cursor>{
	private boolean showApplicationItem;
	
	
	/**
	 * Built in initOnClickListeners, which onCreateView calls before initConnectionList, so it is
	 * non-null when attached to the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	
	private DataProvider mDataProvider;
	
	
	/**
	 * A resource id used as the loader id; onCreateLoader and onLoadFinished both switch on it.
	 */
	private static final int FOLLOWING_DATA_LOADER_ID = R.id.people_connection_fragment__following_data_loader_id;

	/**
	 * Inflater cloned with the dark theme; also handed to both view controllers so their rows
	 * share that theme.
	 */
	private LayoutInflater localInflater;
	
	private ListView listView;
	
	/**
	 * followingController renders followingData and searchController renders summSearchData;
	 * globalSearchData is never shown directly and only feeds the merge in applySearchResult.
	 */
	private PeopleConnectionViewController followingController;
	private ConnectionDataHolder followingData;
	private PeopleConnectionViewController searchController;
	private ConnectionDataHolder globalSearchData;
	private ConnectionDataHolder summSearchData;

	
	
	
	/**
	 * Selects which controller's adapter is attached to listView.
	 */
	private enum Mode
	{
		FOLLOWING,
		SEARCH,
	}
	
	/**
	 * Starts out null, so the first switchDataMode call always sets an adapter.
	 */
	private Mode currentMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        showApplicationItem = false;
        setHasOptionsMenu(true);
        
        mDataProvider = DataProviderFactory.create();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//apply dark theme for lists
		Context ctx = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Black);
		// Every view inflated through localInflater picks up Theme_Black.
		localInflater = inflater.cloneInContext(ctx);

		View fragmentView = localInflater.inflate(R.layout.fragment_people_connection, container, false);

		// Order matters: the holders must exist before the controllers and the search listener use
		// them, initSearchView sets peopleSrearchView and nothingFoundHeader for the later steps,
		// and the click listener must exist before the list receives it.
		initData();
		
		initSearchView(fragmentView);
		
		initSearchLogic();
		
		initOnClickListeners(fragmentView);
		
		initConnectionList(fragmentView, localInflater);
		
		return fragmentView;
	}


	private void initConnectionList(View fragmentView, LayoutInflater inflater)
	{
		// Both controllers share this fragment's LoaderManager and themed inflater, and each one
		// keeps a reference to its holder, whose lists are then changed in place.
		followingController = new PeopleConnectionViewController(localInflater, getActivity(), getLoaderManager(), followingData);
		searchController = new PeopleConnectionViewController(localInflater, getActivity(), getLoaderManager(), summSearchData);
		
		listView = (ListView) fragmentView.findViewById(R.id.connection_panel_list);
		// The footer is added before switchDataMode sets an adapter, which ListView requires on
		// older platform versions.
		searchProgressFooter = inflater.inflate(R.layout.fragment_people_connection_search_item, listView, false /* attachToRoot */);
		listView.addFooterView(searchProgressFooter);
		
		//don't show divider
		listView.setDivider(null);
		
		
		switchDataMode(Mode.FOLLOWING);
		listView.setOnItemClickListener(itemClickListener);
		showHideSearchProgressItem(false);
		// Hiding the progress item shows the nothing-found label whenever summSearchData is empty,
		// so the label is hidden again for the initial following view.
		showHideNothingFoundFooter(false);
	}
	
    private SearchView peopleSrearchView;
	private View searchProgressFooter;
	
	private void initSearchView(View fragment)	{
		// The SearchView's inner text field has no public id constant, so its platform id is
		// resolved at runtime to set the text colour.
		int id = fragment.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		//noinspection ConstantConditions
		AutoCompleteTextView mQueryEdit = (AutoCompleteTextView) fragment.findViewById(id);
		mQueryEdit.setTextColor(getResources().getColor(R.color.white));
		
		peopleSrearchView = (SearchView) fragment.findViewById(R.id.connections_search);
		
		
	
		 /* Keep the search field expanded */
		peopleSrearchView.setIconifiedByDefault(false);

		 /* Sets the default or resting text */
		peopleSrearchView.setQueryHint(getResources().getString(R.string.people_connection_fragment_search_hint));
		nothingFoundHeader = fragment.findViewById(R.id.search_no_results_found_label);
	}


	private void initSearchLogic()
	{
		// No server search is in flight and none is queued when the listener is installed.
		waitForServerSearchResults = false;
		havePendingSearchRequest = false;
		peopleSrearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// A submit searches the server for any non-empty query, whereas a text change does
				// so only from three characters.
				scheduleGlobalSearch(query);
				Log.d("onQueryTextSubmit", query);
				showHideSoftKeyboard();
				return true;
			}


			private void scheduleGlobalSearch(String query)
			{
				// Empty queries are ignored; while an answer is awaited, the query only replaces
				// the parked one, so each newer query overwrites the earlier one.
				if (!query.isEmpty())
				{
					if (waitForServerSearchResults)
					{
						havePendingSearchRequest = true;
						pendingSearchRequest = query;
					} else
					{
						performGlobalProfileSearch(query);
					}
				}
			}

			@Override
			public boolean onQueryTextChange(String query)
			{
				// Clearing the query returns to the followed list and discards cached server hits,
				// so they cannot reappear in the next search.
				if (query.isEmpty())
				{
					switchDataMode(Mode.FOLLOWING);
					showHideNothingFoundFooter(false);
					havePendingSearchRequest = false;
					globalSearchData.clearAll();//clear search data cache
				} else
				{
					switchDataMode(Mode.SEARCH);
					// Local filtering runs on every keystroke, so the list narrows before any
					// server answer arrives.
					applySearchResult(query);
					// For example "ab" only filters locally, while "abc" also queries the server.
					if (query.length() >= 3)	{
						scheduleGlobalSearch(query);
					}
				}
				// Kept up to date on every change, so handleGlobalSearchResult refilters with the
				// text currently in the box; an empty value makes applySearchResult return early.
				pendingSearchRequest = query;
				Log.d("onQueryTextChange", query);
				return true;
			}
		});
	}

	
	
	/**
	 * Drops the answer on error (null) or when the box was emptied in the meantime, then always
	 * hides progress, clears the wait flag and sends any parked query.
	 */
	private void handleAtSearchResult(String receivedData)	{
		if (receivedData !=  null && peopleSrearchView.getQuery().length() > 0)	{
			handleGlobalSearchResult(receivedData);
		}
		
		showHideSearchProgressItem(false);
		waitForServerSearchResults = false;
		
		if	(havePendingSearchRequest)	{
			performGlobalProfileSearch(pendingSearchRequest);
			havePendingSearchRequest = false;
		}		
	}
	
	
	
	private boolean waitForServerSearchResults;

	private boolean havePendingSearchRequest;

	private String pendingSearchRequest;

	private View nothingFoundHeader;
	
	/**
	 * SHOW_FORCED with toggleSoftInput flips the keyboard: it hides it if shown and shows it if
	 * hidden.
	 */
	private void showHideSoftKeyboard()
	{
		Activity act = getActivity();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
		
	/**
	 * Marks a server answer as awaited, so scheduleGlobalSearch parks further queries until
	 * handleAtSearchResult runs.
	 */
	private void performGlobalProfileSearch(String query)	{
	    searchAt(query);
		
		showHideSearchProgressItem(true);
		waitForServerSearchResults = true;
	}

	private void searchAt(String keyword)
	{
		 mDataProvider.searchAt(new DataListener<List<SearchAtResponse>>() {
			@Override
			public void onSuccess(List<SearchAtResponse> data) {

				// The typed response is serialised back to JSON so that handleGlobalSearchResult
				// can read it as an array whose first element carries an "items" array.
				String receivedData = new Gson().toJson(data);
				handleAtSearchResult(receivedData);
				
			}
			@Override
			public void onError(ErrorCode code) {
				// A null result still resets the wait state and sends the parked query.
				handleAtSearchResult(null);
			}
		}, keyword, null);

	}



	/**
	 * Rebuilds summSearchData from scratch. Followed entries are offered before server entries, so
	 * when both hold the same id the followed one is kept. For example, the query "an" keeps
	 * "Anna" and "Brian" but not "Bob". The result is then sorted, redrawn and the nothing-found
	 * label set.
	 */
	private void applySearchResult(String query)
	{
		if ((query == null) || query.isEmpty())
		{
			return;
		}
		
		// One builder per rebuild, so its id set deduplicates across all five categories and both
		// sources.
		SearchResultBuilder summContentBuilder = new SearchResultBuilder(query);
		
		summSearchData.clearAll();
		for (GroupInfo group : followingData.allGroups)
		{
			summContentBuilder.verifyAndAddItem(group, summSearchData.allGroups);
		}
		
		for (LocationInfo loc : followingData.allLocations)
		{
			summContentBuilder.verifyAndAddItem(loc, summSearchData.allLocations);
		}
		
		for (PeopleInfo person : followingData.allPeople)
		{
			summContentBuilder.verifyAndAddItem(person, summSearchData.allPeople);
		}

		for (AssetInfo asset : followingData.allResources)
		{
			summContentBuilder.verifyAndAddItem(asset, summSearchData.allResources);
		}

		for (ServiceInfo service : followingData.allServices)
		{
			summContentBuilder.verifyAndAddItem(service, summSearchData.allServices);
		}

		for (GroupInfo group : globalSearchData.allGroups)
		{
			summContentBuilder.verifyAndAddItem(group, summSearchData.allGroups);
		}
		
		for (LocationInfo loc : globalSearchData.allLocations)
		{
			summContentBuilder.verifyAndAddItem(loc, summSearchData.allLocations);
		}
		
		for (PeopleInfo person : globalSearchData.allPeople)
		{
			summContentBuilder.verifyAndAddItem(person, summSearchData.allPeople);
		}

		for (AssetInfo asset : globalSearchData.allResources)
		{
			summContentBuilder.verifyAndAddItem(asset, summSearchData.allResources);
		}

		for (ServiceInfo service : globalSearchData.allServices)
		{
			summContentBuilder.verifyAndAddItem(service, summSearchData.allServices);
		}

		sortItemsByName(summSearchData);
		
		searchController.notifyDataChanged();
		
		showHideNothingFoundFooter(summSearchData.isEmpty());
	}


	/**
	 * Sorts each category separately, so the category lists keep their separation and are ordered
	 * only within themselves.
	 */
	private void sortItemsByName(ConnectionDataHolder data)
	{
		ItemInfo.DisplayNameComparator comp = ItemInfo.getDisplayNameComparator();
		Collections.sort(data.allGroups, comp);
		Collections.sort(data.allLocations, comp);
		Collections.sort(data.allPeople, comp);
		Collections.sort(data.allResources, comp);
		Collections.sort(data.allServices, comp);
	}

	
	/**
	 * Progress and the nothing-found label are never both shown; once progress hides, the label
	 * reflects whether summSearchData is empty.
	 */
	private void showHideSearchProgressItem(boolean visible)	{
		if (visible)	{
			searchProgressFooter.setVisibility(View.VISIBLE);
			showHideNothingFoundFooter(false);
		} else	{
			searchProgressFooter.setVisibility(View.GONE);
			showHideNothingFoundFooter(summSearchData.isEmpty());
		}
	}
	
	private void showHideNothingFoundFooter(boolean visible) {
		if (visible)
		{
			nothingFoundHeader.setVisibility(View.VISIBLE);
		} else
		{
			nothingFoundHeader.setVisibility(View.GONE);
		}
	}

	private void handleGlobalSearchResult(String receivedData)
	{
		// Cleared first, so an empty or unparsable answer leaves no stale server hits behind.
		globalSearchData.clearAll();
		try
		{			
			JSONArray docsContainerArray = new JSONArray(receivedData);
			if (docsContainerArray.length() > 0)
			{
				JSONObject docContainerObject = docsContainerArray.getJSONObject(0);
				// A missing "items" key throws JSONException and lands in the catch block, which
				// still refilters using local data.
				JSONArray docs = docContainerObject.getJSONArray("items");
				if (docs != null)
				{
					//cancel currently running data load:
					searchController.cancelDataLoad();
					
					summSearchData.clearAll();
					int docsCount = docs.length();
					if (docsCount > 0)
					{
						ArrayList<SocialProfileVO> profiles = new ArrayList<SocialProfileVO>(docsCount);					
						for (int idx = 0; idx < docs.length(); idx++)
						{
							JSONObject doc = docs.getJSONObject(idx);
							SocialProfileVO profile = new SocialProfileVO(doc);
							profiles.add(profile);
						}
						
						fillDataHolderWithSocialProfiles(globalSearchData, profiles);
					}
					// Refilters with the latest typed text, which may be newer than the query that
					// produced this answer.
					applySearchResult(pendingSearchRequest);
				}
			}
		} catch (JSONException e)
		{
			Log.e("handleGlobalSearchResult", "Failed to parse search results", e);
			applySearchResult(pendingSearchRequest);
		}
		
	}
	
	/**
	 * Case-insensitive substring filter that also rejects ids it has already accepted.
	 */
	private class SearchResultBuilder
	{
		private String filter;
		private HashSet<String> idSet = new HashSet<String>();

		SearchResultBuilder(String filter)
		{
			this.filter = filter;
		}

		<T extends ItemInfo>void verifyAndAddItem(T item, ArrayList<T> dst)
		{
			 String name = item.displayName;
			 // Entries without a display name never match any query.
			 if ((name == null) || name.length() == 0)
			 {
				 return;
			 }
			 
			 // Both sides are lowercased with the default locale before the substring test.
			 name = name.toLowerCase();
			 String filterLc = filter.toLowerCase();
			 
			 if (name.contains(filterLc))
			 {
				if (!idSet.contains(item.id))
				{
					dst.add(item);
					idSet.add(item.id);
				}
			 }
		}
	}

	
	/**
	 * The adapter is replaced only when the mode actually changes, so repeated keystrokes in
	 * search mode keep the same adapter.
	 */
	private void switchDataMode(Mode mode)
	{
		if (mode != currentMode)
		{
			currentMode = mode;
			switch (mode)
			{
			case FOLLOWING:
				listView.setAdapter(followingController.getAdapter());
				break;
			case SEARCH:
				listView.setAdapter(searchController.getAdapter());
				break;
			}
		}
	}


	private void initOnClickListeners(View fragmentView)
	{
		fragmentView.findViewById(R.id.create_new_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
				startActivity(intent);
			}
		});
		
	
		itemClickListener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Rows that are not ItemInfo, such as the footer whose item is null, are ignored;
				// instanceof is false for null.
				Object tmp = parent.getItemAtPosition(position);
				if (tmp instanceof ItemInfo)
				{
					ItemInfo item = (ItemInfo) tmp;
					// The item's type, set by each ItemInfo subclass constructor, tells the detail
					// screen which kind of profile to open.
					ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), item.id, item.type);
				}
			}
			
			
			
		};
	}

	private void initData()
	{
		followingData = new ConnectionDataHolder();
		globalSearchData = new ConnectionDataHolder();
		summSearchData = new ConnectionDataHolder();
		
		
		// Loader callbacks are delivered to this fragment's onCreateLoader, onLoadFinished and
		// onLoaderReset.
		this.getLoaderManager().initLoader(FOLLOWING_DATA_LOADER_ID, null, this);

	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		
		// Unknown ids yield null; the following loader queries the whole following URI with no
		// projection, filter or sort order.
		Loader<Cursor> loader = null;
		switch(loaderId){
		case FOLLOWING_DATA_LOADER_ID:
			loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_FOLLOWING_URI, null, null, null, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		
		int loaderId = loader.getId();
		
		switch(loaderId){
		case FOLLOWING_DATA_LOADER_ID:
			ArrayList<SocialProfileVO> profiles = parseCursorToProfileList(cursor);
			// This branch is needed because fillDataHolderWithSocialProfiles returns early on an
			// empty list without clearing, which would leave old entries visible.
			if (profiles.size() == 0)
			{
				followingData.clearAll();
			} else
			{
				fillDataHolderWithSocialProfiles(followingData, profiles);
				sortItemsByName(followingData);
			}
			followingController.notifyDataChanged();
			break;
		}
	}
	
	private ArrayList<SocialProfileVO> parseCursorToProfileList(Cursor cursor)
	{
		ArrayList<SocialProfileVO> profiles;
		// An empty cursor makes moveToFirst false and gives an empty list; otherwise each row
		// becomes one SocialProfileVO.
		if (cursor.moveToFirst())
		{
			
			profiles = new ArrayList<SocialProfileVO>(cursor.getCount());
			do
			{
				SocialProfileVO profile = new SocialProfileVO(cursor);
				profiles.add(profile);
			} while (cursor.moveToNext());
		} else
		{
			profiles = new ArrayList<SocialProfileVO>();
		}
		return profiles;
		
	}


    private void fillDataHolderWithSocialProfiles(ConnectionDataHolder dataHolder, List<SocialProfileVO> profiles){
        // An empty list leaves the holder untouched; any other list replaces its whole content.
        if(profiles.isEmpty())
            return;
    	
		dataHolder.clearAll();
		// Assets and locations need the "Location" feature, services need "ServiceAvailability",
		// groups and people are always kept, and service offerings are skipped.
		boolean servicesAvailable = FeatureSettingsHelper.isFeatureEnabled("ServiceAvailability");
		boolean servicesAndLocationsAvailable =
				FeatureSettingsHelper.isFeatureEnabled("Location");
		for (SocialProfileVO profile : profiles) {
            switch (profile.getProfileTypeParsed()) {
                case GROUP:
                    parseGroup(dataHolder, profile);
                    break;
                case ASSET:
					if (servicesAndLocationsAvailable){
                    	parseResource(dataHolder, profile);
                    }
                    break;
                case LOCATION:
					if (servicesAndLocationsAvailable) {
						parseLocation(dataHolder, profile);
					}
                    break;
                case PEOPLE:
                    parseUser(dataHolder, profile);
                    break;
                case SERVICE:
					if (servicesAvailable) {
						parseService(dataHolder, profile);
					}
                    break;
                case SERVICE_OFFERING:
                    break;
            }
        }

	}

	private void parseUser(ConnectionDataHolder dataHolder,
			SocialProfileVO profile)
	{
		PeopleInfo person = new PeopleInfo();
		person.displayName = profile.getDisplayName();
		person.id = profile.getElementId();
		person.imageBase64Data = profile.getThumbnail();
		
		// A missing availability overlay leaves the person's status null.
		AvailabilityExtraData availData = (AvailabilityExtraData) profile.getExtraData("availabilityOverlay");
		AvailabilityExtraData.AvailabilityStatus status = null;
		if (availData != null)
		{
			status = availData.getStatus();
		}
		person.setStatus(status);
		
		dataHolder.allPeople.add(person);
	}

	private void parseGroup(ConnectionDataHolder dataHolder,
			SocialProfileVO profile)
	{
		GroupInfo group = new GroupInfo();
		group.displayName = profile.getDisplayName();
		group.id = profile.getElementId();
		group.imageBase64Data = profile.getThumbnail();
		// The group's member count comes from its group overlay data.
		GroupProfileExtraData extraData = (GroupProfileExtraData) profile.getExtraData("groupOverlay");
		group.setMemberNumber(extraData.getMemberNumber());
		dataHolder.allGroups.add(group);
	}

	private void parseResource(ConnectionDataHolder dataHolder,
			SocialProfileVO profile)
	{
		// Only the shared fields are filled; assetTypeId and status stay unset here.
		AssetInfo asset = new AssetInfo();
		asset.displayName = profile.getDisplayName();
		asset.id = profile.getElementId();
		asset.imageBase64Data = profile.getThumbnail();
		dataHolder.allResources.add(asset);
	}
	private void parseLocation(ConnectionDataHolder dataHolder,
			SocialProfileVO profile)
	{
		LocationInfo location = new LocationInfo();
		location.displayName = profile.getDisplayName();
		location.id = profile.getElementId();
		location.imageBase64Data = profile.getThumbnail();
		dataHolder.allLocations.add(location);
	}

	private void parseService(ConnectionDataHolder dataHolder,
			SocialProfileVO profile)
	{
		ServiceInfo service = new ServiceInfo();
		service.displayName = profile.getDisplayName();
		service.id = profile.getElementId();
		service.imageBase64Data = profile.getThumbnail();
		dataHolder.allServices.add(service);
	}

		
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader's cursor is no longer usable, so the followed list is emptied and redrawn.
		followingData.clearAll();
		followingController.notifyDataChanged();
	}
	
	/**
	 * Each subclass only fixes its type in the constructor; the item click handler relies on that
	 * type.
	 */
	static class LocationInfo extends ItemInfo
	{
		public LocationInfo()
		{
			this.type = SocialItemType.LOCATION;
		}
	}
	
	static class GroupInfo extends ItemInfo
	{
		/**
		 * Filled from the group overlay in parseGroup.
		 */
		private int memberNumber;
		public GroupInfo()
		{
			this.type = SocialItemType.GROUP;
		}
		
		public int getMemberNumber()
		{
			return memberNumber;
		}
		
		public void setMemberNumber(int memberNumber)
		{
			this.memberNumber = memberNumber;
		}
	}
	
	static class PeopleInfo extends ItemInfo
	{
		/**
		 * Null when the profile had no availability overlay.
		 */
		private AvailabilityExtraData.AvailabilityStatus status;

		public PeopleInfo()
		{
			this.type = SocialItemType.PEOPLE;
		}

		public AvailabilityExtraData.AvailabilityStatus getStatus()
		{
			return status;
		}

		public void setStatus(AvailabilityExtraData.AvailabilityStatus status)
		{
			this.status = status;
		}
		
	}
	
	static class AssetInfo extends ItemInfo
	{
		private String assetTypeId;
		private FloorMapAssetVO.AssetStatus status;

		public String getAssetTypeId()
		{
			return assetTypeId;
		}

		public void setAssetTypeId(String assetTypeId)
		{
			this.assetTypeId = assetTypeId;
		}

		public FloorMapAssetVO.AssetStatus getStatus()
		{
			return status;
		}

		public void setStatus(FloorMapAssetVO.AssetStatus status)
		{
			this.status = status;
		}

		public AssetInfo()
		{
			this.type = SocialItemType.ASSET;
		}
	}
	
	static class ServiceInfo extends ItemInfo
	{
		/**
		 * Stays 0 unless a caller sets it; parseService leaves it unset.
		 */
		private int status;

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public ServiceInfo()
		{
			this.type = SocialItemType.SERVICE;
		}
	}
	
	public static abstract class ItemInfo
	{
		protected SocialItemType type;
		protected String imageBase64Data;
		protected String id;
		protected String displayName;
		
		/**
		 * Created on first request and then reused for every sort.
		 */
		private static DisplayNameComparator displayNameComparator;

		static DisplayNameComparator getDisplayNameComparator()
		{
			if (displayNameComparator == null)
			{
				displayNameComparator = new DisplayNameComparator();
			}
			return displayNameComparator;
		}

		static class DisplayNameComparator implements Comparator<ItemInfo>
		{

			@Override
			public int compare(ItemInfo lhs, ItemInfo rhs)
			{
				if ((lhs.displayName != null) && (rhs.displayName != null))
				{
					return lhs.displayName.compareToIgnoreCase(rhs.displayName);
				}
				if (lhs.displayName == null)
				{
					return (rhs.displayName == null) ? 0 : 1;
				}
				return -1;
			}
			
		}
		
	}

	
	
	
	/**
	 * Groups the profiles into five typed lists. The lists are final and changed in place, so
	 * controllers holding the holder see updates only after notifyDataChanged.
	 */
	public class ConnectionDataHolder
	{
		public final ArrayList<PeopleInfo> allPeople = new ArrayList<PeopleInfo>();
		public final ArrayList<GroupInfo> allGroups = new ArrayList<GroupInfo>();
		public final ArrayList<AssetInfo> allResources = new ArrayList<AssetInfo>();
		public final ArrayList<LocationInfo> allLocations = new ArrayList<LocationInfo>();
		public final ArrayList<ServiceInfo> allServices = new ArrayList<ServiceInfo>();

		/**
		 * Empties all five lists, which makes isEmpty true.
		 */
		private void clearAll()
		{
			allPeople.clear();
			allGroups.clear();
			allResources.clear();
			allLocations.clear();
			allServices.clear();
		}
		
		/**
		 * Appends every list of incData onto the matching list here, keeping order and keeping any
		 * duplicates.
		 */
		private void add(ConnectionDataHolder incData)
		{
			allPeople.addAll(incData.allPeople);
			allGroups.addAll(incData.allGroups);
			allResources.addAll(incData.allResources);
			allLocations.addAll(incData.allLocations);
			allServices.addAll(incData.allServices);
		}

		/**
		 * True only when all five lists are empty; it drives the nothing-found label.
		 */
		public boolean isEmpty()
		{
			return allPeople.isEmpty() && allGroups.isEmpty() && allResources.isEmpty() && allLocations.isEmpty() && allServices.isEmpty();
		}

	}

}
