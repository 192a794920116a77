package com.zaldetra.myit.unifiedcatalog.view;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

/**
 * View holder class for list item components.
 */
public class ListUnifiedCatalogHolder extends UnifiedCatalogHolder {
    /**
     * Constructor for list unified catalog holder.
     *
     * @param itemView   the item view that is the list version of the card.
     * @param sourceType A catalog source type for the card.
     */
    public ListUnifiedCatalogHolder(View itemView, CatalogSourceType sourceType) {
        super(itemView, sourceType);
    }

    /**
     * Runs from the base constructor, before any field initializers of this class. It only shows a
     * container and never hides one, so the other container keeps its layout visibility.
     */
    @Override
    public void initialize(View itemView, CatalogSourceType sourceType) {
        super.initialize(itemView, sourceType);

        switch (sourceType) {
            case SRM:
            case CLM:
            case RKM:
                // Fall through
            case SBE:
                ((LinearLayout) itemView.findViewById(R.id.sbeContainer)).setVisibility(View.VISIBLE);
                break;
            case QUICK_LINK:
            case HOW_TO:
                ((LinearLayout) itemView.findViewById(R.id.howToQuickLinkContainer)).setVisibility(View.VISIBLE);
                break;
        }
    }
}
