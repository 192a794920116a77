/*
 * Connects a SearchView to a search results fragment kept on the fragment back stack under a
 * single tag. Text of three or more characters adds that fragment if it is absent and runs the
 * query in it; empty text pops the fragment; one or two characters do nothing.
 * onCreateInlineSearch debounces typing through a Handler, while onCreateOptionsMenu searches on
 * every keystroke using the view supplied by the subclass's findSearchView. With the
 * FragmentManager-only constructor, a back stack listener clears the query and hides the keyboard
 * once the fragment leaves the stack. onDestroy cancels any pending search and unregisters that
 * listener.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaldetra.myit.R;

/**
 * Various strategies for working with search view in Action Bar, etc.
 */
public abstract class SearchViewStrategy {

    /**
     * Used both as the fragment tag for lookup and as the back stack entry name for popping.
     */
    public static final String SEARCH_FRAGMENT_TAG = "searchFragment";

    private FragmentManager mFragmentManager;
    protected SearchView mSearchView;
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener;
    /**
     * Created only by onCreateInlineSearch and null otherwise, which is why onDestroy checks it.
     */
    private Handler mSearchHandler;

    protected SearchViewStrategy(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs on any back stack change, but acts only when the results fragment is gone
                // and a view is attached. Passing false to setQuery replaces the text without
                // submitting it.
                if (mFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG) == null &&
                        mSearchView != null) {
                    // search fragment was popped out of fragment stack - clear filter view and
                    // hide keyboard
                    mSearchView.setQuery("", false);
                    hideKeyboard();
                }
            }
        };
        mFragmentManager.addOnBackStackChangedListener(mBackStackChangedListener);
    }

    /**
     * This constructor registers no back stack listener, so a view set here is not cleared when
     * the fragment is popped.
     */
    protected SearchViewStrategy(FragmentManager fragmentManager, SearchView searchView) {
        mFragmentManager = fragmentManager;
        mSearchView = searchView;
    }

    /**
     * POP_BACK_STACK_INCLUSIVE pops the entry with this name together with every entry above it.
     * popBackStack is asynchronous, so the fragment leaves on a later pass.
     */
    public void resetSearch() {
        // clear 'search' from fragment stack (if present)
        mFragmentManager.popBackStack(SEARCH_FRAGMENT_TAG,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideKeyboard();
    }

    /**
     * Requires mSearchView to be set. The window token tells the input method which window's
     * keyboard to close, and clearFocus takes focus off the search field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mSearchView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    /**
     * Reuses an existing results fragment. Otherwise it adds a new one and calls
     * executePendingTransactions so the commit is applied immediately, before search is called on
     * the fragment.
     */
    private void performSearch(String query) {
        // if 'Search Fragment' is not in fragment stack - put it there
        SearchFragment fragment = (SearchFragment) mFragmentManager.findFragmentByTag(
                SEARCH_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = SearchFragment.newInstance();
            mFragmentManager.beginTransaction().add(R.id.search_result_fragment_container, fragment,
                    SEARCH_FRAGMENT_TAG).addToBackStack(SEARCH_FRAGMENT_TAG).commit();
            mFragmentManager.executePendingTransactions();
        }
        // start search query within 'Search Fragment'
        fragment.search(query);
    }

    public final void onCreateInlineSearch() {
        // new Handler() binds to the calling thread's looper, so delayed searches run on that
        // thread.
        mSearchHandler = new Handler();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Cancels any debounced search still waiting, so a submitted query is not followed
                // by a stale one.
                mSearchHandler.removeCallbacksAndMessages(null); // remove queued task
                submit(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Each change cancels the previous pending search. For example, typing p, pr and
                // pri within 500 ms triggers one search, for pri, after 500 ms without further
                // change.
                mSearchHandler.removeCallbacksAndMessages(null); // remove queued task
                mSearchHandler.postDelayed(new Runnable() { // queue search
                    @Override
                    public void run() {
                        submit(newText);
                    }
                }, FILTER_CHANGED_SEARCH_DELAY);
                return true;
            }

            private void submit(String query) {
                // Length rule: 3 or more characters searches and 0 resets. With 1 or 2 characters,
                // such as ab, the current results stay as they are.
                if (query.length() >= 3) {
                    performSearch(query);
                } else if (query.length() == 0) {
                    // search text is empty - reset search (remove 'search' fragment from back
                    // stack)
                    resetSearch();
                }
            }
        });
    }

    public final void onCreateOptionsMenu(Menu menu, View actionsProvidersView) {
        // The subclass supplies the view, and it replaces any view set through a constructor.
        mSearchView = findSearchView(menu, actionsProvidersView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                submit(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Unlike the inline variant, every change searches at once, with no delay.
                submit(s);
                return true;
            }

            private void submit(String query) {
                if (query.length() >= 3) {
                    performSearch(query);
                } else if (query.length() == 0) {
                    // search text is empty - reset search (remove 'search' fragment from back
                    // stack)
                    resetSearch();
                }
            }
        });
    }

    /**
     * Call this when the owner is destroyed, so no delayed search runs afterwards.
     */
    public void onDestroy() {
        if (mSearchHandler != null) {
            mSearchHandler.removeCallbacksAndMessages(null); // remove queued task
        }
        mFragmentManager.removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    protected abstract SearchView findSearchView(Menu menu, View actionsProvidersView);

    /**
     * For a SearchView that already exists in the layout, findSearchView simply returns the view
     * given to the constructor.
     */
    public static class InlineSearchViewStrategy extends SearchViewStrategy {

        public InlineSearchViewStrategy(FragmentManager fragmentManager, SearchView searchView) {
            super(fragmentManager, searchView);
            mSearchView = searchView;
        }

        @Override
        protected SearchView findSearchView(Menu menu, View actionsProvidersView) {
            return mSearchView; // immediately available
        }
    }

    // Time to wait until next filter view action changed event
    private static final int FILTER_CHANGED_SEARCH_DELAY = 500;

}
