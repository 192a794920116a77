/*
 * Shows one level of a catalog category tree as a list and lets the user drill down. A category
 * with children opens another instance of this fragment on top of the back stack. A leaf loads its
 * catalog items and then starts the category view-all activity. The list behind the adapter comes
 * from one of three places: the parent's children in onCreate, saved state, or, if still empty, a
 * fetch in onResume of either the top-level categories or the parent's children. When there is a
 * parent, an extra "All" entry, copied from the parent and marked as having no children, leads the
 * list.
 */
package com.zaldetra.myit.unifiedcatalog.catalogfiltering;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.RequestBaseFragment;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;
import com.zaldetra.myit.unifiedcatalog.drilldown.CategoryViewAllActivity;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.CatalogEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BrowseCategoriesFragment extends RequestBaseFragment {

    private static final String TAG = "BrowseCategoriesFragment";

    /**
     * The click handler indexes this list directly with list view positions, so it must keep the
     * order the adapter shows.
     */
    private final List<CatalogCategory> mChildrenCategories = new ArrayList<>();

    /**
     * Saved-state key for the flag that hides the header.
     */
    public static final String BUNDLE_NO_TITLE = "BUNDLE_NO_TITLE";

    private DataProvider mDataProvider;

    private ListView mListView;
    private BrowseCategoriesAdapter mCategoriesAdapter;
    private View mLoadingView;
    private ImageView mCloseButton;
    private ImageView mTopLeftIcon;
    private TextView mTitle;
    private View mHeader;
    private CatalogCategory mParentCategory;
    /**
     * Argument key for the parent category; a missing or null value means the top level.
     */
    private static final String BUNDLE_CATALOG_CATEGORY = "BUNDLE_CATALOG_CATEGORY";
    /**
     * Saved-state key for the built category list.
     */
    private static final String BUNDLE_CATEGORY_ITEMS = "BUNDLE_CATEGORY_ITEMS";
    private boolean mNoTitle;

    /**
     * finishAll pops back to the entry recorded under this name, inclusive.
     */
    public static final String BACK_STACK_TAG = BrowseCategoriesFragment.class.getName() + "_backStack";
    /**
     * Tag given to each drilled-down fragment; it holds the same string as BACK_STACK_TAG.
     */
    public static final String FRAGMENT_TAG = BrowseCategoriesFragment.class.getName() + "_backStack";

    /**
     * Passes the category through arguments so it survives re-creation; a null category gives the
     * top-level list.
     */
    public static BrowseCategoriesFragment newInstance(CatalogCategory category) {
        BrowseCategoriesFragment f = new BrowseCategoriesFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(BUNDLE_CATALOG_CATEGORY, category);
        f.setArguments(arguments);

        return f;
    }

    /**
     * Pops every back stack entry down to and including the one named BACK_STACK_TAG in a single
     * step.
     */
    public static void finishAll(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();

        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        mParentCategory = getArguments().getParcelable(BUNDLE_CATALOG_CATEGORY);
        boolean hasParentCategory = mParentCategory != null;
        // When the argument already carries children, the list is built here with "All" first, and
        // no fetch follows because onResume only fetches for an empty list.
        if (hasParentCategory && mParentCategory.getChildren() != null) {
            mChildrenCategories.add(all(mParentCategory));
            mChildrenCategories.addAll(Arrays.asList(mParentCategory.getChildren()));
        }

        // Restored items are used only when nothing was already built from the arguments.
        if (savedInstanceState != null) {
            ArrayList<CatalogCategory> items = savedInstanceState.getParcelableArrayList(BUNDLE_CATEGORY_ITEMS);
            if (items != null && mChildrenCategories.isEmpty()) {
                mChildrenCategories.addAll(items);
            }
            mNoTitle = savedInstanceState.getBoolean(BUNDLE_NO_TITLE, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a fetch: the top level, or a parent with a null children
        // array, with nothing restored. Fetching on every resume would append the same entries
        // again, because the fetch handler adds without clearing.
        if (mChildrenCategories.isEmpty()) {
            fetchCategoryChildren();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because the Bundle call needs that type.
        ArrayList<CatalogCategory> items = new ArrayList<>(mChildrenCategories);
        outState.putParcelableArrayList(BUNDLE_CATEGORY_ITEMS, items);
        outState.putBoolean(BUNDLE_NO_TITLE, mNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unified_catalog_browse_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeader = view.findViewById(R.id.header);
        // mNoTitle is only read here, so setNoTitle must be called before the view is created to
        // affect the first display.
        mHeader.setVisibility(mNoTitle ? View.GONE : View.VISIBLE);
        mCloseButton = (ImageView) view.findViewById(R.id.close_button);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mLoadingView = view.findViewById(R.id.loading_view);
        mTopLeftIcon = (ImageView) view.findViewById(R.id.top_left_icon);
        mTitle = (TextView) view.findViewById(R.id.title);
        // init uses every view looked up above, so it must come after them.
        init();
    }

    /**
     * Clearing mParentCategory first makes init show the top-level header and makes the fetch ask
     * for top-level categories.
     */
    public void refresh() {
        mParentCategory = null;
        init();
        fetchCategoryChildren();
    }

     public void setNoTitle(boolean noTitle) {
        this.mNoTitle = noTitle;
    }

    /**
     * Wires the listeners, builds a fresh adapter over mChildrenCategories and sets the header for
     * the top level or a named parent. It runs from both onViewCreated and refresh, so it can run
     * more than once on the same views.
     */
    private void init() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAll(getFragmentManager());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a parent, position 0 is the "All" entry.
                CatalogCategory category = mChildrenCategories.get(position);

                CatalogEvent event = new CatalogEvent(CatalogEvent.EventTypeEnum.BROWSE_CATEGORIES_CLICK);
                // category depth derived from the back stack, never below zero
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount() - 2;
                // With three back stack entries the logged depth is 1; with one entry, -1 is
                // clamped to 0.
                if (backStackEntryCount < 0) {
                    backStackEntryCount = 0;
                }
                event.populateBrowseCategoriesProperties(category.getName(), backStackEntryCount);
                MyITGroupAnalytics.getInstance(mActivity.getApplication(), mActivity).logEvent(event.getEventName(), event.getProperties());

                // The "All" entry is marked childless, so choosing it loads items for the copy of
                // the parent instead of opening another level.
                if (category.getHasChildren()) {
                    BrowseCategoriesFragment fragment = newInstance(category);
                    // The child is added over this fragment rather than replacing it, so popping
                    // one entry returns here with this list still in place.
                    getFragmentManager()
                        .beginTransaction()
                        .add(R.id.categories_container, fragment, FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
                } else {
                    // The spinner stays up until fetchCategoryCatalogItems reports success or
                    // failure.
                    showLoading(true);
                    fetchCategoryCatalogItems(category);
                }
            }
        });

        mCategoriesAdapter = new BrowseCategoriesAdapter(getActivity(), mChildrenCategories);
        mListView.setAdapter(mCategoriesAdapter);

        // The top level gets the category icon and the generic title; a parent gets a back arrow
        // that pops one level.
        if (mParentCategory == null) {
            mTopLeftIcon.setImageResource(R.drawable.ic_category);
            mTitle.setText(R.string.unified_catalog_browse_categories);
        } else {
            mTopLeftIcon.setImageResource(R.drawable.angle_left);
            mTitle.setText(mParentCategory.getName());
            mTopLeftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    private void onCategoryChildrenFetched(CatalogCategory[] children) {
        // Results that arrive after the fragment is detached are ignored, since its activity and
        // views may be gone.
        if (!isAdded()) {
            return;
        }
        showLoading(false);
        // Hands off to the list overload, which appends to the current list rather than replacing
        // it.
        onCategoryChildrenFetched(Arrays.asList(children));
    }

    private void onCategoryChildrenFetchFailed(ErrorCode errorCode) {
        if (!isAdded()) {
            return;
        }
        showLoading(false);
        Toast.makeText(getActivity(), errorCode.toString(), Toast.LENGTH_LONG).show();
    }

    private void fetchCategoryChildren() {
        showLoading(true);
        // With impersonation on, the request carries the impersonated user's id; otherwise it
        // carries null.
        String impersonatedUserId = MyitApplication.getPreferencesManager().isImpersonationOn()
                ? MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId()
                : null;
        // With no parent, which is also the case after refresh, top-level categories are
        // requested. Otherwise children are requested by the parent's source type, id and provider
        // source name.
        if (mParentCategory == null) {
            mDataProvider.topListCategories(new DataListener<CatalogCategory[]>() {
                @Override
                public void onSuccess(CatalogCategory[] result) {
                    onCategoryChildrenFetched(result);
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    onCategoryChildrenFetchFailed(errorCode);
                }
            }, impersonatedUserId);
        } else {
            CatalogSourceType catalogSourceType = mParentCategory.getSourceType();
            String providerSourceName = mParentCategory.getProviderSourceName();
            String parentCategoryId = mParentCategory.getId();

            mDataProvider.childrenCategory(new DataListener<CatalogCategory[]>() {
                @Override
                public void onSuccess(CatalogCategory[] result) {
                    onCategoryChildrenFetched(result);
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    onCategoryChildrenFetchFailed(errorCode);
                }
            }, catalogSourceType, parentCategoryId, providerSourceName, impersonatedUserId);
        }
    }

    private void fetchCategoryCatalogItems(final CatalogCategory category){
        String impersonatedUserId = MyitApplication.getPreferencesManager().isImpersonationOn()
                ? MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId()
                : null;

        mDataProvider.categoryCatalogItems(new DataListener<CatalogSectionItem[]>(){
                @Override
                public void onSuccess(CatalogSectionItem[] result) {
                    // Same detached-fragment guard as for the children fetch.
                    if (!isAdded()) {
                        return;
                    }
                    showLoading(false);
                                    
                    List<CatalogSectionItem> items = new ArrayList<>();
                    Collections.addAll(items, result);
 
                    // The category, not the fetched items, goes to the activity. It is started
                    // from the host activity, so that activity receives the result under request
                    // code 9002.
                    Intent intent = new Intent(getActivity(), CategoryViewAllActivity.class);
                    intent.putExtra("category", category);
                    getActivity().startActivityForResult(intent, 9002);

                }

                @Override
                public void onError(ErrorCode errorCode) {
                    if (!isAdded()) {
                        return;
                    }
                    showLoading(false);
                    mListView.setEnabled(true);

                    Toast.makeText(getActivity(), errorCode.toString(), Toast.LENGTH_LONG).show();
                }
            }, category.getSourceType(), category.getId(), category.getProviderSourceName(), impersonatedUserId);
    }

    private void showLoading(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends the fetched categories to the shared list, with an "All" entry first when there is a
     * parent, and passes the same new entries to the adapter's update. For example, a parent with
     * two fetched children adds three entries to both: "All", then the two children.
     */
    private void onCategoryChildrenFetched(List<CatalogCategory> categories) {
        List<CatalogCategory> categoriesToReplace = new ArrayList<>();
        if (mParentCategory != null) {
            CatalogCategory allCategory = all(mParentCategory);
            mChildrenCategories.add(allCategory);
            categoriesToReplace.add(allCategory);
        }

        categoriesToReplace.addAll(categories);
        mChildrenCategories.addAll(categories);
        mCategoriesAdapter.update(categoriesToReplace);
    }

    /**
     * Copies the given category, renames the copy to the localized "All" string and marks it
     * childless, so choosing it loads items. The string lookup needs an attached activity.
     */
    private CatalogCategory all(CatalogCategory category) {
        CatalogCategory allCategory = new CatalogCategory(category);
        allCategory.setName(getActivity().getString(R.string.all));
        allCategory.setHasChildren(false);
        return allCategory;
    }
}
