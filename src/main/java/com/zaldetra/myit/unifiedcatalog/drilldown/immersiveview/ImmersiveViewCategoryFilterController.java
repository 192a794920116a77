/*
 * Builds the category list from loaded catalog items, shows or hides the filter button, and opens
 * ImmersiveFilterFragment with the current list, selected index and preferred flag. The activity
 * reports an applied choice back through setSelectedItem, so the next opening starts from that
 * choice. The list stays null until extractCategoryNames runs or the constructor restores it from
 * saved state. While it is null, the button does nothing and onSaveInstanceState stores nothing.
 * The constructor looks up views, so the activity's layout must already be set.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImmersiveViewCategoryFilterController {
    private static final String BUNDLE_UNIFIED_CATALOG_ITEM_CATEGORIES = "unifiedCatalogItemCategories";
    private final AppCompatActivity mActivity;
    private final TextView mCatalogFilterButton;
    private final TextView mCatalogFilterText;
    private boolean mPreferredOnly;
    private int mSelectedItem;
    private List<AbstractCategory> mCategoryItems;

    public ImmersiveViewCategoryFilterController(AppCompatActivity activity, Bundle savedInstanceState) {
        mActivity = activity;

        // Restores the list saved by onSaveInstanceState, so the button works after recreation
        // before the items are loaded again.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_UNIFIED_CATALOG_ITEM_CATEGORIES)) {
            //noinspection unchecked
            mCategoryItems = savedInstanceState.getParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEM_CATEGORIES);
        }

        mCatalogFilterButton = (TextView) mActivity.findViewById(R.id.filter_button);
        mCatalogFilterText = (TextView) mActivity.findViewById(R.id.catalog_name);
        mCatalogFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCategoryItems != null) {
                    mActivity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.filter_fragment_container, ImmersiveFilterFragment.newInstance(
                                    mCategoryItems, mSelectedItem, mPreferredOnly))
                            .addToBackStack(ImmersiveFilterFragment.BACK_STACK_TAG)
                            .commit();
                }
            }
        });
    }

    public void setSelectedItem(AbstractCategory category, boolean preferredOnly) {
        if (mCategoryItems != null) {
            // indexOf uses equals, which SimpleCategory bases on the name, so an equal copy coming
            // back from the fragment still finds its position. If the list is null, only the flag
            // is kept.
            mSelectedItem = mCategoryItems.indexOf(category);
        }
        mPreferredOnly = preferredOnly;
    }

    private boolean isFilterSupported(CatalogSourceType sourceType) {
        return sourceType == CatalogSourceType.SRM
                || sourceType == CatalogSourceType.SBE
                || sourceType == CatalogSourceType.HRCM_SRD;
    }

    /**
     * Collects the distinct category names of all items and shows the filter when any item with at
     * least one category has a supported source type. Example: item X of type SRM with [apps] and
     * item Y of another type with [Email] give display true and the list [All, apps, Email]. A
     * case-sensitive sort would put Email first. Each call replaces the list.
     */
    public void extractCategoryNames(List<CatalogSectionItem> items) {
        boolean displayFilter = false;
        Set<String> distinctCategories = new HashSet<>();
        for (CatalogSectionItem item : items) {
            List<String> itemCategories = CatalogSectionItem.getItemCategories(item);
            if (!itemCategories.isEmpty()) {
                distinctCategories.addAll(itemCategories);
            }
            CatalogSourceType sourceType = item.getSourceType();
            if (itemCategories.size() >= 1 && isFilterSupported(sourceType)) {
                displayFilter = true;
            }
        }

        if (displayFilter) {
            mCatalogFilterButton.setVisibility(View.VISIBLE);
            mCatalogFilterText.setVisibility(View.VISIBLE);
        } else {
            mCatalogFilterButton.setVisibility(View.GONE);
            mCatalogFilterText.setVisibility(View.GONE);
        }

        List<String> sorted = new ArrayList<>(distinctCategories);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);

        mCategoryItems = new ArrayList<>();
        // The all entry always comes first, which the fragment's reset relies on.
        mCategoryItems.add(createCategory(mActivity.getString(R.string.all)));

        for (String category : sorted) {
            mCategoryItems.add(createCategory(category));
        }
    }

    private AbstractCategory createCategory(String name) {
        return new SimpleCategory(name);
    }

    /**
     * Stored under the key the constructor reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Categories are only known after the items have been loaded
        if (mCategoryItems != null) {
            //noinspection unchecked
            outState.putParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEM_CATEGORIES,
                    new ArrayList<Parcelable>(mCategoryItems));
        }
    }
}
