/*
 * Shows a list of how-to entries in one of two modes held in isQuickPick. Quick-pick mode shows a
 * view-all button and hides the search box; full mode does the reverse. The mode is read from
 * saved state, or else from the fragment arguments, or else it stays true, and it is saved again
 * in onSaveInstanceState. onCreateView inflates the layout, sets up the button, finds or adds the
 * child HowToListFragment and sets its filter, and hooks the search box so each query rebuilds
 * that filter through handleSearchForTerm. The host activity serves as the subtitle handler and as
 * the view-all receiver when it implements those interfaces.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.zaldetra.myit.R;
import com.zaldetra.myit.interfaces.IActionbarStateHandler;
import com.zaldetra.myit.util.RebrandingHelper;

public class HowToQuickPickFragment extends Fragment {
    /**
     * Bundle key for the mode flag, read from both the fragment arguments and the saved state.
     */
    public static final String STATE_QUICKPICK = "stateQuickPick";
    private SwipeRefreshLayout ui;
    /**
     * Quick-pick mode is the default when neither the saved state nor the arguments carry the key.
     */
    private boolean isQuickPick=true;
    private HowToListFragment howToListView;
    private SearchView searchView;
    private Button viewAllButton;

    private IActionbarStateHandler mActionbarTitleHandler;
    private Callbacks mCallbacks;

    public interface Callbacks{
        public void onViewAllHowToQuickPick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_QUICKPICK, isQuickPick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked before the arguments, so a recreated fragment keeps the mode it
        // last saved. A saved bundle without the key falls back to quick-pick.
        if(savedInstanceState != null){
            isQuickPick = savedInstanceState.getBoolean(STATE_QUICKPICK, true);
        }else{
            Bundle args = getArguments();
            if(null!=args && args.containsKey(STATE_QUICKPICK)){
                isQuickPick = args.getBoolean(STATE_QUICKPICK);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is checked on its own, so an activity that implements neither leaves both
        // fields null; the subtitle update later skips a null handler.
        if (activity instanceof IActionbarStateHandler) {
            mActionbarTitleHandler = (IActionbarStateHandler) activity;
        }
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ui is kept between view creations of this instance. A view that still has a parent cannot be
        // added to another, so any earlier copy is detached from its old parent first.
        if (ui != null) {
            final ViewGroup parent = (ViewGroup) ui.getParent();
            if (parent != null) {
                parent.removeView(ui);
            }
        }
        // If inflation fails, the previous view is reused. The stack trace is printed only
        // when there is no earlier view.
        try {
            ui = (SwipeRefreshLayout) inflater.inflate(R.layout.view_how_to_quickpick_content, container, false);
        } catch (InflateException e) {
            if (ui == null) {
                e.printStackTrace();
            }
        }


        // Both helpers look up views inside ui, so they must run after ui has been assigned above.
        initializeViewAllButton();

        initializeHowToListView();

        searchView = (SearchView) ui.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        if(isQuickPick) {
            searchView.setVisibility(View.GONE);
        }
        else
        {
            searchView.setVisibility(View.VISIBLE);
        }

        searchView.setQueryHint(getResources().getString(R.string.reserve_asset_find));

        // The listener is attached in both modes, but each callback first checks that the box is
        // visible.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // While the box is hidden, as in quick-pick mode, queries are ignored so the
                // pick-list filter is not replaced.
                if(searchView.getVisibility()==View.VISIBLE) {
                    handleSearchForTerm(s);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state; after a submit from the
                    // focused box, this normally closes it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(searchView.getVisibility() == View.VISIBLE) {
                    handleSearchForTerm(s);
                }
                return true;
            }
        });
        // Sets again the full-mode visibility already applied by initializeViewAllButton and the
        // branch above.
        if(!isQuickPick)
        {
            viewAllButton.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }
        return ui;
    }

    /**
     * The button is visible only in quick-pick mode, and a click is passed to the host activity's
     * Callbacks.
     */
    private void initializeViewAllButton(){
        viewAllButton = (Button) ui.findViewById(R.id.viewAll);
        if(isQuickPick) {
            viewAllButton.setVisibility(View.VISIBLE);
        }
        else
        {
            viewAllButton.setVisibility(View.GONE);
        }
        viewAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onViewAllHowToQuickPick();
            }
        });

    }

    private void initializeHowToListView(){

        // The lookup uses the container id, so a child list that the child manager restored after
        // recreation is reused and a second copy is not added.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.how_to_list);
        if (existing instanceof HowToListFragment) {
            howToListView = (HowToListFragment) existing;
        } else {
            howToListView = new HowToListFragment();

            // The child list is added only when the child manager does not already hold one.
            getChildFragmentManager().beginTransaction().add(R.id.how_to_list, howToListView).commit();
        }

        // In quick-pick mode the subtitle is the rebranded "HOWTONEED" string; in full mode it is
        // the view-all title.
        if(mActionbarTitleHandler != null) {
            String title;
            if(isQuickPick){
                title = RebrandingHelper.getString(getActivity(), "HOWTONEED");
            }
            else{
                title = getString(R.string.title_view_all);
            }
            mActionbarTitleHandler.onActionbarSubtitleChanged(title, HowToQuickPickFragment.this);
        }
        // runOnUiThread runs the block at once when called on the UI thread, and posts it
        // otherwise. Quick-pick mode shows only rows with INCLUDEINPICKLIST = 1, ordered by
        // QUICKPICKORDER; full mode shows every row, sorted by name without regard to case.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(howToListView != null){
                    if(isQuickPick) {
                        howToListView.setFilter("INCLUDEINPICKLIST = 1", "QUICKPICKORDER");
                    }
                    else
                    {
                        howToListView.setFilter(null, "NAME COLLATE NOCASE");
                    }
                }
            }
        });
    }
    /**
     * Builds an OR filter over KEYWORDS, NAME and DESC for each space-separated term. For example,
     * "wifi vpn" becomes ((KEYWORDS LIKE "%wifi%") OR (NAME LIKE "%wifi%") OR (DESC LIKE "%wifi%")
     * OR (KEYWORDS LIKE "%vpn%") OR ...), so a row that matches any term in any of the three
     * columns is kept.
     */
    private void handleSearchForTerm(String filterText) {

        if (null != filterText) {
            // Double quotes and backslashes are turned into spaces, so they cannot end the
            // double-quoted pattern, and they then act as term separators.
            if (filterText.contains("\"")) {
                filterText = filterText.replaceAll("\"", " ");
            }
            if (filterText.contains("\\")) {
                filterText = filterText.replaceAll("\\\\", " ");
            }
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
            splitter.setString(filterText);
            StringBuilder strBuffer = new StringBuilder("(");
            boolean firstTime = true;
            for (String str : splitter) {
                String term = str.trim();
                // Splitting on single spaces gives empty pieces for runs of spaces, and the length
                // check skips them.
                if (term != null && term.length() > 0) {

                    if (!firstTime) {
                        strBuffer.append(" OR ");
                    } else {
                        // After the first term the flag turns false, so " OR " goes only between
                        // terms and never before the first one.
                        firstTime = !firstTime;
                    }
                    strBuffer.append('(');
                    strBuffer.append("KEYWORDS").append(" LIKE ")
                            .append("\"%")
                            .append(term)
                            .append("%\"");
                    strBuffer.append(')');
                    strBuffer.append(" OR ");
                    strBuffer.append('(');
                    strBuffer.append("NAME").append(" LIKE ")
                            .append("\"%")
                            .append(term)
                            .append("%\"");
                    strBuffer.append(')');
                    strBuffer.append(" OR ");
                    strBuffer.append('(');
                    strBuffer.append("DESC").append(" LIKE ")
                            .append("\"%")
                            .append(term)
                            .append("%\"");
                    strBuffer.append(')');
                }
            }
            strBuffer.append(")");

            String query = strBuffer.toString();
            // With no usable terms, for example empty or all-space input, the text is just "()"
            // with length 2, so the filter is cleared and only the name sort remains.
            if(query.length() > 2){
                howToListView.setFilter(query, "NAME COLLATE NOCASE");
            }else{
                howToListView.setFilter(null, "NAME COLLATE NOCASE");
            }
        } else {
            howToListView.setFilter(null, "NAME COLLATE NOCASE");
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached from it.
        mActionbarTitleHandler = null;
    }

}
