package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.FloorMapVO;
import com.zaldetra.myit.vo.SectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list fragment representing a list of Assets. This fragment also supports
 * tablet devices by allowing list items to be given an 'activated' state upon
 * selection. This helps indicate which item is currently being viewed in a FloorMapAssetDetailFragment.
 * <p/>
 * 
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 * 
 */
public class FloorMapAssetListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Intent extra that selects the starting mode; when the extra is absent, the list starts in
	 * following-only mode.
	 */
	public static final String ARG_FOLLOWING_ONLY = "followingOnly";
	
	/**
	 * Loaders run as a chain: FLOORMAP_ASSET_FOLLOWING, then LOCATION_FLOORMAPS, then
	 * FLOORMAP_ASSET_TYPES, then FLOORMAP_ASSETS. Each one is started from the previous one's
	 * onLoadFinished.
	 */
	private static final int LOCATION_FLOORMAPS = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static final int FLOORMAP_ASSETS = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static final int FLOORMAP_ASSET_TYPES = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static final int FLOORMAP_ASSET_FOLLOWING = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * The serialization (saved instance state) Bundle key representing the activated item position. Only used on tablets.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private TextView labEmpty;
	private Bundle loaderBundle;

	/**
	 * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(FloorMapAssetVO item);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(FloorMapAssetVO item) {
		}
	};

	/**
	 * The current activated item position. Only used on tablets.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * Flat rows for the adapter: each floor map's SectionItem header is followed by that map's
	 * FloorMapAssetVO rows.
	 */
	private List<Object> sectionedAssetList = new ArrayList<Object>();
	private List<FloorMapVO> floorMaps = new ArrayList<FloorMapVO>();
	private List<FloorMapAssetTypeVO> floorMapAssetTypes = new ArrayList<FloorMapAssetTypeVO>();
	private AssetListArrayAdapter adapter = null;
	private List<String> followingIds = new ArrayList<String>();
	private boolean modeFollowing = true;
	private String whereClause = null;

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
	 */
	public FloorMapAssetListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent is read only on a fresh create, so a restored fragment keeps the current
		// value of modeFollowing.
		if (savedInstanceState == null) { // this is a new state (not restored after rotate)
			Intent i = getActivity().getIntent();
			if (i != null) {
				modeFollowing = i.getBooleanExtra(ARG_FOLLOWING_ONLY, true);
			}
		}

		// The adapter wraps sectionedAssetList itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapter = new AssetListArrayAdapter(getActivity(), sectionedAssetList);
		setListAdapter(adapter);
		
		loaderBundle = new Bundle();
		loaderBundle.putString("selection", null);
		// The followed ids are loaded first so they are already present when the assets are
		// filtered in following mode.
		getActivity().getLoaderManager().initLoader(FLOORMAP_ASSET_FOLLOWING, loaderBundle, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_generic, null);
		
		labEmpty = (TextView) view.findViewById(R.id.labEmpty);
		if (labEmpty != null) {
			labEmpty.setText(R.string.floormap_asset_list_empty);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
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
		super.onListItemClick(listView, view, position, id);

		// Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
		FloorMapAssetVO item = (FloorMapAssetVO) sectionedAssetList.get(position);
		mCallbacks.onItemSelected(item);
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
	 * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	// //////////////////////////////////////////
	// the Floor map content
	// //////////////////////////////////////////
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		if (FLOORMAP_ASSETS == id) {
			List<String> floorMapIds = new ArrayList<String>();
			for (FloorMapVO map : floorMaps) {
				floorMapIds.add(map.getId());
			}
			// The assets are limited to the loaded floor maps. For example, ids a and b give
			// FLOORMAPID IN ('a','b').
			String where = "FLOORMAPID IN (" + convert(floorMapIds) + ")";

			// An optional extra clause from setFilter is appended as raw SQL, joined with AND.
			String selection = args.getString("selection");
			if (selection != null) {
				where += " AND " + selection;
			}
			return new CursorLoader(getActivity(),
					MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, 
					null, where, null, "NAME COLLATE NOCASE");
		} else if (FLOORMAP_ASSET_TYPES == id) {
			return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, null, null,
					null);
		} else if (LOCATION_FLOORMAPS == id) {
			String where = "LOCATIONID = ?";
			// A missing locationId extra becomes the text "null" through String.valueOf.
			String[] whereArgs = new String[] { String.valueOf(getActivity().getIntent().getStringExtra("locationId")) };
			
			return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, null, where, whereArgs,
					"FLOORORDER, NAME COLLATE NOCASE");
		} else if (FLOORMAP_ASSET_FOLLOWING == id) {
			String where = "PROFILETYPE = 'asset'";

			return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_FOLLOWING_URI, null, where, null, null);
		}
		
		return null;
	}

	/**
	 * Joins the values as single-quoted, comma-separated SQL literals, inserted as they are. For
	 * example, [a, b] gives 'a','b', and an empty list gives an empty string.
	 */
	public static String convert(List<String> list) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			sb.append("'").append(iterator.next()).append("'").append((iterator.hasNext() ? "," : ""));
		}
		return sb.toString();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// When no floor maps are found, the chain stops here, no asset loader is started, and the
		// list stays empty.
		if (LOCATION_FLOORMAPS == loader.getId()) {
			floorMaps.clear();
			if (data.moveToFirst()) {
				do {
					FloorMapVO map = new FloorMapVO(data);
					floorMaps.add(map);
				} while (data.moveToNext());

				// Start the asset types loader on a later pass of the main loop
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// This loader is registered on the fragment's LoaderManager, while the
						// following and floor map loaders use the activity's.
						getLoaderManager().initLoader(FLOORMAP_ASSET_TYPES, getActivity().getIntent().getExtras(), FloorMapAssetListFragment.this);
					}
				});
			}
		} else if (FLOORMAP_ASSETS == loader.getId()) {
			List<FloorMapAssetVO> assets = new ArrayList<FloorMapAssetVO>();
			assets.clear();
			sectionedAssetList.clear();
			if (data.moveToFirst()) {
				do {
					String assetId = data.getString(data.getColumnIndexOrThrow("ID"));
					// In following mode, only assets whose ID was returned by the following loader
					// are kept.
					if (!modeFollowing || (modeFollowing && followingIds.contains(assetId))) {
						FloorMapAssetVO asset = new FloorMapAssetVO(data);
						assets.add(asset);
					}
				} while (data.moveToNext());

				// Sections follow floorMaps order (FLOORORDER, then NAME), and the assets in each
				// section keep the cursor's NAME order. A map with no matching assets gets no
				// header. For example, map A with a1 and a2 and an empty map B give [A, a1, a2].
				sectionedAssetList.clear();
				for (FloorMapVO map : floorMaps) {
					List<FloorMapAssetVO> mapAssets = new ArrayList<FloorMapAssetVO>();
					for (FloorMapAssetVO asset : assets) {
						if (asset.getFloorMapId().equals(map.getId())) {
							mapAssets.add(asset);
						}
					}
					if (mapAssets.size() > 0) {
						sectionedAssetList.add(new SectionItem(map.getName()));
						sectionedAssetList.addAll(mapAssets);
					}
				}
			}

			// The adapter is notified right away, in the same pass that changed the list.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		} else if (FLOORMAP_ASSET_TYPES == loader.getId()) {

			// When the type cursor is empty, the assets loader is never started.
			if (data.moveToFirst()) {
				do {
					FloorMapAssetTypeVO assetType = new FloorMapAssetTypeVO(data);
					floorMapAssetTypes.add(assetType);
				} while (data.moveToNext());

				// Start the assets loader on a later pass of the main loop
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						getLoaderManager().initLoader(FLOORMAP_ASSETS, getActivity().getIntent().getExtras(), FloorMapAssetListFragment.this);
					}
				});
			}
		} else if (FLOORMAP_ASSET_FOLLOWING == loader.getId()) {
			// The ids are replaced on every delivery, so the last result decides the following
			// filter.
			followingIds.clear();
			if (data.moveToFirst()) {
				do {
					String elementId = data.getString(data.getColumnIndex("ELEMENTID"));
					followingIds.add(elementId);
				} while (data.moveToNext());
			}

			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Starts the floor map step of the chain on the activity's LoaderManager, with
					// the same null-selection bundle.
					getActivity().getLoaderManager().initLoader(LOCATION_FLOORMAPS, loaderBundle, FloorMapAssetListFragment.this);
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the assets loader owns the visible rows, so only its reset empties the list.
		if (loader.getId() == FLOORMAP_ASSETS) {
			sectionedAssetList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adapter over two row kinds, SectionItem headers and FloorMapAssetVO assets, backed by the
	 * fragment's shared list.
	 */
	private class AssetListArrayAdapter extends ArrayAdapter<Object> {
		List<Object> mIdMap = new ArrayList<Object>();

		public AssetListArrayAdapter(Context context, List<Object> objects) {
			super(context, 0, objects);
			mIdMap = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// TODO: use ViewHolder pattern !!!
			Object obj = mIdMap.get(position);
			LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = null;
			if (obj instanceof SectionItem) {
				SectionItem item = (SectionItem) obj;
				// A recycled view is reused only if it is a header view, checked by the presence
				// of list_section_item.
				if (convertView == null || convertView.findViewById(R.id.list_section_item) == null) {
					view = vi.inflate(R.layout.listview_section_header, null);
				} else {
					view = convertView;
				}

				// setOnClickListener makes the view clickable even with a null listener. The
				// header then consumes taps, and ListView does not report them as item clicks.
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);

				final TextView sectionView = (TextView) view.findViewById(R.id.list_item_section_text);
				sectionView.setText(item.getTitle());

			} else if (obj instanceof FloorMapAssetVO) {
				FloorMapAssetVO item = (FloorMapAssetVO) obj;
				if (convertView == null || convertView.findViewById(R.id.asset_list_item_container) == null) {
					view = vi.inflate(R.layout.floormap_asset_list_item, null);
				} else {
					view = convertView;
				}

				TextView itemView = (TextView) view.findViewById(R.id.asset_name);
				itemView.setText(item.getName());

				itemView = (TextView) view.findViewById(R.id.asset_description);
				itemView.setText(item.getDesc());

				ImageView statusImage = (ImageView) view.findViewById(R.id.iconStatus);
				// Asset status 0 shows orange and 2 shows red. Status 1 and any other value show
				// green.
				switch (item.getAssetStatus()) {
				case 0:
					statusImage.setImageResource(R.drawable.status_small_orange);
					break;
				case 2:
					statusImage.setImageResource(R.drawable.status_small_red);
					break;
				case 1:
				default:
					statusImage.setImageResource(R.drawable.status_small_green);
					break;
				}

				ProfileImageIcon assetImage = (ProfileImageIcon) view.findViewById(R.id.imageView1);
				assetImage.setDefaultIcon(R.drawable.placeholder_workspace_70);
				// A new thumbnail task is started each time an asset row is bound.
				ProfileThumbnailTask task = new ProfileThumbnailTask(getActivity(), item.getId(), assetImage, SocialItemType.ASSET);
				task.execute(new Void[0]);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	/**
	 * A mode change reruns the assets query with the last filter. force is set because the clause
	 * itself has not changed.
	 */
	public void setFollowingMode(boolean modeFollowing) {
		if (this.modeFollowing != modeFollowing) {
			this.modeFollowing = modeFollowing;
			setFilter(whereClause, true);
		}
	}

	public void setFilter(String selection) {
		setFilter(selection, false);
	}

	/**
	 * Restarts the assets loader only when the selection differs from the last one, or when force
	 * is set. A null selection never counts as the same, so setFilter(null) always restarts.
	 */
	private void setFilter(String selection, boolean force) {
		
		boolean sameClause = false;
		if(this.whereClause!=null && this.whereClause.equals(selection)){
			sameClause = true;
		}

		if (force || !sameClause ) {
			this.whereClause = selection;
			
			// set the query filter
			Bundle args = new Bundle();
			args.putString("selection", selection);
			getLoaderManager().restartLoader(FLOORMAP_ASSETS, args, this);
			
		}
	}
}
