/*
 * Base for rows with an entitlement badge, which it only ever makes visible: for an entitled item
 * with a badge view, when the "isFullCatalogEnabled" preference is true, the default when unset.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

abstract class SearchResultEntitleableItem implements SearchResultItem {

    void setEntitledBadge(boolean isEntitled, ImageView badgeImageView) {
        if (isEntitled && badgeImageView != null) {
            SharedPreferences userSettings = badgeImageView.getContext().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
            boolean isFullCatalog = userSettings.getBoolean("isFullCatalogEnabled", true);

            if(isFullCatalog) {
                badgeImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
