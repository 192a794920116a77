/*
 * Shows one level of a category tree as a single list: child categories first, then the service
 * request definitions under the same parent, each read through its own CursorLoader. The show...
 * methods, or the fragment arguments in onCreate, first fill the two selection bundles. onResume
 * then starts or restarts each loader whose bundle is non-empty, and onCreateLoader builds its
 * query from that bundle. onLoadFinished joins the two cursors into one MergeCursor for the
 * adapter once both have delivered. Every row carries a TYPE column of 'C' or 'S', which
 * onListItemClick uses to route the tap to the host's Callbacks.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.CategoryServiceRequestDefinitionCursorAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.interfaces.IActionbarStateHandler;
import com.zaldetra.myit.interfaces.Titleable;
import com.zaldetra.myit.share.DeepLink;
import com.zaldetra.myit.share.DeepLinks;
import com.zaldetra.myit.share.ShareDeepLinkWrapper;
import com.zaldetra.myit.util.LoaderIdGenerator;

/**
 * A list fragment representing a list of categories and service request definitions. List items
 * can be given an 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class CategoryServiceRequestDefinitionListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, Titleable {

	/**
	 * Argument key for the parent category id; when it is absent or null, the top level is shown.
	 */
	public final static String PARENT_ID = "parent_id";
	/**
	 * Alias of the constant column each query adds: 'C' on category rows and 'S' on definition
	 * rows, so a merged row shows where it came from.
	 */
	private static final String COLUMN_TYPE = "TYPE";

	private String providerSourceName;
	/**
	 * 1 selects problem categories and definitions, and any other non-zero value selects the other
	 * kind; 0, the value when no argument is given, means onCreate prepares no query.
	 */
	private int mode;

	private String parentId; // parent category id, null for top level

	private SwipeRefreshLayout mCategorySwipeRefreshLayout;

	private CategoryServiceRequestDefinitionCursorAdapter adapter = null;

	/**
	 * Selection, selection arguments and order for each loader.
	 */
	private Bundle categoryLoaderBundle, serviceRequestDefinitionLoaderBundle;

	/**
	 * Loader state: whether each loader has delivered data and whether it was created.
	 */
	private boolean categoryLoaderFinished, serviceRequestDefinitionLoaderFinished;
	/**
	 * Set when the LoaderManager builds a loader, so later refreshes call restartLoader with the
	 * current bundle instead of initLoader, which keeps an existing loader's old arguments.
	 */
	private boolean categoryLoaderCreated, serviceRequestDefinitionLoaderCreated;

	/**
	 * Latest cursor from each loader, held until both are ready to be merged.
	 */
	private Cursor categoryCursor, serviceRequestDefinitionCursor;

	/**
	 * Loader unique Ids
	 */
	private int categoryLoaderId;
	/**
	 * Both ids are fixed in the constructor; onCreateLoader and the load callbacks tell the two
	 * loaders apart only by these values.
	 */
	private int serviceRequestDefinitionLoaderId;

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * Set only when the host activity implements IActionbarStateHandler; while it is null,
	 * setTitle stores the title without pushing it to the action bar.
	 */
	private IActionbarStateHandler mActionbarTitleHandler;

	/**
	 * Current data provider to handle operations with data.
	 */
	private DataProvider mDataProvider;
	private String title;

	/**
	 * A callback interface that all activities containing this fragment must implement. This
	 * mechanism allows activities to be notified of item selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when a categoryId has been selected.
		 */
		public void onCategorySelected(String dataSourceName, int mode, String categoryId,
				String categoryName);

		/**
		 * Callback for when a serviceRequestDefinitionId has been selected.
		 *
		 * @param serviceRequestDefinitionId the id of the service request definition.
		 */
		public void onServiceRequestDefinitionSelected(String serviceRequestDefinitionId);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when
	 * this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {

		@Override
		public void onCategorySelected(String dataSourceName, int mode, String categoryId,
				String categoryName) {

		}

		@Override
		public void onServiceRequestDefinitionSelected(String serviceRequestDefinitionId) {

		}
	};

	/**
	 * Bundle key that onViewCreated reads to restore the checked list position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/*
	* Category Loader Management
	*/

	/**
	 * Show both problem categories and service request definitions for parentId
	 */
	public void showProblemCategoriesAndServiceRequestDefinitionsForParent(String dataSourceName,
			String parentId) {
		// These calls only fill the selection bundles; nothing is queried until onResume calls the
		// refresh methods.
		showProblemCategoriesForParent(dataSourceName, parentId);

		// Problem mode pairs categories flagged for problem definitions with definitions where
		// ISPROBLEM=1.
		this.showServiceRequestDefinitionsForParent(dataSourceName, parentId, true);
	}

	/**
	 * Show both other categories and service request definitions for parentId
	 */
	public void showOtherCategoriesAndServiceRequestDefinitionsForParent(String dataSourceName,
			String parentId) {
		// Other mode pairs categories flagged for other definitions with definitions where
		// ISPROBLEM=0.
		showOtherCategoriesForParent(dataSourceName, parentId);

		this.showServiceRequestDefinitionsForParent(dataSourceName, parentId, false);
	}

	private void showProblemCategoriesForParent(String dataSourceName, String parentId) {
		// Mode 1 filters on CATEGORY.CONTAINSSUPPORTEDPROBLEMSRDS=1.
		showCategoriesForParent(dataSourceName, parentId, 1);
	}

	private void showOtherCategoriesForParent(String dataSourceName, String parentId) {
		// Mode 2 takes the else branch below, which filters on
		// CATEGORY.CONTAINSSUPPORTEDOTHERSRDS=1.
		showCategoriesForParent(dataSourceName, parentId, 2);
	}

	/**
	 * Show Categories for Given SourceName it will show problem or other categories depending on
	 * mode
	 */
	private void showCategoriesForParent(String dataSourceName, String parentId, int mode) {
		// Stored so that list clicks and the share link report the source, parent and mode
		// currently shown.
		this.providerSourceName = dataSourceName;
		this.parentId = parentId;
		this.mode = mode;

		if (mode == 1) {
			String[] selectionArgs = { "" + parentId };

			if (parentId != null) {
				categoryLoaderBundle.putString("selection",
						"CATEGORYHIERARCHYMAP.PARENTCATEGORYID=? and "
								+ "CATEGORY.CONTAINSSUPPORTEDPROBLEMSRDS=1");
				categoryLoaderBundle.putStringArray("selectionArgs",
						selectionArgs);
			} else {
				// Top-level categories only.
				categoryLoaderBundle.putString("selection",
						"CATEGORYHIERARCHYMAP.PARENTCATEGORYID is null and "
								+ "CATEGORY.CONTAINSSUPPORTEDPROBLEMSRDS=1");
				// The bundle is reused across parents, so an argument left from an earlier parent
				// is removed; the 'is null' selection has no '?' to bind it to.
				categoryLoaderBundle.remove("selectionArgs");
			}
		} else {
			if (parentId != null) {
				String[] selectionArgs = { parentId };
				categoryLoaderBundle.putString("selection",
						"CATEGORYHIERARCHYMAP.PARENTCATEGORYID=? and "
								+ "CATEGORY.CONTAINSSUPPORTEDOTHERSRDS=1");
				categoryLoaderBundle.putStringArray("selectionArgs",
						selectionArgs);
			} else {
				// Top-level categories only.
				categoryLoaderBundle.putString("selection",
						"CATEGORYHIERARCHYMAP.PARENTCATEGORYID is null and "
								+ "CATEGORY.CONTAINSSUPPORTEDOTHERSRDS=1");
				categoryLoaderBundle.remove("selectionArgs");
			}
		}

		// Categories follow their hierarchy order (ZORDER), with ties broken by name.
		categoryLoaderBundle.putString("order", "CATEGORYHIERARCHYMAP.ZORDER,"
						+ "CATEGORY.NAME");
	}

	/**
	 * The first call uses initLoader; after the loader has been built, restartLoader makes a
	 * changed bundle take effect.
	 */
	private void refreshCategoryLoader() {
		if (categoryLoaderCreated) {
			getLoaderManager().restartLoader(categoryLoaderId, categoryLoaderBundle, this);
		} else {
			getLoaderManager().initLoader(categoryLoaderId, categoryLoaderBundle, this);
		}
	}

	private Loader<Cursor> createCategoryLoader(Bundle b) {
		// These columns line up with the definition query (_id, ID, NAME, DESC, TYPE, ICON,
		// IMAGEURL), so the adapter and onListItemClick read both kinds of row by the same names.
		String[] projections = { "CATEGORY._id",
				"CATEGORY.ID",
				"CATEGORY.NAME",
				"CATEGORY.DESC",
				"'C' AS "
						+ COLUMN_TYPE, "CATEGORY.ICON",
				"CATEGORY.IMAGEURL" };

		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				MyitContentProvider.CONTENT_CATEGORY_AND_CATEGORYHIERARCHYMAP_URI, projections,
				b.getString("selection"),
				b.getStringArray("selectionArgs"),
				b.getString("order"));
		// Recorded when the loader is actually built, which switches refreshCategoryLoader to
		// restartLoader.
		categoryLoaderCreated = true;
		return cursorLoader;
	}

	/*
	* Service request Definition Loader Management
	*/

	/**
	 * Show ServiceRequestDefinitions for Given SourceName and Parent Category Id
	 */
	private void showServiceRequestDefinitionsForParent(String dataSourceName, String parentId,
			boolean showProblems) {
		this.providerSourceName = dataSourceName;
		// With a parent, definitions are matched by CATEGORYID, and showProblems picks the
		// ISPROBLEM value; for example, true gives 'ISPROBLEM=1'.
		if (parentId != null) {
			serviceRequestDefinitionLoaderBundle
					.putString("selection",
							"CATEGORYID=? and ISSUPPORTED=1 and ISPROBLEM="
									+ (showProblems ? "1" : "0"));

			String[] selectionArgs = { parentId };
			serviceRequestDefinitionLoaderBundle.putStringArray(
					"selectionArgs", selectionArgs);
		} else {
			// Definitions without a category only.
			serviceRequestDefinitionLoaderBundle
					.putString("selection",
							"CATEGORYID is null and ISSUPPORTED=1 and ISPROBLEM="
									+ (showProblems ? "1" : "0"));
			// Drops the argument of a previous parent because the bundle is reused and this
			// selection has no placeholder.
			serviceRequestDefinitionLoaderBundle
					.remove("selectionArgs");
		}

		// NAME here is the alias that the projection gives to TITLE.
		serviceRequestDefinitionLoaderBundle.putString("order",
				"NAME");
	}

	private void refreshServiceRequestDefinitionLoader() {
		if (serviceRequestDefinitionLoaderCreated) {
			getLoaderManager().restartLoader(serviceRequestDefinitionLoaderId,
					serviceRequestDefinitionLoaderBundle, this);
		} else {
			getLoaderManager().initLoader(serviceRequestDefinitionLoaderId,
					serviceRequestDefinitionLoaderBundle, this);
		}
	}

	private Loader<Cursor> createServiceRequestDefinitionLoader(Bundle b) {
		// TITLE is renamed NAME and tagged 'S' as TYPE, which gives the same column names as the
		// category query.
		String[] projections = { "SERVICEREQUESTDEFINITION._id",
				"SERVICEREQUESTDEFINITION.ID",
				"TITLE as NAME",
				"DESC",
				"'S' AS " + COLUMN_TYPE,
				"SERVICEREQUESTDEFINITION.ICON",
				"SERVICEREQUESTDEFINITION.IMAGEURL"
		};

		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				MyitContentProvider.CONTENT_SRD_AND_CATEGORYSRD_URI, projections, b
				.getString("selection"),
				b.getStringArray("selectionArgs"),
				b.getString("order"));
		serviceRequestDefinitionLoaderCreated = true;
		return cursorLoader;
	}

	/*
	* FRAGMENT LIFECYCLE
	*/

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g.
	 * upon screen orientation changes).
	 */
	public CategoryServiceRequestDefinitionListFragment() {
		// Each instance takes two fresh ids from LoaderIdGenerator, and every loader call and
		// callback compares against them.
		categoryLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
		serviceRequestDefinitionLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu runs and can add the share item.
		setHasOptionsMenu(true);

		// Arguments may set the title, mode and parent; with a non-zero mode the queries are
		// prepared below, so the list loads at onResume without any show... call.
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("title")) {
				this.title = b.getString("title");
				setTitle(title);
			}
			if (b.containsKey("mode")) {
				this.mode = b.getInt("mode");
			}
			if (b.containsKey(PARENT_ID)) {
				this.parentId = b.getString(PARENT_ID);
			}
		}

		String[] from = new String[] { "NAME" };
		int[] to = new int[] { R.id.nameTextView };

		// The adapter starts with no cursor and binds only NAME to the text view; it also receives
		// the parent id and the content resolver.
		adapter = new CategoryServiceRequestDefinitionCursorAdapter(getActivity(),
				R.layout.category_service_request_definition_list_item, null, from, to, 0, parentId,
				getActivity().getContentResolver());
		setListAdapter(adapter);

		// The bundles are created here, so the show... methods need onCreate to have run before
		// they are called.
		categoryLoaderBundle = new Bundle();
		serviceRequestDefinitionLoaderBundle = new Bundle();

		if (this.mode != 0) {
			// The source name is not read from the arguments; these calls pass whatever
			// providerSourceName already holds.
			this.showCategoriesForParent(providerSourceName, this.parentId, mode);
			// Mode 1 maps to problem definitions, and any other non-zero mode maps to ISPROBLEM=0.
			this.showServiceRequestDefinitionsForParent(providerSourceName, this.parentId,
					mode == 1);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		// The provider is created here, and syncData uses it when the list is pulled down.
		mDataProvider = DataProviderFactory.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The title handler is optional, but the Callbacks are required and their absence throws.
		if (activity instanceof IActionbarStateHandler) {
			mActionbarTitleHandler = (IActionbarStateHandler) activity;
		}
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty bundle means no query has been prepared, so that loader is not started.
		if(!categoryLoaderBundle.isEmpty()){
			refreshCategoryLoader();
		}

		if(!serviceRequestDefinitionLoaderBundle.isEmpty()){
			refreshServiceRequestDefinitionLoader();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_service_request_definition_list, container,
				false);
		mCategorySwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.category_swiperefreshlayout);
		mCategorySwipeRefreshLayout.setOnRefreshListener(new SyncRefreshListener());
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The loaders are destroyed on every stop; onResume brings them back, and because the
		// created flags stay set, it does so through restartLoader.
		getLoaderManager().destroyLoader(categoryLoaderId);
		getLoaderManager().destroyLoader(serviceRequestDefinitionLoaderId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The share item is added only below the top level, since the deep link needs a parent
		// category id.
		if (parentId != null) {
			// Inflating only when the item is absent keeps it from being added twice when the menu
			// is built again.
			if (menu.findItem(R.id.share_link) == null) {
				inflater.inflate(R.menu.share_menu, menu);
			}

			MenuItem shareItem = menu.findItem(R.id.share_link);

			if (shareItem != null) {
				shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// The link is built at tap time from the source and parent shown at that
						// moment.
						ShareDeepLinkWrapper.shareContentItem(
								new DeepLink(providerSourceName, parentId,
										DeepLinks.SRD_CATEGORY), null, getActivity());
						return true;
					}
				});
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The adapter holds the MergeCursor, so positions run through the categories first and
		// then the definitions; with 3 categories, position 3 is the first definition.
		Cursor selectedCursor = adapter.getCursor();
		selectedCursor.moveToPosition(position);
		String elementId = selectedCursor.getString(selectedCursor
				.getColumnIndexOrThrow("ID"));

		String type = selectedCursor.getString(selectedCursor
				.getColumnIndexOrThrow(COLUMN_TYPE));

		// Any type other than 'S' is handled as a category, which also passes its name and the
		// current mode so the host can open the next level.
		if ("S".equals(type)) {
			mCallbacks.onServiceRequestDefinitionSelected(elementId);
		} else {
			String elementName = selectedCursor.getString(selectedCursor
							.getColumnIndexOrThrow("NAME"));
			mCallbacks.onCategorySelected(providerSourceName, mode, elementId, elementName);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated'
	 * state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row instead of checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Any id other than the category loader's is handled as the definition loader.
		return (id == categoryLoaderId) ? createCategoryLoader(bundle)
				: createServiceRequestDefinitionLoader(bundle);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == categoryLoaderId) {
			// Each loader sets only its own flag; the list changes only after both have delivered,
			// so categories are never shown without their definitions, or definitions without
			// their categories.
			categoryLoaderFinished = true;
			this.categoryCursor = cursor;
		}
		if (loader.getId() == serviceRequestDefinitionLoaderId) {
			serviceRequestDefinitionLoaderFinished = true;
			this.serviceRequestDefinitionCursor = cursor;
		}

		if (categoryLoaderFinished && serviceRequestDefinitionLoaderFinished) {
			Cursor[] cursors = new Cursor[] { categoryCursor, serviceRequestDefinitionCursor };
			adapter.setParentId(this.parentId);
			// The category cursor comes first in the merge, which puts categories above
			// definitions in the list.
			adapter.swapCursor(new MergeCursor(cursors));
		}
	}

	private void handleError() {
		ErrorHandler.handleOpenError(getActivity());
		getActivity().finish();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == categoryLoaderId) {
			categoryLoaderFinished = false;
			categoryCursor = null;
		}
		if (loader.getId() == serviceRequestDefinitionLoaderId) {
			serviceRequestDefinitionLoaderFinished = false;
			serviceRequestDefinitionCursor = null;
		}
		// A reset of either loader empties the list, because the merged cursor contains the cursor
		// being released; the cleared flag makes the list wait for fresh data from both.
		adapter.swapCursor(null);
	}

	@Override
	public void setTitle(String title) {
		// The title is stored even without a handler, so getTitle still returns it.
		this.title = title;
		if (mActionbarTitleHandler != null) {
			mActionbarTitleHandler.onActionbarSubtitleChanged(title, this);
		}
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		// Call syncData when SwipeRefreshLayout is swiped down.
		@Override
		public void onRefresh() {
			syncData();
		}

	}

	private void syncData() {
		// Both outcomes only stop the refresh indicator; nothing here reloads the list.
		mDataProvider.syncSRDs(new DataListener<Void>() {
			@Override
			public void onSuccess(Void result) {
				mCategorySwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(ErrorCode error) {
				mCategorySwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
}
