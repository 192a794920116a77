/*
 * Connects a SearchView so that every text change and every submit calls the listener, which then
 * reads the text through getSearchQuery. The view is either passed in or looked up in the activity
 * layout, and both constructors set it up the same way.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.app.Activity;
import android.support.v7.widget.SearchView;

import com.zaldetra.myit.R;

public class ImmersiveViewSearchController {
    private final FilterApplyListener mListener;
    private SearchView mSearchView;

    public ImmersiveViewSearchController(SearchView searchView, FilterApplyListener listener) {
        mListener = listener;
        mSearchView = searchView;
        initSearchView();
    }

    public ImmersiveViewSearchController(Activity activity, FilterApplyListener listener) {
        mListener = listener;
        mSearchView = (SearchView) activity.findViewById(R.id.search_view);
        initSearchView();
    }

    private void initSearchView() {
        mSearchView.clearFocus();
        // Keeps the query field expanded instead of collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(mSearchView.getContext().getString(R.string.search_hint_view_all));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mListener.onApply();
                // Returning true tells SearchView the submit was handled, so it skips its default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mListener.onApply();
                return true;
            }
        });
    }

    public String getSearchQuery() {
        // Returns null only when no view is held; otherwise it returns the current text, which may
        // be empty.
        return mSearchView != null ? mSearchView.getQuery().toString() : null;
    }
}
