/*
 * Hosts a two-tab screen that fetches the user's MyStuff list and shows it in one of two child
 * fragments swapped in the content frame. A fetch splits the list by source type: the
 * service-health item ("SA") names the second tab and triggers a separate section fetch, and all
 * other items form the my-items list. Both result lists are written into this fragment's own
 * arguments bundle under MY_ITEMS and SERVICE_HEALTH_ITEMS, and the matching child is then told to
 * refresh. A swipe-to-refresh layout re-runs the fetch, and onActivityResult writes a confirmation
 * status onto the list row whose action was recorded through setActionRow.
 */
package com.zaldetra.myit.mystuff.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.MyItemsSeeMoreActivity;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.mystuff.MyStuffAction;
import com.zaldetra.myit.spice.model.mystuff.Status;
import com.zaldetra.myit.spice.model.mystuff.StatusEnumType;
import com.zaldetra.myit.unifiedcatalog.view.CustomSwipeRefreshLayout;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class MyItemsParentFragment extends SlideUpPanelBaseFragment {

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.my_stuff_title;
    /**
     * Arguments key for the my-items list. Its presence also tells onViewCreated that a load has
     * already succeeded.
     */
    public static final String MY_ITEMS = "MY_ITEMS";
    /**
     * Source type marking the service-health item, compared case-insensitively.
     */
    public static final String SERVICE_HEALTH = "SA";
    public static final String SERVICE_HEALTH_ITEMS = "SERVICE_HEALTH_ITEMS";
    private static final String TAG = MyItemsParentFragment.class.getSimpleName();
    /**
     * Tab positions; they match the order in which initializeFragments adds the two tabs.
     */
    private static final int MY_ITEMS_INDEX = 0;
    private static final int SERVICES_INDEX = 1;

    private AppBarLayout mAppBar;
    private TabLayout mTabLayout;
    private TabLayout.Tab mMyStuffTab;
    private TabLayout.Tab mServiceHealthTab;

    private DataProvider mDataProvider;

    private MyItemsFragment mMyItemsFragment;
    private ServiceFragment mServiceFragment;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    /**
     * Row whose action is awaiting a result; its itemView tag holds the MyStuffAction read in
     * onActivityResult.
     */
    private MyItemsAdapter.RowHolder mActionRow;
    /**
     * Set from the last fetch that held an "SA" item. While non-null, onResume refreshes the
     * section, and it is passed as the section to fetch.
     */
    private MyStuff mServiceHealthItem;

    /**
     * Use this method when creating {@link MyItemsParentFragment} to ensure that fragment is
     * created with arguments bundle.
     *
     * @return MyItemsParentFragment
     */
    public static MyItemsParentFragment newInstance() {
        // An empty arguments bundle is required because the load callbacks write their lists into
        // getArguments(), which would otherwise be null.
        MyItemsParentFragment fragment = new MyItemsParentFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStreamNotificationsHelper.loadNotifications();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.my_stuff_container, container, false);

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) mView.findViewById(R.id.items_swipe_refresh_layout);
        mAppBar = (AppBarLayout) mView.findViewById(R.id.app_bar);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.my_stuff_progress_bar);

        mSwipeRefreshLayout.addSlideOutLayout(getSlidingPanelLayout());
        mSwipeRefreshLayout.addAppBarLayout(mAppBar);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyStuff(true);
                ActivityStreamNotificationsHelper.loadNotifications();
            }
        });

        // On first creation the child is still null, because onViewCreated creates it later, so
        // the full progress bar shows. A recreated view with an attached child uses the swipe
        // spinner instead.
        if (mMyItemsFragment != null && mMyItemsFragment.isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    /**
     * Registers a list with both the swipe layout and the sliding panel, so each scrolls it and
     * neither takes over its gestures.
     */
    public void addRecyclerView(RecyclerView view){
        mSwipeRefreshLayout.addRecyclerView(view);
        getSlidingPanelLayout().setScrollableView(view);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider must exist before initializeFragments and getMyStuff, which use it in this
        // order.
        mDataProvider = DataProviderFactory.create();

        initializeFragments(view, savedInstanceState);
        getSlidingPanelLayout().setAnchorPoint(.5f);

        // The flag only picks the loading indicator; a request is always made. On the first load
        // the arguments hold no list, so the flag is false and the progress bar shows. Once a load
        // has succeeded, the flag is true and the swipe spinner shows.
        getMyStuff(getArguments().get(MY_ITEMS) != null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mServiceHealthItem != null) {
            getServiceHealth();
        }
    }

    /**
     * Retrieve the {@link MyStuff} items from the API.
     */
    private void getMyStuff(boolean isFromCache) {

        // Selects exactly one loading indicator: the swipe spinner for reloads, the full progress
        // bar otherwise.
        if (isFromCache) {
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(true);

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        mDataProvider.getMyStuff(new DataListener<List<MyStuff>>() {
            @Override
            public void onSuccess(List<MyStuff> items) {
                // Ensure that we are still attached before touching the views
                if (!isAdded()) return;
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);

                ArrayList<MyStuff> myItemsStuff = new ArrayList<>();

                // Tabs stay hidden, as set in initializeFragments, until the first successful
                // load.
                mTabLayout.setVisibility(View.VISIBLE);

                mMyStuffTab.setText(getResources().getString(R.string.my_stuff_my_items));
                // If several items have the "SA" source type, each one starts a section fetch and
                // the last one stays in mServiceHealthItem and the tab title.
                for (MyStuff item : items) {
                    if (item.getSourceType().equalsIgnoreCase(SERVICE_HEALTH)) {
                        mServiceHealthItem = item;

                        mServiceHealthTab.setText(item.getTitle());
                        getServiceHealth();
                    } else {
                        myItemsStuff.add(item);
                    }
                }

                // The child reads its data from this bundle, so the list must be stored before
                // updateMyStuff is called.
                getArguments().putParcelableArrayList(MY_ITEMS, myItemsStuff);

                mMyItemsFragment.updateMyStuff();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (isAdded()) {
                    mMyItemsFragment.showFailedRequest();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the section for mServiceHealthItem and stores it as a one-element list. The service
     * child is notified only when attached; otherwise the list waits in the arguments. A failed
     * fetch leaves any earlier stored list unchanged.
     */
    private void getServiceHealth() {
        mDataProvider.getMyStuffSection(new DataListener<MyStuff>() {
            @Override
            public void onSuccess(MyStuff item) {
                ArrayList<MyStuff> myItemsStuff = new ArrayList<>();
                myItemsStuff.add(item);
                getArguments().putParcelableArrayList(SERVICE_HEALTH_ITEMS, myItemsStuff);

                if (mServiceFragment.isAdded()) {
                    mServiceFragment.setUpdateHealthList();
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, mServiceHealthItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The connection view is hidden only when the host is MainActivity.
        if(getActivity() instanceof MainActivity){
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideConnectionViewIfExists();
        }
        // The impersonation bar is shown only when a social profile is stored for the current
        // user.
        SocialProfileVO socialProfile = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        if (socialProfile != null) {
            ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), socialProfile.getDisplayName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // search is hidden on this screen
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setVisibility(View.GONE);
    }

    /**
     * Initialize the fragments and handle tab layout clicks
     *
     * @param savedInstanceState the saved instance state
     */
    private void initializeFragments(View view, Bundle savedInstanceState) {

        // When the fragment is recreated by the activity
        if (savedInstanceState != null) {
            // Keys are the class simple names, matching those written in onSaveInstanceState.
            mMyItemsFragment = (MyItemsFragment) getChildFragmentManager().getFragment(savedInstanceState, MyItemsFragment.class.getSimpleName());
            mServiceFragment = (ServiceFragment) getChildFragmentManager().getFragment(savedInstanceState, ServiceFragment.class.getSimpleName());
            // A child that was not shown when the state was saved comes back as null.
            if (mMyItemsFragment == null) {
                mMyItemsFragment = MyItemsFragment.newInstance();
            }
            if (mServiceFragment == null) {
                mServiceFragment = new ServiceFragment();
            }

        } else {

            mMyItemsFragment = MyItemsFragment.newInstance();

            mServiceFragment = new ServiceFragment();
        }

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.GONE);

        // Tabs are added in this order, so the my-items tab is position 0 and the service tab is
        // position 1.
        mMyStuffTab = mTabLayout.newTab();
        mServiceHealthTab = mTabLayout.newTab();

        mTabLayout.addTab(mMyStuffTab);
        mTabLayout.addTab(mServiceHealthTab);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == MY_ITEMS_INDEX) {
                    showMyItemsFragment();

                } else if (tab.getPosition() == SERVICES_INDEX) {
                    showServiceFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // no need to implement
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // no need to implement
            }
        });

        // On first creation the feature flags choose the starting tab, and UnifiedCatalog wins
        // when both are on. With neither flag on, no child is shown until a tab is tapped.
        if (savedInstanceState == null) {
            if (FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")) {
                // The first tab added is already selected, so select() counts as a reselection,
                // which the listener ignores; the child is therefore shown directly.
                mTabLayout.getTabAt(MY_ITEMS_INDEX).select();
                showMyItemsFragment();

            } else if (FeatureSettingsHelper.isFeatureEnabled("ServiceAvailability")) {
                mTabLayout.getTabAt(SERVICES_INDEX).select();
                showServiceFragment();
            }
        } else if (mServiceFragment.isAdded()) {
            // The restored child is shown already; its tab is marked to match.
            mTabLayout.getTabAt(SERVICES_INDEX).select();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only attached children are saved, since putFragment needs a fragment that belongs to
        // this manager. On restore, a child that was not saved is created anew.
        if (mMyItemsFragment != null && mMyItemsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, MyItemsFragment.class.getSimpleName(), mMyItemsFragment);
        }

        if (mServiceFragment != null && mServiceFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, ServiceFragment.class.getSimpleName(), mServiceFragment);
        }
    }

    /**
     * Replaces the current fragment with the my items fragment.
     */
    private void showMyItemsFragment() {

        // The child is created lazily if it was never created or restored.
        if (mMyItemsFragment == null) {
            mMyItemsFragment = MyItemsFragment.newInstance();
        }

        // Replace removes whichever child currently fills content_frame, so only one child is
        // attached at a time.
        getChildFragmentManager().
                beginTransaction().replace(R.id.content_frame, mMyItemsFragment).commit();
    }

    /**
     * Replaces the current fragment with the my service availability fragment.
     */
    private void showServiceFragment() {

        if (mServiceFragment == null) {
            mServiceFragment = new ServiceFragment();
        }

        getChildFragmentManager().
                beginTransaction().replace(R.id.content_frame, mServiceFragment).commit();
    }

    public void onSeeAllPressed(MyStuff item) {
        // Passes the tapped item to the see-more screen under "MY_STUFF_EXTRA" and plays the
        // enter/exit animations.
        Intent intent = new Intent(getActivity(), MyItemsSeeMoreActivity.class);
        intent.putExtra("MY_STUFF_EXTRA", item);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Checks if the slideout menu is expanded and sets it to hidden if it is.
     *
     * @return true if it was expanded, false if it wasn't
     */
    public boolean isMenuExpanded() {
        // Any state other than HIDDEN, such as expanded, anchored or collapsed, counts as open.
        // That state is hidden and reported as true.
        SlidingUpPanelLayout slideOutLayout = getSlidingPanelLayout();
        if (slideOutLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            return false;
        } else {
            slideOutLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results that carry CONFIRM_STATUS, and only while a row is recorded,
        // update a row. Any status type other than SUCCESS gets the failed label. For example, a
        // SUCCESS status for an action named "Reset" gets the two_strings format applied to the
        // submitted label and "Reset".
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("CONFIRM_STATUS") && mActionRow != null) {
                Status status = (Status) data.getExtras().get("CONFIRM_STATUS");
                MyStuffAction action = (MyStuffAction) mActionRow.itemView.getTag();
                if (status.getType() == StatusEnumType.SUCCESS) {
                    status.setMessage(String.format(getString(R.string.two_strings), getString(R.string.submitted_colon), action.getName()));
                } else {
                    status.setMessage(String.format(getString(R.string.two_strings), getString(R.string.failed_colon), action.getName()));
                }
                MyItemsHelper.setStatus(mActionRow, status);
            }
        }
    }

    /**
     * Must be called before the confirming activity returns, so that onActivityResult can read the
     * action name from the row's tag.
     */
    public void setActionRow(MyItemsAdapter.RowHolder row, MyStuffAction myStuffAction) {
        mActionRow = row;
        mActionRow.itemView.setTag(myStuffAction);
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }
}
