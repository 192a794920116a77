/*
 * Runs the support screen: a list of fixed help rows ("fix something", "something else", how-to
 * and, when appointments are enabled, appointments). Each label is a rebranded string when one
 * exists and the built-in string otherwise. On tablets a row click adds a detail fragment into the
 * R.id.detail pane; on phones it starts an activity. A stack of subtitles mirrors the detail
 * fragments pushed, so the action bar subtitle follows navigation and back presses. A debounced
 * search view shows results in a child SearchFragment. Swipe-to-refresh and first creation sync
 * data, and a rebranding cursor loader reapplies labels whenever it delivers.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.CategoryServiceRequestDefinitionActivity;
import com.zaldetra.myit.activities.ContactITActivity;
import com.zaldetra.myit.activities.HowToActivity;
import com.zaldetra.myit.activities.HowToQuickPickActivity;
import com.zaldetra.myit.activities.ServiceRequestDefinitionActivity;
import com.zaldetra.myit.adapters.AssistanceArrayAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.servicerequest.SRDSettings;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.interfaces.IActionbarStateHandler;
import com.zaldetra.myit.search.support.SearchFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.TimelineFragment;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends MyitBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    //Tag for Logging....
    private static final String TAG = "SupportFragment";

    /**
     * Besides the screen title, its string is the name of every back stack entry added here, and
     * row clicks pop the back stack by that same name.
     */
    public static final int FRAGMENT_TITLE_RESOURCE_ID =  R.string.title_support;

    private static final String BUNDLE_SUBTITLE = "subTitle";
    private static final String BUNDLE_CURRENT_DETAIL = "currentDetail";
    private static final String BUNDLE_LAST_SEARCH_TEXT = "lastSearchText";

    /**
     * onBackPressed only pops when the back stack holds more than this many entries, so the last
     * entry is left for the caller to handle.
     */
    private static final int MIN_STACK_SIZE = 1;
    /**
     * Queries shorter than this are not searched; an empty query resets the results instead.
     */
    private static final int SEARCH_MIN_CHARS_COUNT = 3;
    /**
     * Each keystroke at or above the minimum length cancels the pending search and schedules a new
     * one this far ahead, so typing "printer" quickly runs a single search one second after the
     * last key.
     */
    private static final int SEARCH_DELAY = 1000;// delay in milliseconds before search should be performed

    /**
     * Taken once when the class is loaded; the same id is passed to initLoader, destroyLoader and
     * checked in the loader callbacks.
     */
    private static final int REBRANDING_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Items listed here....
     */
    private List<JSONObject> items = new ArrayList<>();

    /**
     * Created in onCreate before syncSRDSettings and the later sync calls use it.
     */
    private DataProvider mDataProvider;
    private View mRootView;
    private ListView mAssistanceListView;
    /**
     * Read from resources in onCreateView; it picks fragments in the detail pane over activities,
     * and the menu search view over the one in the layout.
     */
    private boolean isTablet = false;
    /**
     * Drawable id of the row whose detail is shown on tablets. It starts on the problem row
     * because onCreateView opens that detail first, and clicking the row already shown does
     * nothing.
     */
    private int currentDetail = R.drawable.i_need_something_fixed;
    private SwipeRefreshLayout mAssistanceSwipeRefreshLayout;
    /**
     * The top entry is the action bar subtitle. Each show method pushes its title, onBackPressed
     * pops one, and switching rows on a tablet clears the stack first.
     */
    private Stack<String> subTitle = new Stack<>();
    private IActionbarStateHandler mActionbarTitleHandler;
    private TextView mLabContactIT;
    private View mOtherViews;//the views are inside scrollable container, that should be hidden
    private SearchView mSearchView;
    /**
     * Replaced with a new Timer in search because a cancelled Timer cannot schedule further tasks;
     * cancelled for good in onDestroy.
     */
    private Timer mSearchTimer = new Timer();
    /**
     * Restored from saved state; when non-empty, the search view is refilled with it and, on
     * tablets, the search menu item is expanded.
     */
    private String mLastSearchText;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mDataProvider = DataProviderFactory.create();
        // A non-null bundle means the fragment is being recreated, so the state saved by
        // onSaveInstanceState is rebuilt instead of fetching settings again.
        if (savedInstance != null) {
            currentDetail = savedInstance.getInt(BUNDLE_CURRENT_DETAIL);
            mLastSearchText = savedInstance.getString(BUNDLE_LAST_SEARCH_TEXT);
            ArrayList<String> subs = savedInstance.getStringArrayList(BUNDLE_SUBTITLE);
            // The saved list runs from bottom to top, so pushing in list order rebuilds the stack
            // with the same entry on top.
            for (String s : subs) {
                subTitle.push(s);
            }
        } else {
            // Server settings are requested only on first creation, not after a configuration
            // change.
            syncSRDSettings();
        }

        // Without this, onCreateOptionsMenu is never called and the search view would never get
        // its listener.
        setHasOptionsMenu(true);
        //load activity stream notifications
        ActivityStreamNotificationsHelper.loadNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept because the init helpers, the search view lookup on phones and the
        // detail check below all read views from it.
        mRootView = inflater.inflate(R.layout.fragment_support, container, false);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        initializeAssistanceListView();
        initializeOtherViews();

        // Only on first creation; after recreation the fragment manager restores the added detail
        // fragments itself and the subtitles come from the bundle, so adding again would duplicate
        // them.
        if (savedInstanceState == null) {
            // The detail container exists only in the two-pane layout; the first detail opened is
            // mode 1, the problem list, matching the starting value of currentDetail.
            if (mRootView.findViewById(R.id.detail) != null) {
                String text = RebrandingHelper.getString(getActivity(), "TOBEFIXED");
                // Uses the same rebranding key and fallback string as the first list row, so the
                // subtitle matches that row's label.
                final String startFragmentText = (text==null) ? getString(R.string.assistance_problem) : text;

                showRequestDefinitionFragment(startFragmentText, 1);
            }

            //Show refresh indicator
            mAssistanceSwipeRefreshLayout.setRefreshing(true);

            // The refresh indicator set above is cleared in the callbacks of syncSupport.
            syncData();

        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop clears the subtitle, so the top of the stack is shown again whenever the screen
        // returns.
        if (mActionbarTitleHandler != null && subTitle.size() > 0) {
            mActionbarTitleHandler.onActionbarSubtitleChanged(subTitle.peek(), this);
        }
        // Restarts the rebranding loader, which onStop destroyed.
        getLoaderManager().initLoader(REBRANDING_LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        // Stops any search still waiting to run, so no task fires after the fragment is gone.
        mSearchTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The subtitle is cleared only while the activity still has a support action bar and a
        // subtitle handler is attached.
        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar()!=null) {
            if (mActionbarTitleHandler != null ) {
                mActionbarTitleHandler.onActionbarSubtitleChanged(null, this);
            }
        }
        // The rebranding loader is started in initializeAssistanceListView, which runs from
        // onCreateView, and again in onResume.
        getLoaderManager().destroyLoader(REBRANDING_LOADER_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps which row's detail is open, so a tablet click on that same row is still ignored
        // after recreation.
        outState.putInt(BUNDLE_CURRENT_DETAIL, currentDetail);
        //save subtitle stack
        ArrayList<String> subs = new ArrayList<>();
        // Stack.get(i) counts from the bottom, so this loop collects top first and the reverse
        // restores bottom-first order; for a stack [A, B] with B on top, the loop gives [B, A],
        // the reverse gives [A, B], and onCreate pushes A then B.
        for (int i = subTitle.size() - 1; i >= 0; i--) {
            subs.add(subTitle.get(i));
        }
        Collections.reverse(subs);
        outState.putStringArrayList(BUNDLE_SUBTITLE, subs);

        // The live query is saved, not mLastSearchText, so text typed since the last restore is
        // kept.
        if (mSearchView != null && mSearchView.getQuery()!=null) {
            outState.putString(BUNDLE_LAST_SEARCH_TEXT, mSearchView.getQuery().toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu callbacks can arrive while the fragment is not attached, when getResources and the
        // root view cannot be used.
        if (!isAdded()) {
            return;
        }

        //search menu
        if (isTablet) {
            inflater.inflate(R.menu.fragment_support, menu);

            mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

            MenuItem searchItem = menu.findItem(R.id.menu_search);
            // Collapsing the action view pops the search results and shows the other views again;
            // both callbacks return true so the expand and collapse go ahead.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    hideSearch();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
            // Expands the item after recreation so the restored query that initializeSearchView
            // writes is visible.
            if (!TextUtils.isEmpty(mLastSearchText)) {
                searchItem.expandActionView();
            }
        } else {//phone layout
            mSearchView = (SearchView)mRootView.findViewById(R.id.search_view);
        }

        // On phones the layout may lack a search view, and initializeSearchView returns early on
        // null.
        initializeSearchView(mSearchView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every initLoader call here passes null args, so the selection is null and all rebranding
        // rows are loaded.
        String selection = (args != null) ? args.getString("selection") : null;

        // The rebranding loader is the only one this fragment creates; any other id gets no
        // loader.
        if (REBRANDING_LOADER_ID == id) {
            Uri uri = MyitContentProvider.CONTENT_REBRANDINGSETTINGS_URI;
            return new CursorLoader(getActivity(), uri, null, selection, null, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Results that arrive after the fragment has left its activity are dropped, because
        // refreshing labels needs the activity and resources.
        if (loader == null || getActivity() == null) {
            return;
        }

        if (loader.getId() == REBRANDING_LOADER_ID) {
            if (!isAdded()) {
                return;
            }

            // The cursor itself is not read; the delivery only triggers a reread of the labels
            // through RebrandingHelper.
            populateRebrandingResults();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subtitle handler is optional; when the activity does not implement it, every
        // subtitle update is skipped.
        if (activity instanceof IActionbarStateHandler) {
            mActionbarTitleHandler = (IActionbarStateHandler) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so later subtitle updates are skipped instead of reaching a detached
        // activity.
        mActionbarTitleHandler = null;
    }

    /**
     * Applies the query rules: three or more characters schedule a delayed search, one or two
     * characters do nothing, and an empty query resets at once. Typing "a", "ab", then "abc"
     * schedules one search; deleting back to "" resets.
     */
    private void search() {
        final String query = mSearchView.getQuery().toString();

        if (query.length() >= SEARCH_MIN_CHARS_COUNT) {//perform search if minimum symbols entered

            // Cancelling drops the pending task, so only the latest query runs.
            mSearchTimer.cancel();
            mSearchTimer = new Timer();
            mSearchTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            final Activity activity = getActivity();
                            if (!isAdded() || activity == null) {
                                return;
                            }
                            // The task runs on the timer's background thread, so fragment and view
                            // work is posted to the UI thread. The check above returns before the
                            // activity is used once the fragment is no longer added.
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            performSearch();
                                        }
                                    });
                        }
                    },
                    SEARCH_DELAY
            );
        } else if (query.isEmpty()) {
            // An empty query clears any existing results and shows the other views again.
            resetSearch();
        }
    }

    /**
     * Tablet path for the problem (mode 1) and other (mode 2) rows: pushes the title, then adds
     * the quick pick fragment when quick picks exist and the category list otherwise, passing both
     * mode and title as arguments.
     */
    private void showRequestDefinitionFragment(String title, int mode) {
        subTitle.push(title);

        Fragment frag;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("title", title);

        if (hasQuickPick(mode)) {
            frag = new ServiceRequestDefinitionFragment();
        }
        else {
            frag =  new CategoryServiceRequestDefinitionListFragment();
        }
        frag.setArguments(args);
        final FragmentManager fragMgr = getFragmentManager();
        // Added without a back stack entry, so this detail stays as the base below any "view all"
        // or category entries pushed later.
        fragMgr.beginTransaction()
            .add(R.id.detail, frag)
            .commit();
    }

    /**
     * Method will initialize and setup actionbar impersonation bar
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the activity exists, the impersonation bar is set up from the current user's
        // social profile, and only when a profile is stored.
        super.onActivityCreated(savedInstanceState);

        SocialProfileVO profile = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        //setup impersonation action bar
        if (profile != null) {
            ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), profile.getDisplayName());
        }
    }

    /**
     * Phone counterpart of showRequestDefinitionFragment; only the category activity receives the
     * title, and both receive the mode.
     */
    private void showRequestDefinitionActivity(String title , int mode) {
        Intent intent;
        if (hasQuickPick(mode)) {
            intent = new Intent(getActivity(), ServiceRequestDefinitionActivity.class);
        }
        else {
            intent = new Intent(getActivity(), CategoryServiceRequestDefinitionActivity.class);
            intent.putExtra("title", title);
        }
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    /**
     * Maps the mode to a content provider check: 0 for how-to, 1 for problem and 2 for other; any
     * other mode has no quick pick. Each call runs a query on the calling thread.
     */
    private boolean hasQuickPick(int mode) {
        boolean doesHaveQuickPick;

        //The quick pick lists just pull up the merged list filtered by values of
        //the “Problems” or “Others” in the ISPROBLEM column.

        //Noted that HowTo differed.

        switch (mode) {
            case 0:
                doesHaveQuickPick = hasHowToQuickPick();
                break;
            case 1:
                doesHaveQuickPick = hasProblemQuickPick();
                break;
            case 2:
                doesHaveQuickPick = hasOtherQuickPick();
                break;
            default:
                doesHaveQuickPick = false;
                break;
        }

        return doesHaveQuickPick;
    }

     public void showAllProblemCategoriesAndServiceRequestDefinitions() {
        // Mode 1 selects problem categories, with the "view all" title and no provider or parent
        // filter.
        showAllProblemCategoriesAndServiceRequestDefinitionsInternal(null, 1, null, getString(R.string.title_view_all));
    }

    public void showAllOtherCategoriesAndServiceRequestDefinitions() {
        // Same as the problem variant but with mode 2 for the non-problem entries.
        showAllProblemCategoriesAndServiceRequestDefinitionsInternal(null, 2, null, getString(R.string.title_view_all));
    }

    /**
     * Pushes the title and adds a category list on top of the detail pane. The provider source
     * name and parent id go into the arguments only when not null, so a top-level "view all" has
     * neither.
     */
    public void showAllProblemCategoriesAndServiceRequestDefinitionsInternal(final String providerSourceName, final int mode, final String parentId, String title) {
        subTitle.push(title);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("mode", mode);

        if (providerSourceName!=null) {
            args.putString("providerSourceName", providerSourceName);
        }
        if (parentId != null) {
            args.putString("parent_id", parentId);
        }

        Fragment fragment =
                new CategoryServiceRequestDefinitionListFragment();
        fragment.setArguments(args);

        final FragmentManager fragMgr = getFragmentManager();
        // Added, not replaced, with a back stack entry named by this fragment's title, so back
        // pops it and reveals the previous detail; the animations are the same for entry and pop.
        fragMgr.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(getString(getTitleResource()))
                .add(R.id.detail, fragment)
                .commit();

    }

    public void showAllHowTo() {
        // Passes false, so the how-to list opens in its full, non quick pick state.
        showAllHowToInternal(getString(R.string.title_view_all), false);
    }

    /**
     * Pushes the title and adds a how-to list onto the back stack; the flag tells the list whether
     * to start in quick pick state.
     */
    private void showAllHowToInternal(String title, boolean stateQuickPick) {
        subTitle.push(title);
        Bundle args = new Bundle();
        args.putBoolean("stateQuickPick", stateQuickPick);
        Fragment fragment = new HowToQuickPickFragment();
        fragment.setArguments(args);

        final FragmentManager fragMgr = getFragmentManager();
        fragMgr.beginTransaction()
                .add(R.id.detail, fragment)
                .addToBackStack(getString(getTitleResource()))
                .commit();
    }

    /**
     * Opens the category list for one provider and parent, on the back stack like the "view all"
     * lists.
     */
    public void showCategory(String providerSourceName, int mode, String parentId, String title) {
        showAllProblemCategoriesAndServiceRequestDefinitionsInternal(providerSourceName, mode, parentId, title);
    }

    /**
     * Returns true only when the back stack holds at least two entries: with 2 it pops one and
     * returns true, with 1 it returns false. The subtitle is popped in both cases whenever a
     * handler is attached.
     */
    public boolean onBackPressed() {
        int backStackEntries = getFragmentManager().getBackStackEntryCount();
        boolean handledBackPressed = backStackEntries > MIN_STACK_SIZE;

        if (handledBackPressed) {
            getFragmentManager().popBackStack();
        }

        if (mActionbarTitleHandler!=null && subTitle.size() > 0) {
            subTitle.pop();

            // With subtitles left, the new top is shown; with none left, the subtitle is cleared.
            if (subTitle.size() > 0) {
                mActionbarTitleHandler.onActionbarSubtitleChanged(subTitle.peek(), this);
            } else {
                mActionbarTitleHandler.onActionbarSubtitleChanged(null, this);
            }
        }
        return handledBackPressed;
    }

    private void initializeSearchView(SearchView searchView) {
        // Phone layouts without a search view pass null here.
        if (searchView == null) {
            return;
        }

        // get search input
        searchView.setQueryHint(getResources().getString(R.string.assistance_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the soft keyboard, then runs the same debounced search as
                // typing.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                search();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke goes through search, where the minimum length and delay apply.
                search();

                return true;
            }
        });

        // false sets the text without submitting, and clearFocus keeps the keyboard from opening
        // on the restored query.
        if (!TextUtils.isEmpty(mLastSearchText)) {
            searchView.setQuery(mLastSearchText, false);
            searchView.clearFocus();
        }
    }

    /**
     * Additional views like Contact With IT, View In My Activity, My Existing Requests
     * Views are hidden when search results are displayed
     */
    private void initializeOtherViews() {
        // Held so search can hide and show these views together through setOtherViewVisibility.
        mOtherViews = mRootView.findViewById(R.id.otherViews);

        final View vContactIT = mRootView.findViewById(R.id.contactIT);
        final View vViewInMyActivity = mRootView.findViewById(R.id.viewInMyActivity);

        // if feature is enabled
        if (FeatureSettingsHelper.isFeatureEnabled("ContactIT")) {
            mLabContactIT = (TextView) mRootView.findViewById(R.id.labContactIT);
            vContactIT.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(getActivity(), ContactITActivity.class);
                        intent.putExtra("contacts_type_key", ContactITActivity.CONTACT_INFO_TYPE);
                        startActivity(intent);
                    }
                }
            );

            // Applies any rebranded label now; populateRebrandingResults applies it again when the
            // loader delivers.
            setupContactItBtnName();
        }
        else {
            vContactIT.setVisibility(View.GONE);
        }

        // Read once and captured by the click listener below, so the timeline type follows the
        // setting as it was when the views were built.
        final boolean isAppointmentEnabled = FeatureSettingsHelper.isFeatureEnabled("Appointment");
        if (!isAppointmentEnabled) {
            // change name from "My Existing Appointments / Requests" -> "My Existing Requests"
            TextView tvMyExistingAppointmentsRequests = (TextView)mRootView.findViewById(R.id.myExistingAppointmentsRequests);
            if (tvMyExistingAppointmentsRequests!=null) {
                tvMyExistingAppointmentsRequests.setText(getString(R.string.assistance_my_existing_requests));
            }
        }

        vViewInMyActivity.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With appointments enabled no type is forced; without them the timeline opens
                    // on requests.
                    TimelineFragment.TimelineDisplayType defaultType = TimelineFragment.TimelineDisplayType.NO_TYPE;
                    if (!isAppointmentEnabled) {
                        //can't show both types
                        defaultType = TimelineFragment.TimelineDisplayType.REQUESTS;
                    }

                    final PreferencesManager preferences = MyitApplication.getPreferencesManager();
                    ProfileDetailBaseActivity.startProfileDetailActivity(
                            getActivity(),
                            preferences.getUserLogin(),
                            SocialItemType.PEOPLE,
                            defaultType
                    );
                }
            }
        );
    }

    /**
     * Leaves the layout's default text when no rebranded string exists or the row is disabled.
     */
    private void setupContactItBtnName() {
        // try to setup rebranded string
        if (mLabContactIT != null) {
            final String rebrandingTitle = RebrandingHelper.getString(getActivity(), "CONTACTIT");
            if (rebrandingTitle!=null) {
                mLabContactIT.setText(rebrandingTitle);
            }
        }
    }

    /**
     * Apply rebranding strings if possible
     */
    private void setupAssistanceListData() {
        // Rebuilt in place in the list the adapter holds. Row order is problem, other, how-to,
        // then appointments, but click handling matches rows by icon, not position.
        items.clear();

        String text = null;

        // I need something fixed
            text = RebrandingHelper.getString(getActivity(), "TOBEFIXED");
            if (text!=null) {
                items.add(newItem(R.drawable.i_need_something_fixed, text));
            }
            else {
                items.add(newItem(R.drawable.i_need_something_fixed, R.string.assistance_problem));
            }
        // I need something else
            text = RebrandingHelper.getString(getActivity(), "SMTHNEED");
            if (text!=null) {
                items.add(newItem(R.drawable.i_need_something_else, text));
            }
            else {
                items.add(newItem(R.drawable.i_need_something_else, R.string.assistance_other));
            }
        // How to
            text = RebrandingHelper.getString(getActivity(), "HOWTONEED");
            if (text!=null) {
                items.add(newItem(R.drawable.how_to_resources, text));
            }
            else {
                items.add(newItem(R.drawable.how_to_resources, R.string.assistance_how_to));
            }
        // check if feature is enabled : My Existing Requests
        if (FeatureSettingsHelper.isFeatureEnabled("Appointment")) {
            text = RebrandingHelper.getString(getActivity(), "SERVICEDESKAPPOINTMENTS");
            if (text!=null) {
                items.add(newItem(R.drawable.my_existing_requests, text));
            }
            else {
                items.add(newItem(R.drawable.my_existing_requests, R.string.assistance_appointments));
            }
        }
    }

    private void initializeAssistanceListView() {
        //Setup the SwipeRefreshListener
        mAssistanceSwipeRefreshLayout = ((SwipeRefreshLayout) mRootView.findViewById(R.id.assistance_swiperefreshlayout));
        // A pull runs syncData again; its callbacks stop the indicator.
        mAssistanceSwipeRefreshLayout.setOnRefreshListener(new SyncRefreshListener());

        mAssistanceListView = (ListView) mRootView.findViewById(R.id.assistance_listview);

        // Labels are filled before the adapter is built, so the first layout already shows
        // rebranded text when it is available.
        setupAssistanceListData();

        // load rebranded strings
        getLoaderManager().initLoader(REBRANDING_LOADER_ID, null, this);

        final AssistanceArrayAdapter adapter = new AssistanceArrayAdapter(getActivity(), R.layout.assistance_list_item, items);
        mAssistanceListView.setAdapter(adapter);
        mAssistanceListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        //simulate protocol same as onBackPressed - remove back stack entry
                        getFragmentManager().popBackStack(getString(getTitleResource()), 0);
                        removeSearchIfPresent();

                        view.setSelected(true);

                        // Positions index straight into items because the adapter was built on
                        // this same list.
                        JSONObject obj = items.get(position);

                        try {
                            final String text = obj.getString("label");

                            // Dispatch uses the icon, so rebranded labels do not affect it; the
                            // problem row is mode 1 and the other row is mode 2.
                            if (obj.getInt("icon") == R.drawable.i_need_something_fixed) {
                                handleAssistanceNeedItemClick(text, R.drawable.i_need_something_fixed, 1);
                            } else if (obj.getInt("icon") == R.drawable.i_need_something_else) {
                                handleAssistanceNeedItemClick(text, R.drawable.i_need_something_else, 2);
                            } else if (obj.getInt("icon") == R.drawable.how_to_resources) {
                                handleAssistanceHowToClick(text);
                            } else if (obj.getInt("icon") == R.drawable.my_existing_requests) {
                                handleAssistanceExistingItemClick();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On tablets the how-to list opens in the detail pane only when switching from another row;
     * subtitles restart, and the label becomes the "view all" title when no quick picks exist. On
     * phones it starts the quick pick activity or the full how-to activity.
     */
    private void handleAssistanceHowToClick(String text) {
        if (isTablet) {
            if (currentDetail != R.drawable.how_to_resources) {
                currentDetail = R.drawable.how_to_resources;
                subTitle.clear();
                if (!hasHowToQuickPick()) {
                    text = getString(R.string.title_view_all);
                }

                Intent intent = new Intent();
                // The quick pick selection and sort order are set on the activity's intent via
                // setIntent, not as fragment arguments, and the list opens in quick pick state
                // only when quick picks exist.
                intent.putExtra("selection", "INCLUDEINPICKLIST = 1");
                intent.putExtra("sort_order", "QUICKPICKORDER");

                getActivity().setIntent(intent);
                showAllHowToInternal(text, hasHowToQuickPick());
            }
        } else {
            if (hasHowToQuickPick()) {
                Intent intent = new Intent(getActivity(), HowToQuickPickActivity.class);
                // Same selection as hasHowToQuickPick, so the activity only lists the items that
                // check found.
                intent.putExtra("selection", "INCLUDEINPICKLIST = 1");
                intent.putExtra("sort_order", "QUICKPICKORDER");
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(getActivity(), HowToActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Tablets show the detail only when a different row is picked, clearing subtitles so the new
     * title becomes the only one; phones always start the activity.
     */
    private void handleAssistanceNeedItemClick(String text, int iconResId, int mode) {
        if (isTablet) {
            //replace detail fragment only, if it differs..
            if (currentDetail != iconResId) {
                currentDetail = iconResId;
                subTitle.clear();

                showRequestDefinitionFragment(text, mode);
            }
        } else {
            showRequestDefinitionActivity(text, mode);
        }
    }

    /**
     * When offline, the helper shows the given offline message and no activity starts.
     */
    private void handleAssistanceExistingItemClick() {
        // check network
        if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity(), R.string.appointment_message_offline_msg)) {
            startActivity(new Intent(getActivity(), AppointmentActivityNew.class));
        }
    }

    private void performSearch() {
        // Reuses the search fragment when present, adds it when missing or detached, then passes
        // the current query.
        SearchFragment fragment = (SearchFragment)getChildFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment==null) {
            fragment = SearchFragment.newInstance();
            addSearchFragment(fragment);
        }
        else if (!fragment.isAdded()) {
            addSearchFragment(fragment);
        }

        // Safe to call right after adding because addSearchFragment runs the pending transaction
        // first.
        fragment.search(mSearchView.getQuery().toString());
    }

    /**
     * Clears results in an existing search fragment but leaves it in place, and shows the other
     * views again.
     */
    private void resetSearch() {
        SearchFragment fragment = (SearchFragment)getChildFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment!=null) {
            fragment.resetSearch();
        }

        setOtherViewVisibility(View.VISIBLE);
    }

    private void addSearchFragment(SearchFragment fragment) {
        // Replaces whatever is in the search placeholder and records a back stack entry under the
        // search tag, which hideSearch later pops inclusively.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.search_placeholder, fragment, SearchFragment.TAG)
                .addToBackStack(SearchFragment.TAG)
                .commit();
        getChildFragmentManager().executePendingTransactions();// we need to apply changes immediately - to be able to call methods of attached fragment

        // The other views hide only once results are attached.
        setOtherViewVisibility(View.GONE);
    }

    private void setOtherViewVisibility(int visibility) {
        // Visibility changes only in configurations where portrait_only is true; elsewhere the
        // other views stay visible during search.
        if (mOtherViews!=null && getResources().getBoolean(R.bool.portrait_only)) {
            mOtherViews.setVisibility(visibility);
        }
    }

    private void hideSearch() {
        // close search and restore this screen
        getChildFragmentManager().popBackStack(SearchFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setOtherViewVisibility(View.VISIBLE);
    }

    private void removeSearchIfPresent() {
        SearchFragment fragment = (SearchFragment) getChildFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment != null) {
            // Removed without a back stack entry, so back does not bring the results back after a
            // row click.
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }

        mSearchView.clearFocus();
    }

    /**
     * Requests settings and the OBO privilege check only when online. Both callbacks are empty, so
     * this fragment uses neither result nor error; any effect stays inside the data provider.
     */
    private void syncSRDSettings() {
        if (!DetectNetworkConnection.isNetworkAvailable(getActivity())){
            return;
        }

        //Load the SRD Settings from our server, this is just to set the local settings since it is not
        //really a list/detail pattern to follow
        mDataProvider.SRDSettings(new DataListener<List<SRDSettings>>(){
            @Override
            public void onSuccess(List<SRDSettings> item) {
            }

            @Override
            public void onError(ErrorCode error) {
            }
        });

        //Also force calling our HasOBOPrivileges service.
        mDataProvider.hasOBOPrivileges(new DataListener<Boolean>() {
            @Override
            public void onSuccess(Boolean item) {
            }

            @Override
            public void onError(ErrorCode code) {

            }
        });
    }

    /**
     * Setup list item object as JSON
     * @return JSONObject
     */
    private JSONObject newItem(int resId, String label) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("icon", resId);
            obj.put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Same as the string overload, but the label is resolved from a string resource, which needs
     * the fragment attached.
     */
    private JSONObject newItem(int resId, int labelResId) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("icon", resId);
            obj.put("label", getResources().getString(labelResId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Reapplies the Contact IT label, rebuilds the rows in place and tells the adapter, since it
     * holds the same list.
     */
    private void populateRebrandingResults() {
        setupContactItBtnName();
        setupAssistanceListData();

        // Skipped when the list view is not yet built, for example before onCreateView runs.
        if (mAssistanceListView!=null) {
            BaseAdapter adapter = (BaseAdapter)mAssistanceListView.getAdapter();
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void syncData() {
        // Three independent requests start together; only syncSupport's callbacks touch the UI,
        // and both stop the refresh indicator.
        mDataProvider.syncSupport(
            new DataListener<Void>() {
                @Override
                public void onSuccess(Void item) {
                    // Success and error both clear the refresh indicator.
                    mAssistanceSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(ErrorCode error) {
                    mAssistanceSwipeRefreshLayout.setRefreshing(false);
                }
            }
        );

        // always call on refresh
        loadStreamData();

        // Notifications are loaded here as well as in onCreate, so each refresh fetches them
        // again.
        ActivityStreamNotificationsHelper.loadNotifications();
    }

    private void loadStreamData() {
        // Get latest items from server.
        mDataProvider.activityStream(
                new DataListener<List<FeedItem>>() {
                    @Override
                    public void onSuccess(final List<FeedItem> feedItems) {
                    }

                    @Override
                    public void onError(ErrorCode error) {
                    }
                }, -1L, 30, null
        );
    }

    /**
     * Existence check: moveToFirst is true only when at least one supported problem quick pick row
     * exists, and the cursor is closed before returning.
     */
    private boolean hasProblemQuickPick() {
        final String [] columns = new String[] {"_id" , "ID"};
        final Cursor c = getActivity().getContentResolver().query(
                MyitContentProvider.CONTENT_SRD_URI,
                columns,
                "ISQUICKPICK=1 AND ISPROBLEM=1 AND ISSUPPORTED=1",
                null, null
        );

        boolean doesHaveQuickPick = c.moveToFirst();
        c.close();

        return doesHaveQuickPick;
    }

    /**
     * Same check as hasProblemQuickPick but for non-problem rows (ISPROBLEM=0).
     */
    private boolean hasOtherQuickPick() {
        final String [] columns = new String[] {"_id" , "ID"};
        final Cursor c = getActivity().getContentResolver().query(
                MyitContentProvider.CONTENT_SRD_URI,
                columns,
                "ISQUICKPICK=1 AND ISPROBLEM=0 AND ISSUPPORTED=1",
                null, null
        );

        boolean doesHaveQuickPick = c.moveToFirst();
        c.close();

        return doesHaveQuickPick;
    }

    /**
     * Checks the how-to table for items in the pick list, with the same selection passed to the
     * quick pick screens.
     */
    private boolean hasHowToQuickPick() {
        final String [] columns = new String[] {"_id" , "ID"};
        final Cursor c = getActivity().getContentResolver().query(
                MyitContentProvider.CONTENT_HOWTO_URI,
                columns,
                "INCLUDEINPICKLIST = 1",
                null, null
        );

        boolean doesHaveQuickPick = c.moveToFirst();
        c.close();

        return doesHaveQuickPick;
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

    /**
     * Resyncs support data on swipe-to-refresh
     */
    private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            syncData();
        }
    }

}
