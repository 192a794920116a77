/*
 * Base class for rows that can show an entitlement badge. The badge is made visible only when the
 * result is entitled and the "isFullCatalogEnabled" flag in the "UnifiedCatalog" preferences is
 * true; the flag counts as true when it is unset.
 */
package com.zaldetra.myit.search.superbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

/**
 * Extension of {@link com.zaldetra.myit.search.superbox.SearchResultItem} that supports being marked
 * as entitled.
 */
abstract class SearchResultEntitleableItem implements SearchResultItem {

    /**
     * This method only ever sets VISIBLE. A null badge or a non-entitled result leaves the badge
     * as it was, so hiding the badge is up to the caller.
     */
    void setEntitledBadge(boolean isEntitled, ImageView customIconBadge) {
        if (isEntitled && customIconBadge != null) {
            final Context context = customIconBadge.getContext();
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "UnifiedCatalog",
                    Context.MODE_PRIVATE);
            boolean bFullCatalogLayout = sharedPrefs.getBoolean("isFullCatalogEnabled", true);

            if (bFullCatalogLayout) {
                customIconBadge.setVisibility(View.VISIBLE);
            }
        }
    }
}
