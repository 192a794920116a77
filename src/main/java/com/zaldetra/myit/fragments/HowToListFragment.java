package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.HowToActivity;
import com.zaldetra.myit.adapters.HowToListAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.LoaderIdGenerator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list fragment representing a list of how tos. This fragment also supports tablet devices by allowing list items to be given an 'activated' state
 * upon selection. This helps indicate which item is currently being viewed.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class HowToListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * One row of the list, either a how-to, a quick link, or a header for one of those types.
	 */
	public static class DataItem implements Comparable<DataItem> {
		public enum Type {
			QUICK_LINK, HOW_TO
		}

		private String id;
		private String name;
		private String description;
		private String url;
		private Type type;
		private boolean isHeader;
		
		private DataItem() {
		}

		/**
		 * A header carries only a name and a type. id, description and url stay null.
		 */
		static DataItem getHeaderItemForType(Type type, String name) {
			DataItem dataItem = new DataItem();
			dataItem.isHeader = true;
			dataItem.name = name;
			dataItem.type = type;
			return dataItem;
		}

		/**
		 * Regular (non-header) item.
		 */
		private DataItem(String id, String name, String description, String url, Type type) {
			super();
			this.id = id;
			this.name = name;
			this.description = description;
			this.url = url;
			this.type = type;
			this.isHeader = false;
		}

		public String getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public Type getType() {
			return type;
		}

		public boolean isHeader() {
			return isHeader;
		}

		/**
		 * Collection should be sorted by {@link #type}. Headers are always first within their type.
		 */
		@Override
		public int compareTo(DataItem item) {
			// Quick links sort before how-tos because of the enum order. Collections.sort is
			// stable, so non-header items keep their loaded NAME order within a type.
			int result = Integer.valueOf(type.ordinal()).compareTo(Integer.valueOf(item.type.ordinal()));
			if (result == 0) {
				// items are of the same type
				// header precedes normal items
				if (isHeader) {
					return -1;
				}
				if (item.isHeader) {
					return 1;
				}
			}
			return result;
		}

	}

	/**
	 * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onHowToSelected(DataItem item);
	}

	/**
	 * The serialization (saved instance state) Bundle key representing the activated item position. Only used on tablets.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * Key for the last loader arguments, saved so the same search is rerun after recreation.
	 */
	private static final String STATE_SEARCH = "search_state";

	/**
	 * How to loader id.
	 */
	private static final int HOW_TO_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * Quick link loader id.
	 */
	private static final int QUICK_LINK_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onHowToSelected(DataItem item) {
		}
	};

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position. Only used on tablets.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * List content.
	 */
	private ArrayList<DataItem> listContent;

	/**
	 * All how to items.
	 */
	private ArrayList<DataItem> allHowToItems;

	/**
	 * All quick link items.
	 */
	private ArrayList<DataItem> allQuickLinkItems;

	/**
	 * For how to list element
	 */
	private HowToListAdapter adapter = null;

	private Bundle searchState = null;

	private Bundle filterArguments;

	/**
	 * The listener for the outer class.
	 */
	private SwipeRefreshLayoutEnablingListener mSwipeRefreshLayoutEnablingListener;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
	 */
	public HowToListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the host is HowToActivity, the browse-all row layout is used.
		int howToListRes = R.layout.howto_list_item;
		
		if (getActivity() instanceof HowToActivity) {
			howToListRes = R.layout.howto_browse_all_list_item;
		}
		
		listContent = new ArrayList<DataItem>();
		adapter = new HowToListAdapter(getActivity(), howToListRes, listContent);
		setListAdapter(adapter);

		// Both loaders receive these args, but only the how-to loader reads them.
		Bundle args = null;
		if (savedInstanceState != null) {
			// saved search
			args = savedInstanceState.getBundle(STATE_SEARCH);
		} else {
			// search from the launching intent
			args = getActivity().getIntent().getExtras();
		}
		
		getLoaderManager().initLoader(HOW_TO_LOADER_ID, args, this);
		getLoaderManager().initLoader(QUICK_LINK_LOADER_ID, args, this);
		
		allHowToItems = new ArrayList<HowToListFragment.DataItem>();
		allQuickLinkItems = new ArrayList<HowToListFragment.DataItem>();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mSwipeRefreshLayoutEnablingListener != null) {
                    boolean enable = false;
                    // Refresh is enabled only when the list is scrolled fully to the top. An empty
                    // list keeps it disabled.
                    if (getListView().getChildCount() > 0) {
                        // check if first item is fully visible
                        boolean firstItemVisible = getListView().getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = getListView().getChildAt(0).getTop() == 0;
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    mSwipeRefreshLayoutEnablingListener.onChanged(enable);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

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
	
	/**
	 * Applies a filter that setFilter stored while the fragment was not added.
	 */
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);
		if (filterArguments != null) {
			getLoaderManager().initLoader(HOW_TO_LOADER_ID, filterArguments, this);
		}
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
        DataItem item = adapter.getItem(position);
        mCallbacks.onHowToSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        
        // searchState holds the args of the last how-to loader, and may be null.
        outState.putBundle(STATE_SEARCH, searchState);
    }

	public void setSwipeRefreshLayoutEnablingListener(SwipeRefreshLayoutEnablingListener listener) {
        mSwipeRefreshLayoutEnablingListener = listener;
    }

    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * This bundle has no sort_order, so onCreateLoader uses a null sort order instead of NAME
     * COLLATE NOCASE.
     */
    public void setFilter(String selection) {
    	Bundle args = new Bundle();
		args.putString("selection", selection);
    	getLoaderManager().restartLoader(HOW_TO_LOADER_ID, args, this);        
    }
    
    public void setFilter(String selection, String sort) {
    	filterArguments = new Bundle();
		filterArguments.putString("selection", selection);
		filterArguments.putString("sort_order", sort);
		// While the fragment is not added, the filter is only stored, to be applied in onAttach.
		if (!isAdded()) {
			return;
		}
        getLoaderManager().restartLoader(HOW_TO_LOADER_ID, filterArguments, this);        
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (HOW_TO_LOADER_ID == id) {
			String selection = null;
			// The NAME sort applies only when args is null. With args, sort_order is taken as
			// given, even when missing.
			String sort = "NAME COLLATE NOCASE";
			// Remembered for onSaveInstanceState.
			searchState = args;
			if (args != null) {
				selection = args.getString("selection");
				sort = args.getString("sort_order");
			}
			
			loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_HOWTO_URI, null, selection, null, sort);
		} else if (QUICK_LINK_LOADER_ID == id) {
			loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_QUICK_LINK_URI, null, null, null, "NAME COLLATE NOCASE");
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == HOW_TO_LOADER_ID) {
			parseHowToCursor(cursor);
		} else if (loader.getId() == QUICK_LINK_LOADER_ID) {
			parseQuickLinkCursor(cursor);
		}

		// Sorting after each load moves both headers into place and groups the rows by type.
		if (listContent != null && !listContent.isEmpty()) {
			Collections.sort(listContent);// sort to move headers in the right
												// places and group by type
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// nothing to do
	}

	/**
	 * Rebuilds listContent from the last quick links plus the new how-tos. An empty cursor clears
	 * the how-to items, and a header is added only when there are rows.
	 */
	private void parseHowToCursor(Cursor cursor) {
		listContent.clear();
		listContent.addAll(allQuickLinkItems);

		allHowToItems = new ArrayList<DataItem>(cursor.getCount());
		if (cursor.moveToFirst()) {
			String headerName = getString(R.string.how_to_header);
			allHowToItems.add(DataItem.getHeaderItemForType(DataItem.Type.HOW_TO, headerName));
			do {
				String id = getString(cursor, "ID");
				String title = getString(cursor, "NAME");
				String description = getString(cursor, "DESC");
				DataItem item = new DataItem(id, title, description, null, DataItem.Type.HOW_TO);
				allHowToItems.add(item);
			} while (cursor.moveToNext());

		}

		listContent.addAll(allHowToItems);
	}

	/**
	 * Mirror of parseHowToCursor: the last how-tos plus the new quick links.
	 */
	private void parseQuickLinkCursor(Cursor cursor) {
		listContent.clear();
		listContent.addAll(allHowToItems);

		if (cursor.moveToFirst()) {
			allQuickLinkItems = new ArrayList<DataItem>(cursor.getCount());
			String headerName = getString(R.string.quick_links);
			allQuickLinkItems.add(DataItem.getHeaderItemForType(DataItem.Type.QUICK_LINK, headerName));
			do {
				String id = getString(cursor, "ID");
				String title = getString(cursor, "NAME");
				String description = getString(cursor, "DESC");
				String url = getString(cursor, "URL");
				DataItem item = new DataItem(id, title, description, url, DataItem.Type.QUICK_LINK);
				allQuickLinkItems.add(item);
			} while (cursor.moveToNext());
		}

		listContent.addAll(allQuickLinkItems);
	}

	private String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	@Override
	public void onStart() {
		super.onStart();

		getLoaderManager().initLoader(HOW_TO_LOADER_ID, searchState, this);
		getLoaderManager().initLoader(QUICK_LINK_LOADER_ID, searchState, this);
	}

	/**
	 * Both loaders are destroyed on every stop.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Clean up all launched loaders
		getLoaderManager().destroyLoader(HOW_TO_LOADER_ID);
		getLoaderManager().destroyLoader(QUICK_LINK_LOADER_ID);
	}

	/**
	 * Receives true only when the list is at its very top, so a pull-to-refresh can be allowed.
	 */
	public interface SwipeRefreshLayoutEnablingListener {
        void onChanged(boolean enable);
    }
}
