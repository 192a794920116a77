/*
 * Shows one section of the user's items, loaded through a data provider, as a list that can be
 * narrowed by a search query and by a subcategory picked in a slide-up panel. onCreateView binds
 * the views, and onViewCreated starts the load, then wires search, filter and swipe-to-refresh.
 * Each successful load caches the unfiltered section in mMystuff. Every search apply or panel
 * choice re-filters that cached copy through applyCriteria and rebuilds the adapter in
 * updateRecyclerView. The subcategory list is built lazily from the first loaded data, and its
 * first entry is always the "All" label.
 */
package com.zaldetra.myit.mystuff.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.filter.unifiedcatalog.AndCriteria;
import com.zaldetra.myit.filter.unifiedcatalog.ContainsSubCategoryCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.ContainsTextCriterion;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.MyItemsSeeMoreActivity;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.mystuff.adapter.MyItemsSlideUpPanelAdapter;
import com.zaldetra.myit.mystuff.adapter.SeeMoreAdapter;
import com.zaldetra.myit.mystuff.interfaces.IMyStuffFragment;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.mystuff.SubCategories;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.FilterApplyListener;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewSearchController;
import com.zaldetra.myit.unifiedcatalog.view.CustomSwipeRefreshLayout;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.ToolbarHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyItemsSeeMoreFragment extends SlideUpPanelBaseFragment implements IMyStuffFragment {

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.my_apps_title;

    /**
     * Taken from the application in onCreateView and handed to every SeeMoreAdapter built in
     * updateRecyclerView.
     */
    protected ImageDownloader mImageDownloader;
    private RecyclerView mRecyclerView;
    /**
     * Last loaded section, kept unfiltered so that every filter change starts again from the full
     * item list.
     */
    private MyStuff mMystuff;
    private TextView mFilterSelectedTextView;
    /**
     * Null until the user picks a panel entry; getCurrentFilterString then reports the "All"
     * label.
     */
    private String mCurrentFilterString;
    /**
     * Built once by getFilterStringList and reused after that, including across swipe refreshes.
     */
    private List<String> mFilterList;
    private TextView mNoResultsTextView;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;
    private Toolbar mSearchToolbar;
    private SearchView mSearchView;
    private LinearLayout mFilterContainer;
    private ProgressBar mProgressBar;
    private ImmersiveViewSearchController mSearchController;
    private DataProvider mDataProvider;

    /**
     * Required public empty constructor
     */
    public MyItemsSeeMoreFragment() {
        // Required public empty constructor
    }

    public static MyItemsSeeMoreFragment newInstance() {
        return new MyItemsSeeMoreFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //inflate our layout
        mView = inflater.inflate(R.layout.my_stuff_see_more, container, false);
        mDataProvider = DataProviderFactory.create();
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        // This bar holds the search and filter header. It stays hidden until updateRecyclerView
        // has shown a first result.
        mSearchToolbar = (Toolbar) mView.findViewById(R.id.app_bar);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.see_more_progress_bar);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) mView.findViewById(R.id.items_swipe_refresh_layout);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mSearchView = (SearchView) mView.findViewById(R.id.search_view);
        mFilterContainer = (LinearLayout) mView.findViewById(R.id.filter_root);
        mFilterSelectedTextView = (TextView) mView.findViewById(R.id.filterSelectedTextVIew);
        mNoResultsTextView = (TextView) mView.findViewById(R.id.no_results_text_view);

        // init LinearLayoutManager for vertical scrolling
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mImageDownloader = ((MyitApplication) getActivity().getApplication()).getImageDownloader();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mSearchToolbar.setVisibility(View.GONE);
        // Lets the shared slide-up panel rest half open, as well as fully expanded or hidden.
        getSlidingPanelLayout().setAnchorPoint(0.5f);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.setToolbarWithUpButton((MyItemsSeeMoreActivity) getActivity());

        // The load starts before the search and refresh widgets are wired. Its result still lands
        // in updateList, because the provider answers through a callback.
        getMyStuffSection();
        initSearchFilters();
        initSwipeRefreshLayout();
    }

    private void initSwipeRefreshLayout() {
        // Registers the sliding panel with the refresh layout, so the two can coordinate while
        // either is moving.
        mSwipeRefreshLayout.addSlideOutLayout(getSlidingPanelLayout());
        // Spinner for the load started in onViewCreated. updateList or onError turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh repeats the same request that onViewCreated made.
                getMyStuffSection();
            }
        });
    }

    /**
     * Puts the current filter name and the item count into the bracketed format string. With "All"
     * selected and 12 matching items, both values are passed in that order.
     */
    private void refreshFilterName(final int itemCount) {
        mFilterSelectedTextView.setText(String.format(getString(R.string.my_stuff_value_and_value_with_brackets), getCurrentFilterString(), String.valueOf(itemCount)));
    }

    private void initSearchFilters() {
        mFilterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategoryPressed();
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the search view has expanded (it is no longer iconified), passing true
                // hides the filter picker and stretches the search field across the header.
                sizeSearchHeader(!mSearchView.isIconified());
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                sizeSearchHeader(false);
                getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                mSearchView.clearFocus();
                // Returning false lets SearchView carry on with its default close behaviour after
                // the header has been restored.
                return false;
            }
        });

        FilterApplyListener applyListener = new FilterApplyListener() {
            @Override
            public void onApply() {
                // Re-filters the cached full section, so the current subcategory choice still
                // applies alongside the new search text.
                updateRecyclerView(applyCriteria(mMystuff));
            }
        };

        mSearchController = new ImmersiveViewSearchController(mSearchView, applyListener);
        mSearchView.setIconifiedByDefault(true);

    }

    /**
     * Requires a loaded section, because the filter list is built from mMystuff. Returns a new
     * MyStuff holding only the matching items, with no other fields copied from the input.
     */
    private MyStuff applyCriteria(MyStuff mystuff) {
        MyStuff filteredStuff = new MyStuff();
        filteredStuff.setItems(mystuff.getItems());

        ContainsTextCriterion<CatalogSectionItem> searchCriterion = new ContainsTextCriterion(mSearchController.getSearchQuery());

        ContainsSubCategoryCriterion<CatalogSectionItem> subcategoryCriterion;
        // Entry 0 is the "All" label, which is not a real subcategory, so null is passed instead
        // of that label. The match ignores case.
        if (getCurrentFilterString().equalsIgnoreCase(getFilterStringList().get(0))) {
            subcategoryCriterion = new ContainsSubCategoryCriterion(null);
        } else {
            subcategoryCriterion = new ContainsSubCategoryCriterion(getCurrentFilterString());
        }

        List criterias = new ArrayList<>();
        criterias.add(searchCriterion);
        criterias.add(subcategoryCriterion);
        // Both criteria are joined, so an item is kept only when it matches the search text and
        // the subcategory together.
        AndCriteria<CatalogSectionItem> andCriterion = new AndCriteria(criterias);

        List<CatalogSectionItem> filteredSdCatalogItems = andCriterion.meetCriteria(filteredStuff.getItems());
        filteredStuff.setItems(filteredSdCatalogItems);

        return filteredStuff;

    }

    /**
     * True gives a full-width search field anchored to both edges with the filter picker gone.
     * False restores the picker and shrinks the field to its content at the end edge.
     */
    private void sizeSearchHeader(boolean wrapContent) {

        if (wrapContent) {
            mFilterContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            mSearchView.setLayoutParams(params);
        } else {
            mFilterContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mSearchView.setLayoutParams(params);
        }
    }

    /**
     * Callers must pass the unfiltered section. It replaces the cache and stops the refresh
     * spinner before the filtered result is drawn.
     */
    public void updateList(MyStuff mystuff) {
        mMystuff = mystuff;
        mSwipeRefreshLayout.setRefreshing(false);
        updateRecyclerView(applyCriteria(mystuff));
    }

    private void updateRecyclerView(MyStuff mystuff) {
        // The count comes from the filtered items, so the label shows how many items the current
        // search and filter left.
        refreshFilterName(mystuff.getItems().size());
        // A fresh adapter is built on every call, with the single section wrapped as a one-element
        // list.
        SeeMoreAdapter adapter = new SeeMoreAdapter(getActivity(), Arrays.asList(mystuff), mImageDownloader, this);
        mRecyclerView.setAdapter(adapter);

        // An empty result swaps the list for the no-results message.
        if (mystuff.getItems().size() > 0) {
            mNoResultsTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
        // Reveals the search header that onCreateView hid.
        mSearchToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRowItemPressed(final CatalogSectionItem item, final View view) {
    }

    @Override
    public void onDayTwoActionPressed(final MyItemsAdapter.RowHolder holder, final CatalogSectionItem item) {
        // Delegates the row's action to the shared helper, with this fragment and the provider
        // created in onCreateView.
        MyItemsHelper.onActionPressed(holder, this, item, mDataProvider);
    }

    @Override
    public void onSeeAllPressed(final MyStuff data) {
        //we don't need to do anything here because we are already in the see more view.
    }

    @Override
    public void onCategoryPressed() {
        final MyItemsSlideUpPanelAdapter adapter = new MyItemsSlideUpPanelAdapter(getActivity(), getFilterStringList(), getCurrentFilterString());

        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Panel positions line up with getFilterStringList, so the position maps straight
                // to a name. The choice is then applied to the cached data together with any
                // search text.
                mCurrentFilterString = getFilterStringList().get(position);
                adapter.setCurrentSelectedValue(mCurrentFilterString);
                updateRecyclerView(applyCriteria(mMystuff));
                getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        };

        showPanel(adapter, listener, getString(R.string.show));
    }

    /**
     * Collects each subcategory name once (exact match), sorts the names case-insensitively, then
     * puts the "All" label at index 0. Subcategories "b", "A", "b" give ["All", "A", "b"]. It
     * needs mMystuff to be loaded on the first call.
     */
    private List<String> getFilterStringList() {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
            for (CatalogSectionItem item : mMystuff.getItems()) {
                for (SubCategories subCategory : item.getSubCategories()) {
                    if (!mFilterList.contains(subCategory.getName())) {
                        mFilterList.add(subCategory.getName());
                    }
                }
            }

            Collections.sort(mFilterList, String.CASE_INSENSITIVE_ORDER);
            mFilterList.add(0, getResources().getString(R.string.my_stuff_all_filter));
        }
        return mFilterList;
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

    @Override
    public String getCurrentFilterString() {
        // A null value means no panel choice has been made yet, so the default is entry 0, the
        // "All" label.
        if (mCurrentFilterString == null) {
            return getFilterStringList().get(0);
        }
        return mCurrentFilterString;
    }

    public void getMyStuffSection() {
        // The extra from the launching intent is passed to the provider as the request argument
        // for this section.
        final MyStuff mystuff = (MyStuff) getActivity().getIntent().getExtras().get("MY_STUFF_EXTRA");
        mProgressBar.setVisibility(View.VISIBLE);
        mDataProvider.getMyStuffSection(new DataListener<MyStuff>() {
            @Override
            public void onSuccess(MyStuff data) {
                // The callback runs only while the fragment is attached, because it touches views
                // and resources.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    // The toolbar title comes from the loaded section.
                    mToolbar.setTitle(data.getTitle());
                    updateList(data);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // On failure both loading indicators are cleared and the list keeps whatever it
                // showed before.
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, mystuff);
    }
}
