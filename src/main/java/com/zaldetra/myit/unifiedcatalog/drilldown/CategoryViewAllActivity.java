/*
 * Reads a CatalogCategory from the intent, asks the data provider for its items (and for its name
 * when that is missing), and shows them in a RecyclerView through a ViewAllListAdapter. The
 * fetched items are kept whole in mItems; applyCriteria sorts and searches them on the client each
 * time the items arrive or the search or sort controller reports a change, and pushes the result
 * to the adapter. mLoading keeps the empty view hidden until the fetch ends; a failed fetch shows
 * a network error text in the empty view instead.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.filter.unifiedcatalog.AndCriteria;
import com.zaldetra.myit.filter.unifiedcatalog.ContainsTextCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.SortCatalogSectionItemCriterion;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CategoryInfo;
import com.zaldetra.myit.unifiedcatalog.adapter.RecyclerViewItemClickListener;
import com.zaldetra.myit.unifiedcatalog.adapter.viewall.ViewAllListAdapter;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.FilterApplyListener;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewSearchController;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewSortController;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the catalog items of one category (the "category" extra: source type, id and provider
 * source name), with search and sort applied on the client. A category given without a name gets
 * it from the server first.
 */
public class CategoryViewAllActivity extends AppCompatActivity {

    /**
     * Taken from the "category" extra in onCreate; its name may be filled in later by
     * fetchCategoryName.
     */
    private CatalogCategory mCategory;
    /**
     * All fetched items, unfiltered; applyCriteria works from this list each time, so clearing a
     * search brings every item back.
     */
    private List<CatalogSectionItem> mItems = new ArrayList<>();
    private ViewAllListAdapter mAdapter;
    private ImmersiveViewSearchController mSearchController;
    private ImmersiveViewSortController mSortController;
    private View mLoadingLayout;
    private View mEmptyView;
    private TextView mCatalogNameText;
    private DataProvider mDataProvider;
    /**
     * True from the start of fetchItems until its reply arrives; while set, an empty filtered list
     * does not show the empty view.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_unified_catalog_view_all);

        ToolbarHelper.setToolbarWithUpButton(this);
        mDataProvider = DataProviderFactory.create();
        mCategory = getIntent().getParcelableExtra("category");

        mLoadingLayout = findViewById(R.id.loading_view);
        mEmptyView = findViewById(R.id.empty_view);
        mCatalogNameText = (TextView) findViewById(R.id.catalog_name);
        // The items are the category's own, so there is no category to filter by.
        findViewById(R.id.filter_button).setVisibility(View.GONE);
        findViewById(R.id.shopping_cart_container).setVisibility(View.GONE);

        RecyclerView itemsView = (RecyclerView) findViewById(R.id.items);
        itemsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // ViewAllListAdapter takes a section, so a LIST section titled with the category name is
        // built to stand for this category.
        CatalogSection sectionWrapper = new CatalogSection();
        sectionWrapper.setDisplayType(CatalogDisplayType.LIST);
        sectionWrapper.setTitle(mCategory.getName());
        // The adapter starts empty; applyCriteria fills it once the items arrive.
        mAdapter = new ViewAllListAdapter(new ArrayList<CatalogSectionItem>(),
                ((MyitApplication) getApplication()).getImageDownloader(), false, sectionWrapper);
        itemsView.setAdapter(mAdapter);
        // The adapter also serves as the OnItemClickListener for taps on its rows.
        itemsView.addOnItemTouchListener(new RecyclerViewItemClickListener(this, mAdapter));

        // Both controllers call back into applyCriteria, so a search or sort change re-filters the
        // stored items.
        FilterApplyListener listener = this::applyCriteria;
        mSearchController = new ImmersiveViewSearchController(this, listener);
        mSortController = new ImmersiveViewSortController(this, listener);

        // The name is shown at once, even when null, and replaced if the server returns one.
        showName(mCategory.getName());
        if (mCategory.getName() == null) {
            fetchCategoryName();
        }
        fetchItems();
    }

    private void showName(String name) {
        setTitle(name);
        mCatalogNameText.setText(name);
    }

    private void fetchCategoryName() {
        mDataProvider.categoryInfo(new DataListener<CategoryInfo>() {
            @Override
            public void onSuccess(CategoryInfo info) {
                // A null info or a closing activity leaves the name as it is; errors are ignored
                // the same way.
                if (info != null && !isFinishing()) {
                    mCategory.setName(info.name);
                    showName(info.name);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, mCategory.getSourceType(), mCategory.getId(), mCategory.getProviderSourceName());
    }

    private void fetchItems() {
        showLoading(true);
        // Items are requested for the impersonated user while impersonation is on.
        String impersonatedUserId = MyitApplication.getPreferencesManager().isImpersonationOn()
                ? MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId() : null;
        mDataProvider.categoryCatalogItems(new DataListener<CatalogSectionItem[]>() {
            @Override
            public void onSuccess(CatalogSectionItem[] result) {
                // A late reply after finish is dropped so no views of a closing activity are
                // touched.
                if (isFinishing()) {
                    return;
                }
                // Loading is cleared before applyCriteria so an empty result can show the empty
                // view.
                showLoading(false);
                // A null result counts as no items.
                mItems = result == null ? new ArrayList<CatalogSectionItem>() : Arrays.asList(result);
                applyCriteria();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                ((TextView) mEmptyView).setText(R.string.error_network_unknown);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }, mCategory.getSourceType(), mCategory.getId(), mCategory.getProviderSourceName(), impersonatedUserId);
    }

    private void showLoading(boolean loading) {
        mLoading = loading;
        mLoadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void applyCriteria() {
        // The sort and the text search are rebuilt from the controllers' current state on every
        // call and combined in one AndCriteria.
        List criterionList = new ArrayList<>();
        criterionList.add(new SortCatalogSectionItemCriterion<CatalogSectionItem>(mSortController.getChosenSort()));
        criterionList.add(new ContainsTextCriterion<CatalogSectionItem>(mSearchController.getSearchQuery()));
        List<CatalogSectionItem> filteredItems = new AndCriteria<CatalogSectionItem>(criterionList).meetCriteria(mItems);
        mAdapter.setItems(filteredItems);
        // The empty view appears only when nothing matches and no fetch is pending; for example, a
        // search with no hits after loading shows it.
        mEmptyView.setVisibility(filteredItems.isEmpty() && !mLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 9002 is passed on to the caller, as the section view does.
        if (resultCode == 9002) {
            setResult(9002);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
