/*
 * Grid adapter for a view-all screen that reuses the regular section grid binding from its parent
 * class and, when the constructor flag is set, also hides the rating on every item it binds.
 */
package com.zaldetra.myit.unifiedcatalog.adapter.viewall;

import android.support.v7.widget.RecyclerView;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.unifiedcatalog.adapter.RegularSectionGridAdapter;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.unifiedcatalog.view.UnifiedCatalogHolder;
import com.zaldetra.myit.util.ImageDownloader;

public class ViewAllGridAdapter extends RegularSectionGridAdapter {

    private static final String TAG = "ViewAllGridAdapter";
    private boolean mHideRatingForItems;

    public ViewAllGridAdapter(CatalogSection catalogSection, ImageDownloader imageDownloader, boolean hideRatingForItems) {
        super(catalogSection, imageDownloader);
        this.mHideRatingForItems = hideRatingForItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The parent binding runs first, so the hide step below acts on a holder that is already
        // filled in.
        super.onBindViewHolder(viewHolder, position);

        if (mHideRatingForItems) {
            UnifiedCatalogHelper.hideRatingForRKMItem((UnifiedCatalogHolder) viewHolder);
        }
    }
}
