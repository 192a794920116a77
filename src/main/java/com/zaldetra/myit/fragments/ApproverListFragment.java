/*
 * Lists the approvers for one detail id. A CursorLoader queries the content provider's approver
 * URI with the selection "DETAILID=?" and sorts by modified date, newest first. The cursor is
 * shown through ApproverCursorAdapter. The detail id comes from the arguments in onCreate or from
 * setDetailId. Calls to setDetailId after onCreate restart the query, and earlier calls only store
 * the id for onCreate to use.
 */
package com.zaldetra.myit.fragments;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ApproverCursorAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.LoaderIdGenerator;

public class ApproverListFragment extends ListFragment
                                  implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String DETAIL_ID = "detail_id";

    private static final String SELECTION = "selection";
    private static final String SELECTION_ARGS = "selection_args";

    private String detailId;
    private ApproverCursorAdapter adapter;
    /**
     * A loader id taken from the generator for each instance, so several of these fragments can
     * share a LoaderManager.
     */
    private int approverLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
    /**
     * One Bundle is reused for every load: the constructor puts the fixed selection and
     * setDetailId replaces the selection argument.
     */
    private final Bundle approverLoaderBundle = new Bundle();
    /**
     * Becomes true at the end of onCreate; until then setDetailId does not touch the
     * LoaderManager.
     */
    private boolean onCreateCompleted = false;


    public ApproverListFragment() {
        approverLoaderBundle.putString(SELECTION, "DETAILID=?");
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
        approverLoaderBundle.putStringArray(SELECTION_ARGS, new String[]{detailId});
        if (onCreateCompleted) {
            // Re-load approvers for the detail ID.
            loadApprovers();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ApproverCursorAdapter(getActivity(), R.layout.approver_list_item);
        setListAdapter(adapter);

        Bundle arguments = getArguments();
        if (arguments != null) {
            setDetailId(arguments.getString(DETAIL_ID));
        }
        // Without a detail id no query starts, and the list stays empty until setDetailId is
        // called.
        if (detailId != null) {
            loadApprovers();
        }
        onCreateCompleted = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout parameters from the XML are not
        // applied.
        return inflater.inflate(R.layout.approver_list, null);
    }

    private void loadApprovers() {
        Loader<Cursor> loader = getLoaderManager().getLoader(approverLoaderId);
        // An existing loader is restarted with the current bundle. initLoader reuses an existing
        // loader together with the arguments it was created with.
        if (loader != null) {
            getLoaderManager().restartLoader(approverLoaderId, approverLoaderBundle, this);
        } else {
            getLoaderManager().initLoader(approverLoaderId, approverLoaderBundle, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The arguments are the shared Bundle, so the query uses the detail id from the most
        // recent setDetailId.
        return new CursorLoader(getActivity(),
                                MyitContentProvider.CONTENT_APPROVER_URI,
                                null,                   // projection
                                args.getString(SELECTION),
                                args.getStringArray(SELECTION_ARGS),
                                "MODIFIEDDATE DESC");  // Sort
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the previous cursor open; the loader owns its cursors and closes them.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
