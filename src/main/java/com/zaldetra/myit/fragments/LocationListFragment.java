/*
 * Shows location records from the content provider in a list, either all of them or only those the
 * user follows, sorted by distance from the device's last known position. setFollowingMode starts
 * the following loader; its result fills followingIds and then posts the start of the location
 * loader, whose rows are filtered against those IDs into the static locations list. Distances are
 * then computed and sorted on the UI thread before a new adapter is set. setFilter and the show
 * methods rebuild the selection and restart the location loader. Loader results that arrive while
 * no activity is attached are queued and replayed in onActivityCreated.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.UnitLocale;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.SectionItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list fragment representing a list of Locations. List items can be given
 * an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class LocationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Both IDs are fetched once, when the class loads; onCreateLoader and onLoadFinished choose
	 * their branch by comparing against them.
	 */
	private final static int LOCATION_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private final static int FOLLOWING_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * SQL condition that setFilter appends to the current where clause; null means no restriction
	 * on TYPE.
	 */
	private String typeSelection;

	/**
	 * Static, so every instance shares it. onLoadFinished clears and refills it, and
	 * onListItemClick indexes into it by position, so its order must match the adapter's items.
	 */
	public static List<LocationVO> locations = new ArrayList<LocationVO>();
	
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position"; 
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() { 
		@Override
		public void onItemSelected(LocationVO locationVO) {}
	};
	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	
	/**
	 * While true, location rows are kept only if their ID is in followingIds.
	 */
	private boolean modeFollowing = true;
	/**
	 * ELEMENTID values from the following loader, matched against the location cursor's ID column.
	 */
	private Set<String> followingIds = new HashSet<String>();
	/**
	 * Arguments for initLoader; its selection is null, so a first location load made through it
	 * has no where clause.
	 */
	private Bundle loaderBundle;
	
    private LocationManager mlocManager;
    /**
     * Set once in onCreate. If it is null, distances are never computed and the list keeps the
     * cursor's order.
     */
    private Location currentLocation;
    
    private TextView labEmpty;
    
    private LocationSearchFragment.OnCreateViewListener mOnCreateViewListener;

    /**
     * Orders locations by ascending distance in meters, for example 120.5 before 3400.0.
     */
    private class LocationsDistanceComparator implements Comparator<LocationVO>   {

		@Override
		public int compare(LocationVO lhs, LocationVO rhs) {
			Float distance1 = Float.valueOf(lhs.getDistance());
        	Float distance2 = Float.valueOf(rhs.getDistance());
        	
        	return distance1.compareTo(distance2);
		}
    } 
    
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(LocationVO locationVO);
	}
	
    /**
     * The listener receives only the next created view; onCreateView clears it after one call.
     */
    void setOnCreateViewListener(LocationSearchFragment.OnCreateViewListener listener) {
    	this.mOnCreateViewListener = listener;
    }

	/**
	 * Needs an attached activity. If a loader with this ID already exists, initLoader reuses it
	 * rather than creating a new one.
	 */
	public void setFollowingMode(final boolean followingMode) {
		modeFollowing = followingMode;
		getActivity().getLoaderManager().initLoader(FOLLOWING_LOADER_ID, loaderBundle, this);
	}

	public void showOffices() {
		// Keeps the current where clause and only replaces the type condition before reloading.
		typeSelection = "TYPE = 0";
		setFilter(this.currentWhere);
	}
	
	public void showOther() {
		typeSelection = "TYPE = 1";
		setFilter(this.currentWhere);
	}

	public void showAll() {
		typeSelection = null;
		setFilter(this.currentWhere);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null selection here makes the location loader's first query unfiltered.
		loaderBundle = new Bundle();
		loaderBundle.putString("selection", null);
		
        // Acquire a reference to the system Location Manager
        mlocManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Read once, so distances reflect the position when the fragment was created, not later
        // movement.
        currentLocation = LocationMapFragment.findBestLastKnownLocation(mlocManager);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's layout parameters are not applied from
		// the container.
		View view = inflater.inflate(R.layout.fragment_list_generic, null);
		labEmpty = (TextView) view.findViewById(R.id.labEmpty);
		if (labEmpty != null) {
			// The empty-state label is optional in the layout, hence the null check.
			labEmpty.setText(R.string.location_list_empty);
		}

        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.onViewCreated(view);
            // Notify the listener only once
            mOnCreateViewListener = null;
        }

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// Restores the row checked before recreation; onSaveInstanceState stores it only when
			// a row was set.
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION)); 
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks."); 
		}
		mCallbacks = (Callbacks) activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The position maps straight into locations because the adapter is built from a copy of
		// that list taken after sorting.
		super.onListItemClick(listView, view, position, id);
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(locations.get(position));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition); 
		}
	}
	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// Single choice mode is what lets setItemChecked show a lasting activated row.
		getListView().setChoiceMode(activateOnItemClick? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
	/**
	 * INVALID_POSITION unchecks the previously activated row; any other value checks the given
	 * row.
	 */
	public void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false); 
		} else {
			getListView().setItemChecked(position, true);
		} 
		mActivatedPosition = position;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		
		// The location query takes its where clause from the selection in args. The following
		// query always filters on profile type. Any other ID gets no loader.
		if (id == LOCATION_LOADER_ID) {
			// Create and return a CursorLoader that will take care of
			// creating a Cursor for the data being displayed.
	    	return new CursorLoader(this.getActivity(),
        			MyitContentProvider.CONTENT_LOCATION_URI,
        			null,  // Returns ALL
        			args.getString("selection"), null, null);
		} else if (id == FOLLOWING_LOADER_ID) {
			return new CursorLoader(this.getActivity(),
        			MyitContentProvider.CONTENT_FOLLOWING_URI,
        			null,  // Returns ALL
        			"PROFILETYPE = 'location'",
        			null, null);
		}
		
		return null;
	}

	/**
	 * Holds loader results that arrive before an activity exists, so they can be processed once
	 * one does.
	 */
	private Deque<Pair<Loader<Cursor>, Cursor>> mDelayedLocationTasks = new ArrayDeque<Pair<Loader<Cursor>,Cursor>>(1);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Replays the queued results now that getActivity() is non-null. pop takes from the front,
		// so the newest queued result runs first.
		while (mDelayedLocationTasks.size() > 0) {
			final Pair<Loader<Cursor>, Cursor> p = mDelayedLocationTasks.pop();
			onLoadFinished(p.first, p.second);
		}
	}
	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		// Without an activity the cursor cannot be turned into views, so the pair is saved for
		// onActivityCreated.
		if (getActivity() == null) {
			mDelayedLocationTasks.push(new Pair<Loader<Cursor>, Cursor>(loader, data));
		} else if (loader.getId() == LOCATION_LOADER_ID) {
			locations.clear();
			
			// An empty cursor skips both loops and leaves locations empty, which produces an empty
			// adapter.
			if (data.moveToFirst()) {
				if (modeFollowing) {
					do {
						// Throws if the cursor has no ID column.
						final String id = data.getString(data.getColumnIndexOrThrow("ID"));
						if (followingIds.contains(id)) {
							final LocationVO l = new LocationVO(data);
					    	locations.add(l);
						}
					} while (data.moveToNext());
				}
				else
				{
					do {
						final LocationVO l = new LocationVO(data);
				    	locations.add(l);
					} while (data.moveToNext());
				}
			}
		
		    // Distance computation, sorting and adapter replacement all run on the UI thread,
		    // after locations has been refilled.
		    getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentLocation != null) {
		    			for (LocationVO l : locations) {
		    				// The Location object only carries coordinates for distanceTo, which
		    				// returns meters.
		    				Location newLocation = new Location("");
		    				newLocation.setLatitude(l.getLatitude());
		    				newLocation.setLongitude(l.getLongitude());
	    				
		    				l.setDistance(currentLocation.distanceTo(newLocation));
		    			}
	    			
		    			Collections.sort(locations,new LocationsDistanceComparator());
		    		}

					// Copied into an Object list because the adapter also renders SectionItem
					// headers.
					List<Object> items = new ArrayList<Object>(locations);
		    		LocationListArrayAdapter adapter = new LocationListArrayAdapter(getActivity(), items);
				    setListAdapter(adapter);
				}
			});
		} else if (loader.getId() == FOLLOWING_LOADER_ID) {
			// Cleared first, so an empty following cursor keeps every location out while following
			// mode is on.
			followingIds.clear();
			
			if (data.moveToFirst()) {
				do {
					final String id = data.getString(data.getColumnIndex("ELEMENTID"));
					followingIds.add(id);
				} while (data.moveToNext());
			}

			// The Handler is bound to the current thread's looper. The location loader therefore
			// starts in a later message, not inside this loader callback.
			final Handler handler=new Handler();

			  Runnable runnable=new Runnable() {
			    public void run() {
			        // initLoader reuses an existing location loader and its arguments, so a where
			        // clause set earlier through setFilter's restartLoader stays in effect.
			        getActivity().getLoaderManager().initLoader(LOCATION_LOADER_ID, loaderBundle, LocationListFragment.this);
			    }
			  };
			  handler.post(runnable);
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}


	/**
     * Adapter showing section headers and location rows.
     */
	private class LocationListArrayAdapter extends ArrayAdapter<Object> {

		/**
		 * The same list that is passed to the superclass; getView reads its items by position.
		 */
		List<Object> mIdMap = new ArrayList<Object>();
		
		public LocationListArrayAdapter(final Context context, final List<Object> items) {
			super(context, 0, items);
			mIdMap = items;
		}		
		
		/**
		 * Opens the detail screen with the location ID and the encoded LOCATION type as extras.
		 */
		private void startProfileDetailsActivity(final String id) {
			final Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(LocationListFragment.this.getActivity());
			
			intent.putExtra("id_key", id);
			intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
			
			startActivity(intent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			
			Object o = mIdMap.get(position);
			
			LayoutInflater li = (LayoutInflater) LocationListFragment.this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (o instanceof SectionItem) {

				SectionItem item = (SectionItem) o;

				// A recycled row is reused only if it already has the section layout; otherwise a
				// fresh header is inflated.
				if (row == null || row.findViewById(R.id.list_section_item) == null) {
					row = li.inflate(R.layout.listview_section_header, null);
				}

				// make sure the row is not clickable
				row.setOnClickListener(null);
				row.setOnLongClickListener(null);
				row.setLongClickable(false);

				TextView name = (TextView)row.findViewById(R.id.list_item_section_text);
				name.setText(item.getTitle());
			} else if (o instanceof LocationVO) {
				LocationVO item = (LocationVO) o;

				// A recycled row is reused only if it already has the location row layout.
				if (row == null || row.findViewById(R.id.location_list_item_container) == null) {
					row = li.inflate(R.layout.location_list_item, null);
				}
				
				TextView txtName = (TextView)row.findViewById(R.id.txtName);
				txtName.setText(item.getName());
				TextView txtAddr = (TextView)row.findViewById(R.id.txtAddress);
				txtAddr.setText(item.getAddress());
				
				TextView txtDistance = ((TextView)row.findViewById(R.id.txtDistance));
				
				// Distance is stored in meters. For 3218.8 m, imperial shows "2.00 miles" (divided
				// by 1609.4), and otherwise "3.22 km" (divided by 1000).
				if (UnitLocale.getDefault() == UnitLocale.Imperial) {
					txtDistance.setText(String.format("%.2f", (item.getDistance()/1609.4f))+" miles");					
				}
				else {
					txtDistance.setText(String.format("%.2f", (item.getDistance()/1000f))+" km");
				}				
				
				View viewButton = row.findViewById(R.id.location_profile_button);
				
				// If the check succeeds, the profile button is hidden. Otherwise the button opens
				// the profile, and the second image and the distance are hidden.
				if (GooglePlayServicesHelper.checkPlayServices(LocationListFragment.this.getActivity())) {
					viewButton.setVisibility(View.GONE);
				} else {
					final LocationVO l = item;
					if (l.getId() != null) {
						viewButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								startProfileDetailsActivity(l.getId());
							}
						});
					} else {
						// Clears any listener left on a recycled row when the location has no ID.
						viewButton.setOnClickListener(null);
					}
					
					row.findViewById(R.id.imageView2).setVisibility(View.GONE);
					row.findViewById(R.id.txtDistance).setVisibility(View.GONE);
				}
							
				ProfileImageIcon imgView = ((ProfileImageIcon)row.findViewById(R.id.imageView1));
				imgView.setDefaultIcon(R.drawable.placeholder_building_70);
				// Clears the image left from a recycled row before the thumbnail task loads this
				// item's image.
				imgView.setImageDataBase64(null);
								
				ProfileThumbnailTask task = new ProfileThumbnailTask(getActivity(), item.getId(), imgView, SocialItemType.LOCATION);
				task.execute();
			} else {
				// Items that are neither sections nor locations get no view.
				row = null;
			}

			return row;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
	
	/**
	 * Combines the where clause and the type condition with AND. For example, a where of "NAME
	 * LIKE 'A%'" after showOffices becomes "NAME LIKE 'A%' AND TYPE = 0". A null where with no
	 * type condition gives an empty selection string.
	 */
	public void setFilter(String where) {
		currentWhere = where;
		Bundle args = new Bundle();
		
		String whereCaluse = "";
		if (currentWhere != null) {
			whereCaluse = currentWhere;
		}
			
		if (typeSelection != null) {
			if (whereCaluse.length() > 0) {
				whereCaluse += " AND ";
			}
			
			whereCaluse += typeSelection;
		}
		
		args.putString("selection", whereCaluse);
		
		// restartLoader discards any running location loader, so the new selection always takes
		// effect.
		getActivity().getLoaderManager().restartLoader(LOCATION_LOADER_ID, args, this);
	}
	
	/**
	 * The last where clause given to setFilter, reused when the type condition changes.
	 */
	private String currentWhere;
	
}
