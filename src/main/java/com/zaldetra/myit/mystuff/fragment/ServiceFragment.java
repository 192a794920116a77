/*
 * Lists the service-health sections found in the parent fragment's arguments under
 * "SERVICE_HEALTH_ITEMS", narrowed by a subcategory chosen in the parent's slide-up panel. The
 * selection is an index into getFilterList, where 0 is "All" and every higher index is a
 * subcategory name. It starts at 1, the first name found. Every render builds a new MyItemsAdapter
 * and then checks whether index 1 found anything; if not, an empty-state view offers a button that
 * switches to "All". setUpdateHealthList re-renders from whatever the parent's arguments hold at
 * that moment.
 */
package com.zaldetra.myit.mystuff.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.MyitBaseFragment;
import com.zaldetra.myit.mystuff.MyItemsHelper;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.mystuff.adapter.MyItemsSlideUpPanelAdapter;
import com.zaldetra.myit.mystuff.interfaces.IMyStuffFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.mystuff.SubCategories;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.util.ImageDownloader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing list of services.
 */
public class ServiceFragment extends MyitBaseFragment implements IMyStuffFragment {

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.title_service_list;

    private RecyclerView mRecyclerView;
    private View mView;
    private ImageDownloader mImageDownloader;
    private DataProvider mDataProvider;
    private MyItemsAdapter mAdapter;
    /**
     * Index 0 holds the "All" label and the rest hold subcategory names; panel positions and
     * mCurrentFilter index into it.
     */
    private ArrayList<String> mFilterList;
    private LinearLayout noFollowContainer;

    /**
     * Stays null until the end of onCreateView, and getCurrentFilterString falls back to the
     * filter list until then.
     */
    private MyItemsSlideUpPanelAdapter mCategoryAdapter = null;

    private int mCurrentFilter = 1; // 0 for All and 1 for Following

    private static final int SHOW_ALL = 0;
    private static final int SHOW_FOLLOWING = 1;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // Runs after onCreateView, so the provider exists only for later action presses, never for
        // the first render.
        mDataProvider = DataProviderFactory.create();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_service, container, false);

        // This container doubles as the empty-state view for a selection with no matches.
        noFollowContainer = (LinearLayout) mView.findViewById(R.id.requestFailContainer);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycleView);
        ((MyItemsParentFragment)getParentFragment()).addRecyclerView(mRecyclerView);

        ((MyItemsParentFragment)getParentFragment()).addRecyclerView(mRecyclerView);

        // init LinearLayoutManager for vertical scrolling
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // The first render uses index 1. If the arguments hold no list yet, updateRecyclerView
        // skips it and the old adapter stays.
        updateRecyclerView(getListForFilter(mCurrentFilter));

        MyItemsParentFragment parentFragment = (MyItemsParentFragment) getParentFragment();
        // Built after the first render. getCurrentFilterString still sees a null adapter at this
        // point, so the panel starts on entry 1 when names exist, or on "All" otherwise.
        mCategoryAdapter = new MyItemsSlideUpPanelAdapter(parentFragment.getActivity(), getFilterList(), getCurrentFilterString());

        return mView;
    }

    /**
     * "All" first, then each subcategory name in the order first met across all sections. Names
     * are unsorted and deduplicated by exact match. The names are read once, from the first list
     * that has any; until the list has loaded only "All" is there.
     */
    private List<String> getFilterList() {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
            mFilterList.add(getString(R.string.all));
        }
        if (mFilterList.size() == 1) {
            List<MyStuff> items = getServiceHealthItems();
            // A missing list is read as empty, which leaves only "All" for the next call to fill
            // in.
            for (MyStuff stuff : items != null ? items : new ArrayList<MyStuff>()) {
                for (CatalogSectionItem item : stuff.getItems()) {
                    for (SubCategories subCategory : item.getSubCategories()) {
                        if (!mFilterList.contains(subCategory.getName())) {
                            mFilterList.add(subCategory.getName());
                        }
                    }
                }
            }
        }
        return mFilterList;
    }


    private void refreshFollowingError() {

        // The empty-state check runs only for index 1; every other index simply shows the list.
        if (mCurrentFilter == 1) {

            Boolean isEmpty = true;
            for (MyStuff stuff : getServiceHealthItems()) {
                for (CatalogSectionItem item : stuff.getItems()) {
                    for (SubCategories subCategory : item.getSubCategories()) {
                        // The break only leaves the subcategory loop, so scanning goes on, but
                        // once a match is found the flag stays false.
                        if (subCategory.getName().equalsIgnoreCase(getFilterList().get(mCurrentFilter))) {
                            isEmpty = false;
                            break;
                        }
                    }
                }
            }

            // The empty state also appears when the first section has no items, even if a later
            // section matched.
            if (isEmpty || getServiceHealthItems().get(0).getItems().size() == 0) {
                noFollowContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                ImageView iconView = (ImageView) noFollowContainer.findViewById(R.id.requestFailImageView);
                TextView headerView = (TextView) noFollowContainer.findViewById(R.id.requestFailHeaderTextView);
                TextView descriptionView = (TextView) noFollowContainer.findViewById(R.id.requestFailContentTextView);
                Button viewServicesButton = (Button) noFollowContainer.findViewById(R.id.requestFailButton);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.empty_follow_list));
                headerView.setText(getString(R.string.followed_services_no_items_header));
                descriptionView.setText(getString(R.string.followed_services_no_items_content));
                viewServicesButton.setText(getString(R.string.view_all_services));
                viewServicesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to "All" only when the first section has items; otherwise a
                        // short toast is shown instead.
                        if (!getServiceHealthItems().isEmpty() && getServiceHealthItems().get(0) != null && getServiceHealthItems().get(0).getItems().size() > 0) {
                            onCategorySelected(0); // ALL INDEX
                        } else {
                            Toast.makeText(v.getContext(), "No Service Health items", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                noFollowContainer.setVisibility(View.GONE);
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noFollowContainer.setVisibility(View.GONE);
        }
    }

    private void onCategorySelected(final int position) {
        MyItemsParentFragment parentFragment = (MyItemsParentFragment) getParentFragment();

        // The index, the adapter's highlighted value and the rendered list all change together, so
        // the panel and the list stay in step.
        mCurrentFilter = position;
        mCategoryAdapter.setCurrentSelectedValue(getFilterList().get(mCurrentFilter));

        updateRecyclerView(getListForFilter(mCurrentFilter));
        parentFragment.getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void showCategoryPanel() {

        MyItemsParentFragment parentFragment = (MyItemsParentFragment) getParentFragment();
        final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategorySelected(position);
            }
        };

        // The parent owns the sliding panel, which this fragment fills with its own long-lived
        // adapter.
        parentFragment.showPanel(mCategoryAdapter, onItemClickListener, getString(R.string.show));
    }



    /**
     * Reads the parent's arguments on every call, so later changes to that bundle show up on the
     * next render. Bundle returns null when the key is absent.
     */
    public ArrayList<MyStuff> getServiceHealthItems() {
        Bundle bundle = getParentFragment().getArguments();
        return bundle.getParcelableArrayList("SERVICE_HEALTH_ITEMS");
    }

    private List<MyStuff> getListForFilter(final int itemFilter) {
        // With "All" selected or no list, the parent's list itself is returned without copying.
        if (itemFilter == SHOW_ALL || getServiceHealthItems() == null) {
            return getServiceHealthItems();
        }

        final List<MyStuff> myStuffList = new ArrayList<>();

        for (MyStuff stuff : getServiceHealthItems()) {
            // Each section is copied with its source type and title, and every section is kept
            // even when none of its items match.
            MyStuff tempReturnStuff = new MyStuff();
            tempReturnStuff.setSourceType(stuff.getSourceType());
            tempReturnStuff.setTitle(stuff.getTitle());
            myStuffList.add(tempReturnStuff);

            List<CatalogSectionItem> catalogSectionItems = new ArrayList<>();
            for (CatalogSectionItem item : stuff.getItems()) {
                for (SubCategories subCategory : item.getSubCategories()) {
                    // An item is kept when any of its subcategories equals the selected name,
                    // ignoring case. The break stops an item with "email" and "Email" from being
                    // added twice.
                    if (subCategory.getName().equalsIgnoreCase(getFilterList().get(itemFilter))) {
                        catalogSectionItems.add(item);
                        break;
                    }
                }
            }
            tempReturnStuff.setItems(catalogSectionItems);
        }
        return myStuffList;
    }

    public void setUpdateHealthList() {
        updateRecyclerView(getListForFilter(mCurrentFilter));
    }

    public void updateRecyclerView(final List<MyStuff> myStuffList) {
        // Skips all work while the fragment is detached, because getActivity is needed to build
        // the adapter.
        if (isAdded()) {
            if (myStuffList != null) {
                mImageDownloader = ((MyitApplication) getActivity().getApplication()).getImageDownloader();
                mAdapter = new MyItemsAdapter(getActivity(), myStuffList, mImageDownloader, this);
                mRecyclerView.setAdapter(mAdapter);
                // Runs after the new adapter is set, so the empty-state choice reflects the list
                // just shown.
                refreshFollowingError();
            }
        }
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }

    @Override
    public void onRowItemPressed(final CatalogSectionItem item, View view) {
        // Opens the profile page for the row's external id as a service item.
        ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), item.getExternalId(), SocialItemType.SERVICE);
    }

    @Override
    public void onDayTwoActionPressed(final MyItemsAdapter.RowHolder holder, final CatalogSectionItem item) {
        // Passes the parent fragment rather than this one to the helper.
        MyItemsHelper.onActionPressed(holder, (MyItemsParentFragment) getParentFragment(), item, mDataProvider);
    }


    @Override
    public void onSeeAllPressed(MyStuff item) {
        // NO ACTION NEEDED
    }

    @Override
    public void onCategoryPressed() {
        showCategoryPanel();
    }

    @Override
    public String getCurrentFilterString() {
        if (mCategoryAdapter == null) {
            // Before the panel adapter exists, this reports entry 1 when names exist, or "All"
            // when the list holds only that label.
            return getFilterList().size() > SHOW_FOLLOWING ? getFilterList().get(SHOW_FOLLOWING) : getFilterList().get(SHOW_ALL);
        }
        return mCategoryAdapter.getCurrentSelectedValue();
    }
}
