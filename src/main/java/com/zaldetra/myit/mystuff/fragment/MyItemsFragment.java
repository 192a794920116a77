/*
 * Shows the MyStuff groups held in the parent fragment's arguments under "MY_ITEMS" as a
 * RecyclerView list with sticky headers, and lets the user narrow it to one group title. The list
 * is read again from the parent on every call and is never stored here. onViewCreated gets the
 * image downloader and data provider and then builds the views, which registers the RecyclerView
 * with the parent and fills it. A filter picked in the parent's slide-up panel goes through
 * filterChanged to refreshBundleItems, which creates or updates the adapter and then shows either
 * the list or the "no items" view. The parent is cast to MyItemsParentFragment, and See All and
 * day-two actions are passed on to it.
 */
package com.zaldetra.myit.mystuff.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.MyitBaseFragment;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.mystuff.adapter.MyItemsSlideUpPanelAdapter;
import com.zaldetra.myit.mystuff.interfaces.IMyStuffFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.stickyheader.HeaderItemDecoration;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class MyItemsFragment extends MyitBaseFragment implements IMyStuffFragment {

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.my_apps_title;

    private View mView;
    private RecyclerView mRecyclerView;
    protected ImageDownloader mImageDownloader;
    private LinearLayout mRequestFailContainer;
    private MyItemsAdapter mAdapter;
    /**
     * Null until a filter is picked from the panel, and null is read as the "all" filter at index
     * 0. It is set only in filterChanged.
     */
    private String mCurrentFilterString;
    private DataProvider mDataProvider;

    /**
     * The three screens that showItemState can switch between.
     */
    public enum ItemsStateEnum {
        FAILED_REQUEST,
        NO_ITEMS,
        SUCCESS;
    }

    /**
     * The arguments bundle is left empty because the data is read from the parent fragment's
     * arguments.
     */
    public static MyItemsFragment newInstance() {
        MyItemsFragment fragment = new MyItemsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.my_stuff, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the image downloader
        mImageDownloader = ((MyitApplication) getActivity().getApplication())
                .getImageDownloader();
        // Both the downloader and the provider must be set before initializeViews, because its
        // updateMyStuff call may build the adapter with mImageDownloader.
        mDataProvider = DataProviderFactory.create();
        initializeViews();
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

    @Override
    public String getCurrentFilterString() {
        // With no filter picked yet, the first entry of getFilterStringList is used, which is
        // always the localized "all" label.
        if (mCurrentFilterString == null) {
            return getFilterStringList().get(0);
        } else {
            return mCurrentFilterString;
        }
    }

    @Override
    public void onSeeAllPressed(MyStuff stuff) {
        MyItemsParentFragment parentFragment = (MyItemsParentFragment) this.getParentFragment();
        parentFragment.onSeeAllPressed(stuff);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter only exists after the first refreshBundleItems, so a resume before any data
        // arrives skips this call.
        if (mAdapter != null) {
            mAdapter.enableSeeAllTextView();
        }
    }

    /**
     * Does nothing while detached or while the parent has no list. Under the "all" filter, which
     * is compared without case, an empty list goes straight to NO_ITEMS without touching the
     * adapter. Any other filter is applied again against the current data.
     */
    public void updateMyStuff() {
        if (isAdded() && getMyStuffList() != null) {
            if ((getCurrentFilterString() != null && getCurrentFilterString().equalsIgnoreCase(getFilterStringList().get(0)))) {
                if (getMyStuffList().size() == 0) {
                    showItemState(ItemsStateEnum.NO_ITEMS);
                } else {
                    refreshBundleItems(getMyStuffList());
                }
            } else {

                refreshForFilter();
            }
        }
    }

    public ArrayList<MyStuff> getMyStuffList() {
        // Returns null when the parent's arguments hold no "MY_ITEMS" entry, and updateMyStuff
        // checks for that before anything else.
        return getParentFragment().getArguments().getParcelableArrayList("MY_ITEMS");
    }

    public void showFailedRequest() {
        showItemState(ItemsStateEnum.FAILED_REQUEST);
    }

    /**
     * Index 0 is always the "all" label, followed by the titles of the groups that have at least
     * one item, in list order. For example, groups A with 2 items, B with 0 and C with 1 give
     * [All, A, C], so panel position 2 means C. These indexes therefore follow panel positions,
     * not positions in getMyStuffList.
     */
    public List<String> getFilterStringList() {
        List<String> result = new ArrayList<String>();
        result.add(getResources().getString(R.string.my_stuff_all_filter));
        for (MyStuff stuff : getMyStuffList()) {
            if (stuff.getItems().size() > 0) {
                result.add(stuff.getTitle());
            }
        }

        return result;
    }

    /**
     * Keeps every group whose title matches the current filter without regard to case, so groups
     * that share a title all appear.
     */
    private void refreshForFilter() {
        List<MyStuff> stuffToShow = new ArrayList<MyStuff>();
        for (MyStuff stuff : getMyStuffList()) {
            if (stuff.getTitle().equalsIgnoreCase(mCurrentFilterString)) {
                stuffToShow.add(stuff);
            }
        }
        refreshBundleItems(stuffToShow);
    }

    /**
     * filterIndex is a panel position that is looked up in a freshly built label list. Index 0
     * shows every group, including groups that have no items.
     */
    private void filterChanged(int filterIndex) {
        mCurrentFilterString = getFilterStringList().get(filterIndex);

        if (filterIndex == 0) {
            refreshBundleItems(getMyStuffList());
        } else {
            refreshForFilter();
        }
    }

    private void initializeViews() {
        // Initialize Views
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.bucketRecycleView);
        mRequestFailContainer = (LinearLayout) mView.findViewById(R.id.requestFailContainer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(),
                LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change when adapter content changes,
        // which lets it skip relayout on updates.
        mRecyclerView.setHasFixedSize(true);

        MyItemsParentFragment parentFragment = (MyItemsParentFragment)getParentFragment();
        // The parent keeps a reference to this list. The cast fails if the fragment is hosted by
        // any other parent.
        parentFragment.addRecyclerView(mRecyclerView);

        // Fills the list for the first time once the views exist, because showItemState and
        // refreshBundleItems need mRecyclerView and mRequestFailContainer.
        updateMyStuff();
    }

    private void showItemState(ItemsStateEnum state) {

        switch (state) {
            case FAILED_REQUEST:
                // When offline, only the shared connectivity error is shown and view visibility is
                // left unchanged. When online, the list is hidden and the container shows the
                // failure.
                if (!DetectNetworkConnection.isNetworkAvailable(getActivity())) {
                    NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) getActivity());
                    break;
                }
                mRequestFailContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                ((ImageView) mRequestFailContainer.findViewById(R.id.requestFailImageView)).setImageDrawable(null);
                ((TextView) mRequestFailContainer.findViewById(R.id.requestFailHeaderTextView)).setText(getString(R.string.request_failed));
                ((TextView) mRequestFailContainer.findViewById(R.id.requestFailContentTextView)).setText(null);
                mRequestFailContainer.findViewById(R.id.requestFailButton).setVisibility(View.GONE);
                break;
            // The empty-state container is reused with empty-list content, and its button is shown
            // in this state only.
            case NO_ITEMS:
                mRequestFailContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                {
                    ImageView requestFailImageView = (ImageView) mRequestFailContainer.findViewById(R.id.requestFailImageView);
                    TextView requestFailHeaderTextView = (TextView) mRequestFailContainer.findViewById(R.id.requestFailHeaderTextView);
                    TextView requestFailContentTextView = (TextView) mRequestFailContainer.findViewById(R.id.requestFailContentTextView);
                    Button requestFailButton = (Button) mRequestFailContainer.findViewById(R.id.requestFailButton);

                    // Set the view content
                    requestFailImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_my_items_list, getActivity().getTheme()));
                    requestFailHeaderTextView.setText(getString(R.string.my_stuff_no_items_header));
                    requestFailContentTextView.setText(getString(R.string.my_stuff_no_items_content));
                    requestFailButton.setText(getString(R.string.view_catalog));
                    requestFailButton.setVisibility(View.VISIBLE);
                    // If the "UnifiedCatalog" feature is off, the button stays visible but
                    // disabled. Otherwise it switches the main activity to the catalog screen.
                    if (!FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")) {
                        requestFailButton.setEnabled(false);
                    } else {
                        requestFailButton.setOnClickListener(v -> {
                            MainActivity mainActivity = (MainActivity) this.getActivity();
                            mainActivity.switchMainFragment(R.string.menu_unified_catalog, 7);
                        });
                    }
                }
                break;
            // Only the visibility changes here, because the adapter already holds the content.
            case SUCCESS:
                mRequestFailContainer.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Builds the panel adapter from the current filter labels and marks the active filter. On a
     * click, the listener rebuilds the label list, so the position is matched against the data as
     * it is at click time. The listener then updates the highlight, applies the filter and hides
     * the panel.
     */
    @Override
    public void onCategoryPressed() {

        MyItemsParentFragment parentFragment = (MyItemsParentFragment) getParentFragment();

        MyItemsSlideUpPanelAdapter slideUpPanelAdapter = new MyItemsSlideUpPanelAdapter(
                parentFragment.getActivity(),
                getFilterStringList(),
                getCurrentFilterString()
        );

        parentFragment.showPanel(slideUpPanelAdapter, (parent, view, position, id) -> {
            slideUpPanelAdapter.setCurrentSelectedValue(getFilterStringList().get(position));
            filterChanged(position);
            SlidingUpPanelLayout panelLayout = parentFragment.getSlidingPanelLayout();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }, getString(R.string.show));
    }

    /**
     * The first call creates the adapter, and later calls update its list and notify it so that
     * the views rebind.
     */
    private void refreshBundleItems(List<MyStuff> list) {

        MyStuff alert = null;

        if (mAdapter == null) {
            mAdapter = new MyItemsAdapter(getActivity(), list, mImageDownloader, this);
        } else {
            mAdapter.update(list);
            mAdapter.notifyDataSetChanged();
        }

        // The adapter and the HeaderItemDecoration are attached only once, because each further
        // addItemDecoration call would add one more decoration.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
            HeaderItemDecoration mDecoration = new HeaderItemDecoration(mRecyclerView, mAdapter);
            mRecyclerView.addItemDecoration(mDecoration);
        }

        // Find the first MyStuff with source type SBE, CLM or DUMMY; show the list only if it has items,
        // otherwise show the "no items" view instead.
        for (MyStuff stuff : list) {
            if ((stuff.getSourceType().equalsIgnoreCase("SBE")
                    || stuff.getSourceType().equalsIgnoreCase("CLM")
                    || stuff.getSourceType().equalsIgnoreCase("DUMMY"))) {
                alert = stuff;
                break;
            }
        }

        // CollectionUtils.isEmpty treats a null item list as empty, so that case also gives
        // NO_ITEMS.
        if (alert != null && !CollectionUtils.isEmpty(alert.getItems())) {
            showItemState(ItemsStateEnum.SUCCESS);
        } else {
            showItemState(ItemsStateEnum.NO_ITEMS);
        }
    }

    @Override
    public void onRowItemPressed(CatalogSectionItem item, View sender) {
        // Only items with source type SA open a profile detail screen, and presses on items from
        // any other source do nothing.
        if (item.getSourceType() == CatalogSourceType.SA) {
            ProfileDetailBaseActivity.startProfileDetailActivity(
                    this.getActivity(), item.getExternalId(), SocialItemType.SERVICE);
        }
    }

    /**
     * Hands the row holder, parent fragment, item and data provider to MyItemsHelper, which
     * carries out the action.
     */
    @Override
    public void onDayTwoActionPressed(MyItemsAdapter.RowHolder holder, CatalogSectionItem item) {
        MyItemsParentFragment parentFragment = (MyItemsParentFragment) getParentFragment();
        MyItemsHelper.onActionPressed(holder,parentFragment,item,mDataProvider);
    }
}
