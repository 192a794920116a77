package com.zaldetra.myit.unifiedcatalog.view;

import android.view.View;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

/**
 * Class to hold large view for recycler view.
 */
public class LargeUnifiedCatalogHolder extends UnifiedCatalogHolder {

    /**
     *
     * Constructor for large unified catalog holder.
     *
     * @param itemView the item view that is the large version of the card.
     * @param type A catalog source type for the card.
     */
    public LargeUnifiedCatalogHolder(View itemView, CatalogSourceType type) {
        // initialize is not overridden here, so no container visibility is changed beyond what the
        // layout defines.
        super(itemView, type);
        // Fields are initialized in super class.
    }

}
