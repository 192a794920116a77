package com.zaldetra.myit.unifiedcatalog.view;

import android.view.View;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

/**
 * Class to hold small view for recycler view.
 */
public class SmallUnifiedCatalogHolder extends UnifiedCatalogHolder {

    /**
     *
     * Constructor for small unified catalog holder.
     *
     * @param itemView the item view that is the small version of the card.
     * @param sourceType A catalog source type for the card.
     */
    public SmallUnifiedCatalogHolder(View itemView, CatalogSourceType sourceType) {
        super(itemView, sourceType);
        // Fields are initialized in super class.
    }

    @Override
    public void initialize(View itemView, CatalogSourceType sourceType) {
        super.initialize(itemView, sourceType);

        // Hidden first, so any type not listed below leaves the SBE card hidden. The how-to
        // container is not reset and keeps its layout visibility.
        mSBEContainer.setVisibility(View.GONE);

        // SRM, SBE_SRM, CLM, RKM and SBE all use the SBE card.
        switch (sourceType) {
            case SRM:
            case SBE_SRM:
            case CLM:
            case RKM:
                // Fall through
            case SBE:
                mSBEContainer.setVisibility(View.VISIBLE);
                break;
            case QUICK_LINK:
            case HOW_TO:
                mHowToQuickLinkContainer.setVisibility(View.VISIBLE);
                break;
        }
    }
}
