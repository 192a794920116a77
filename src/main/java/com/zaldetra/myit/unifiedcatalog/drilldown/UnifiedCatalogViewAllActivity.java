/*
 * Shows all items of one catalog section, as a list on phones or a grid on tablets, and lets the
 * user search, sort, and filter by category and by company-preferred status. The section id, title
 * and rating flag arrive as intent extras. onResume either re-filters the items already held or
 * loads the section through the data provider: first the section metadata, then its items. Every
 * change from the search, sort or category controls ends in applyCriteria, which rebuilds the
 * criteria from the full item list and passes the result to the current adapter. The chosen
 * category, the preferred flag and, when present, the item list are kept across recreation in the
 * saved-instance bundle.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.filter.unifiedcatalog.AndCriteria;
import com.zaldetra.myit.filter.unifiedcatalog.BelongsToCategoryCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.CompanyPreferredCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.ContainsTextCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.SortCatalogSectionItemCriterion;
import com.zaldetra.myit.share.DeepLink;
import com.zaldetra.myit.share.DeepLinks;
import com.zaldetra.myit.share.ShareDeepLinkWrapper;
import com.zaldetra.myit.spice.model.CatalogSectionResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.unifiedcatalog.adapter.RecyclerViewItemClickListener;
import com.zaldetra.myit.unifiedcatalog.adapter.Updateable;
import com.zaldetra.myit.unifiedcatalog.adapter.viewall.ViewAllGridAdapter;
import com.zaldetra.myit.unifiedcatalog.adapter.viewall.ViewAllListAdapter;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.AbstractCategory;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.FilterApplyListener;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveFilterFragment;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewCategoryFilterController;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewSearchController;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.ImmersiveViewSortController;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.SimpleCategory;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartCounterController;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnifiedCatalogViewAllActivity extends AppCompatActivity implements ImmersiveFilterFragment.CategoryAppliedListener {

    private static final String TAG = UnifiedCatalogViewAllActivity.class.getSimpleName();

    /**
     * Intent extra keys that callers use to pass the section title, the section id and whether
     * item ratings are hidden. The provider source name is read under its own literal key in
     * onCreate.
     */
    public static final String SECTION_TITLE = "sectionTitle";
    public static final String SECTION_ID = "sectionId";
    public static final String EXTRA_HIDE_RATING_FOR_ITEMS = "hideRatingForItems";
    /**
     * Saved-instance keys for the unfiltered items, the chosen category and the company-preferred
     * flag.
     */
    private static final String BUNDLE_UNIFIED_CATALOG_ITEMS = "unifiedCatalogItems";
    private static final String BUNDLE_CHOSEN_CATEGORY = "chosenCategory";
    private static final String BUNDLE_COMPANY_PREFERRED = "companyPreferred";

    /**
     * The full, unfiltered items of the section. The adapter only ever receives the filtered copy
     * produced by applyCriteria. The field is set to null in onPause, which makes the next
     * onResume fetch again.
     */
    private List<CatalogSectionItem> mSectionItems;
    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
    private String mId;
    /**
     * Either the list or the grid adapter, depending on which of setUpList and setUpGrid ran. Both
     * are fed through this one interface.
     */
    private Updateable<CatalogSectionItem> mUpdatableAdapter;
    private boolean mHideRatingForItems;
    private RecyclerView mSectionItemsView;
    private TextView mCatalogNameText;
    private ImmersiveViewSearchController mSearchController;
    private ImmersiveViewSortController mSortController;
    private ImmersiveViewCategoryFilterController mCategoryFilterController;
    /**
     * Starts as a category named with the localized "all" string. applyCriteria treats that name
     * as no category restriction.
     */
    private AbstractCategory mChosenCategory;
    private boolean mCompanyPreferredOnly;
    private View mEmptyView;
    private DataProvider mDataProvider;
    /**
     * True while the loading layout is shown. It keeps the empty view hidden so an empty result is
     * not reported before data arrives.
     */
    private boolean mLoading;
    private View mLoadingLayout;
    private String mProviderSourceName;
    private ShoppingCartCounterController mShoppingCartCounterController;
    private RelativeLayout mShoppingCartContainer;
    private ImageView mShoppingCartCartIcon;
    private TextView mShoppingCartActionBarCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen rotation for this activity before the layout is inflated.
        RotationLocker.lock(this);
        setContentView(R.layout.activity_unified_catalog_view_all);

        ToolbarHelper.setToolbarWithUpButton(this);
        ToolbarHelper.setupImpersonationBar(this);
        mDataProvider = DataProviderFactory.create();

        // The provider source name and section id are reused later to build the share deep link.
        mProviderSourceName = getIntent().getStringExtra("providerSourceName");
        mId = getIntent().getStringExtra(UnifiedCatalogViewAllActivity.SECTION_ID);
        mHideRatingForItems = getIntent().getBooleanExtra(UnifiedCatalogViewAllActivity.EXTRA_HIDE_RATING_FOR_ITEMS, false);
        String title = getIntent().getStringExtra(UnifiedCatalogViewAllActivity.SECTION_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        mLoadingLayout = findViewById(R.id.loading_view);
        mSectionItemsView = (RecyclerView) findViewById(R.id.items);
        mEmptyView = findViewById(R.id.empty_view);
        mCatalogNameText = (TextView) findViewById(R.id.catalog_name);

        mShoppingCartContainer = (RelativeLayout) findViewById(R.id.shopping_cart_container);
        mShoppingCartCartIcon = (ImageView) findViewById(R.id.shopping_cart_icon_image_view);
        mShoppingCartActionBarCounter = (TextView) findViewById(R.id.shopping_cart_counter);

        // When restoring, the previous items, category and preferred flag are reused. On a fresh
        // start the list is empty, so the first onResume fetches from the server.
        if (savedInstanceState != null) {
            mSectionItems = savedInstanceState.getParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEMS);
            mChosenCategory = savedInstanceState.getParcelable(BUNDLE_CHOSEN_CATEGORY);
            mCompanyPreferredOnly = savedInstanceState.getBoolean(BUNDLE_COMPANY_PREFERRED);
        } else {
            mSectionItems = new ArrayList<>();
            mChosenCategory = new SimpleCategory(getString(R.string.all));
        }

        // The adapter must exist before the controllers are built, because their listener calls
        // applyCriteria, which writes to mUpdatableAdapter.
        initRecyclerView();
        initImmersiveViewControllers(savedInstanceState);
        initCartCounter();

        // Category names are taken from whatever items are held now. On a fresh start that list is
        // empty, and the names are extracted again once the fetch succeeds.
        mCategoryFilterController.extractCategoryNames(mSectionItems);
    }

    private void initImmersiveViewControllers(Bundle savedInstanceState) {
        // Search and sort both report changes through this listener, so any change to either
        // re-runs the whole filter chain.
        FilterApplyListener listener = this::applyCriteria;
        mSearchController = new ImmersiveViewSearchController(this, listener);
        mSortController = new ImmersiveViewSortController(this, listener);
        // The category controller reads its own state from the saved bundle and gets the restored
        // selection, so the chip and the header text match mChosenCategory.
        mCategoryFilterController = new ImmersiveViewCategoryFilterController(this, savedInstanceState);
        mCategoryFilterController.setSelectedItem(mChosenCategory, mCompanyPreferredOnly);
        mCatalogNameText.setText(mChosenCategory.getName());
    }

    private void initCartCounter() {
        mShoppingCartCounterController = new ShoppingCartCounterController(mShoppingCartCartIcon, mShoppingCartActionBarCounter, mShoppingCartContainer);
        // Shows the cart counter only when the feature setting with this key is enabled.
        mShoppingCartCounterController.checkForEnabling(FeatureSettingsHelper.isFeatureEnabled("SBE"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass result code 9002 on to the caller and close this screen
        if (resultCode == 9002) {
            setResult(9002);
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is null once onPause has run. In that case no items are written, and only the
        // category and flag are saved.
        if (mSectionItems != null) {
            outState.putParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEMS, new ArrayList<>(mSectionItems));
        }
        outState.putParcelable(BUNDLE_CHOSEN_CATEGORY, mChosenCategory);
        if (mCategoryFilterController != null) {
            mCategoryFilterController.onSaveInstanceState(outState);
        }
        outState.putBoolean(BUNDLE_COMPANY_PREFERRED, mCompanyPreferredOnly);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShoppingCartCounterController.onResume();
        // Re-filters locally only when items are held and the data provider state reports no
        // section update. Otherwise, for example after any pause (which nulls the list) or when
        // catalogSectionUpdated returns a non-empty value, the section is fetched again.
        if (mSectionItems != null && !mSectionItems.isEmpty() && TextUtils.isEmpty(DataProviderState.getInstance().catalogSectionUpdated())) {
            applyCriteria();
        } else {
            fetchUnifiedCatalogSectionById(mId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShoppingCartCounterController.onPause();
        // Dropping the list here forces a fresh fetch on the next resume, so returning to the
        // screen picks up server changes.
        mSectionItems = null;
    }

    private void fetchSectionItems() {
        // While impersonation is on, items are requested for the impersonated person's user id.
        // Otherwise null is passed.
        String impersonatedUserId = MyitApplication.getPreferencesManager().isImpersonationOn()
                ? MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId() : null;

        DataListener<CatalogSectionResponse> catalogSectionListener = new DataListener<CatalogSectionResponse>() {
            @Override
            public void onSuccess(CatalogSectionResponse result) {
                // A non-null response whose items are null or empty is shown as the error state. A
                // null response only hides the loading layout and leaves the current items
                // untouched.
                if (result != null && (result.items != null && result.items.length == 0 || result.items == null)) {
                    handleError();
                } else {
                    showLoading(false);
                    if (result != null) {
                        // Arrays.asList gives a fixed-size list backed by the response array.
                        // Category names are rebuilt from it before filtering so the category
                        // choices match the new data.
                        mSectionItems = Arrays.asList(result.items);
                        mCategoryFilterController.extractCategoryNames(mSectionItems);
                        applyCriteria();
                    }
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // Replaces the spinner with a network error message before handleError switches
                // the screen to the error view.
                View progressBar = mLoadingLayout.findViewById(R.id.progress_bar);
                TextView loadingText = (TextView) findViewById(R.id.loading_text);
                progressBar.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.error_network_unknown));
                handleError();
            }
        };

        mDataProvider.getCatalogSectionItems(catalogSectionListener,
                mId,
                impersonatedUserId);
    }

    /**
     * Fetches the section metadata first, then the items in a second request.
     */
    private void fetchUnifiedCatalogSectionById(String sectionId) {
        showLoading(true);
        DataListener<CatalogSection> sectionListener = new DataListener<CatalogSection>() {

            @Override
            public void onSuccess(CatalogSection result) {
                // The response can arrive after the activity is closing, so callbacks stop here to
                // avoid touching views that are being torn down.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // An order number of -1 is treated as a link to a section that cannot be opened:
                // an error is shown and the screen closes instead of loading items.
                if (result != null && result.getOrderNumber() == -1) {
                    handleWrongDeepLink();
                } else {
                    fetchSectionItems();
                }
                // A server-supplied title replaces the title taken from the intent.
                if (result != null && result.getTitle() != null && getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(result.getTitle());
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // A failed metadata request is only logged, and loading still goes on with the
                // items request.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Log.e(TAG, "Request failure " + errorCode);
                fetchSectionItems();
            }
        };

        mDataProvider.catalogSection(sectionListener, sectionId);
    }

    /**
     * Hides the loading layout, the filter section and the sub bar, and shows empty_view, the same
     * view that applyCriteria uses for an empty result.
     */
    private void handleError() {
        mLoadingLayout.setVisibility(View.GONE);

        TextView errorTextView = (TextView) findViewById(R.id.empty_view);
        LinearLayout filterSection = (LinearLayout) findViewById(R.id.filter_section);
        RelativeLayout subBarRelativeLayout = (RelativeLayout) findViewById(R.id.sub_bar_view);
        filterSection.setVisibility(View.GONE);
        subBarRelativeLayout.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    private void handleWrongDeepLink() {
        ErrorHandler.handleOpenError(this);
        finish();
    }

    private void initRecyclerView() {
        // Tablets get a grid and other devices a vertical list. Either way mUpdatableAdapter is
        // set before the current items are handed to it.
        if (ResourceHelper.isTablet(this)) {
            setUpGrid(mSectionItemsView);
        } else {
            setUpList(mSectionItemsView);
        }

        mUpdatableAdapter.setItems(mSectionItems);
    }

    private void showLoading(boolean loading) {
        mLoading = loading;
        if (loading) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spice manager runs only between onStart and onStop. The share action uses it.
        mSpiceManager.start(this);
    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Hides the soft keyboard and clears focus before closing, so the keyboard does
                // not stay open over the previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                }
                finish();
                return true;
            case R.id.share_link:
                // Shares a deep link built from the provider source name and section id as a
                // catalog-section link, then falls through to the superclass handler.
                ShareDeepLinkWrapper.shareContentItem(new DeepLink(mProviderSourceName, mId, DeepLinks.CATALOG_SECTION), mSpiceManager, this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the full item list, shows the result, and shows the empty view only when nothing
     * matched and no load is in progress.
     */
    protected void applyCriteria() {
        List<CatalogSectionItem> filteredItems = applyCriteria(mSectionItems);
        mUpdatableAdapter.setItems(filteredItems);
        if (filteredItems.isEmpty() && !mLoading) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setUpList(RecyclerView sectionItemsView) {
        sectionItemsView.setHasFixedSize(true);
        // The list adapter gets a CatalogSection with LIST display type and the intent title. Its
        // items come later through setItems.
        sectionItemsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        CatalogSection sectionWrapper = new CatalogSection();
        sectionWrapper.setDisplayType(CatalogDisplayType.LIST);
        String title = getIntent().getStringExtra(UnifiedCatalogViewAllActivity.SECTION_TITLE);
        sectionWrapper.setTitle(title);
        ViewAllListAdapter adapter = new ViewAllListAdapter(new ArrayList<CatalogSectionItem>(), ((MyitApplication) getApplication()).getImageDownloader(), mHideRatingForItems, sectionWrapper);

        sectionItemsView.setAdapter(adapter);
        sectionItemsView.addOnItemTouchListener(new RecyclerViewItemClickListener(this, adapter));
        mUpdatableAdapter = adapter;
    }

    private void setUpGrid(RecyclerView sectionItemsView) {
        sectionItemsView.setHasFixedSize(true);
        // Starts from the resource column count. On displays at least 800 pixels wide, the count
        // is instead how many small tiles fit across. For example, 1000 / 300 gives 3, because
        // integer division drops the remainder.
        int columnCount = getResources().getInteger(R.integer.unifiedCatalogRegularSectionColumnCount);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if (size.x >= 800) {
            int tileWidth = (int) getResources().getDimension(R.dimen.unified_catalog_sbe_tombstone_width_small);
            columnCount = size.x / tileWidth;
        }

        sectionItemsView.setLayoutManager(new GridLayoutManager(this, columnCount));
        CatalogSection sectionWrapper = new CatalogSection();
        // The grid adapter is built around an empty section. Real items arrive through setItems.
        sectionWrapper.setItems(new ArrayList<>());

        ViewAllGridAdapter adapter = new ViewAllGridAdapter(sectionWrapper, ((MyitApplication) getApplication()).getImageDownloader(), mHideRatingForItems);

        sectionItemsView.setAdapter(adapter);
        sectionItemsView.addOnItemTouchListener(new RecyclerViewItemClickListener(this, adapter));
        mUpdatableAdapter = adapter;
    }

    /**
     * Builds fresh criteria from the current sort, search query, category and preferred flag on
     * every call, so the result always reflects the latest control state over the full list.
     */
    private List<CatalogSectionItem> applyCriteria(List<CatalogSectionItem> items) {
        SortCatalogSectionItemCriterion sortCatalogSectionItemCriterion = new SortCatalogSectionItemCriterion<CatalogSectionItem>(mSortController.getChosenSort());
        ContainsTextCriterion containsTextCriterion = new ContainsTextCriterion<CatalogSectionItem>(mSearchController.getSearchQuery());
        String categoryName = mChosenCategory.getName();
        BelongsToCategoryCriterion belongsToCategoryCriterion =
                new BelongsToCategoryCriterion<CatalogSectionItem>(categoryName.equals(getString(R.string.all)) ? null : categoryName);
        CompanyPreferredCriterion companyPreferredCriterion = new CompanyPreferredCriterion<CatalogSectionItem>(mCompanyPreferredOnly);

        // The criteria are handed to AndCriteria in this order: preferred, sort, text, then
        // category.
        List criterionList = new ArrayList<>();
        criterionList.add(companyPreferredCriterion);
        criterionList.add(sortCatalogSectionItemCriterion);
        criterionList.add(containsTextCriterion);
        criterionList.add(belongsToCategoryCriterion);
        AndCriteria<CatalogSectionItem> criteria = new AndCriteria<>(criterionList);

        return criteria.meetCriteria(items);
    }

    @Override
    public void onCategoryApplied(AbstractCategory category, boolean companyPreferredOnly) {
        mCompanyPreferredOnly = companyPreferredOnly;
        mCategoryFilterController.setSelectedItem(category, companyPreferredOnly);
        mChosenCategory = category;
        mCatalogNameText.setText(mChosenCategory.getName());
        applyCriteria();
    }
}
