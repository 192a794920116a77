/*
 * Shows service request definitions from the content provider in a pull-to-refresh list and
 * reports the ID of a tapped row to the hosting activity. The hosting fragment picks a quick-pick
 * query through showProblemQuickPick or showOtherQuickPick, which only store a selection and a
 * sort order in loaderBundle. The cursor loader is restarted with that bundle on every resume and
 * destroyed on every stop. Pulling to refresh asks the data provider to sync definitions and then
 * stops the spinner; the rows themselves come only from the loader. The activity must implement
 * Callbacks.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ServiceRequestDefinitionCursorAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;

public class ServiceRequestDefinitionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int SERVICE_REQUEST_DEFINITION_LOADER_ID = 0;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Checked row, or INVALID_POSITION when none is checked; saved with the instance state only
     * when set.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private Callbacks mCallbacks = sDummyCallbacks;
    private ServiceRequestDefinitionCursorAdapter adapter = null;
    /**
     * Holds the "selection" and "order" strings that onCreateLoader reads; while empty, no query
     * has been chosen and nothing is loaded.
     */
    private Bundle loaderBundle = new Bundle();
    private DataProvider mDataProvider;
    private SwipeRefreshLayout mServiceRequestSwipeRefreshLayout;
    private ListView mList;

    public interface Callbacks {
        void onServiceRequestDefinitionSelected(String id);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onServiceRequestDefinitionSelected(String id) { }
    };

    public ServiceRequestDefinitionListFragment() {
    }

    /**
     * Only stores the query, which takes effect at the next onResume, so a call made while the
     * fragment is resumed does not reload the list by itself.
     */
    public void showProblemQuickPick() {
        clearLoaderBundleIfNeeded();
        // Supported quick-pick problem definitions sorted by QUICKPICKORDER; the other variant
        // differs only in ISPROBLEM=0.
        loaderBundle.putString("selection", "ISQUICKPICK=1 AND ISPROBLEM=1 AND ISSUPPORTED=1");
        loaderBundle.putString("order", "QUICKPICKORDER");
    }

    public void showOtherQuickPick() {
        clearLoaderBundleIfNeeded();
        loaderBundle.putString("selection", "ISQUICKPICK=1 AND ISPROBLEM=0 AND ISSUPPORTED=1");
        loaderBundle.putString("order", "QUICKPICKORDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_service_request_definition_list, container, false);
        mDataProvider = DataProviderFactory.create();
        mList = (ListView) root.findViewById(android.R.id.list);

        // Binds the TITLE column to the row's title text; the adapter starts with no cursor until
        // the loader delivers one.
        String[] uiBindFrom = {"TITLE"};
        int[] uiBindTo = {R.id.titleTextView};
        adapter = new ServiceRequestDefinitionCursorAdapter(getActivity(), R.layout.service_request_definition_list_item, null, uiBindFrom, uiBindTo, 0, getActivity().getContentResolver());
        mList.setAdapter(adapter);

        mServiceRequestSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        mServiceRequestSwipeRefreshLayout.setOnRefreshListener(new ServiceRequestDefinitionListFragment.SyncRefreshListener());

        // Restoring the checked row needs mList, so it runs only after the list view is found.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        return root;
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
    public void onResume() {
        super.onResume();
        // Restarting on each resume lets the list pick up a query that was set while the fragment
        // was stopped.
        refreshLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying the loader takes the cursor out of the adapter through onLoaderReset;
        // onResume creates the loader again.
        getLoaderManager().destroyLoader(SERVICE_REQUEST_DEFINITION_LOADER_ID);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Cursor cursor = adapter.getCursor();
        // Moves the adapter's cursor to the tapped row and reads its ID column, not the _id row
        // key; getColumnIndexOrThrow throws if the projection lacks ID.
        cursor.moveToPosition(position);
        String srdId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        mCallbacks.onServiceRequestDefinitionSelected(srdId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no row is checked, so on restore onCreateView leaves the list
        // unchecked.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivatedPosition(int position) {
        // Clearing unchecks the row checked before; e.g. after setActivatedPosition(4), passing
        // INVALID_POSITION unchecks row 4.
        if (position == ListView.INVALID_POSITION) {
            mList.setItemChecked(mActivatedPosition, false);
        } else {
            mList.setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        // _id is included because cursor adapters need it as the row id; ID is the key passed to
        // Callbacks.
        String[] projection = {"_id", "ID", "TITLE", "DESC"};

        // The bundle is loaderBundle, passed in by refreshLoader, which starts the loader only
        // when the bundle is not empty.
        String selection = bundle.getString("selection");
        String sortOrder = bundle.getString("order");

        return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRD_URI, projection, selection, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader that produced it manages closing
        // it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    private void clearLoaderBundleIfNeeded() {
        // Clearing before the new puts removes any keys left by an earlier mode choice.
        if (!loaderBundle.isEmpty()) {
            loaderBundle.clear();
        }
    }

    private void refreshLoader() {
        // Until a query has been chosen, no loader is started and the list stays empty.
        if (loaderBundle.size() == 0) {
            return;
        }

        getLoaderManager().restartLoader(SERVICE_REQUEST_DEFINITION_LOADER_ID, loaderBundle, this);
    }

    private void syncData() {
        mDataProvider.syncSRDs(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The spinner is stopped on success and on error alike, so a failed sync does not
                // leave it spinning.
                mServiceRequestSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mServiceRequestSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            syncData();
        }
    }

}
