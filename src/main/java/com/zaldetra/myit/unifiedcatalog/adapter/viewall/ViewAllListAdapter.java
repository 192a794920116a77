/*
 * Backs a list-style view-all screen with a list of catalog section items. Each item's source
 * type, as an int, becomes its view type, and onCreateViewHolder turns that int back into a source
 * type to build a list holder. Binding then fills the holder through the shared helper and can
 * optionally hide the rating. Clicks and long clicks pass the item at that position to the helper.
 * setItems replaces the list after marking every item for list display, then redraws all rows.
 */
package com.zaldetra.myit.unifiedcatalog.adapter.viewall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.unifiedcatalog.adapter.OnItemClickListener;
import com.zaldetra.myit.unifiedcatalog.adapter.Updateable;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.unifiedcatalog.view.UnifiedCatalogHolder;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.List;

public class ViewAllListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener, Updateable<CatalogSectionItem> {

    private static final String TAG = "ViewAllListAdapter";

    private List<CatalogSectionItem> mItems;
    private ImageDownloader mImageDownloader;
    private boolean mHideRatingForItems;
    private final CatalogSection mCatalogSection;

    public ViewAllListAdapter(List<CatalogSectionItem> items, ImageDownloader imageDownloader, boolean hideRatingForItems, CatalogSection catalogSection) {
        mItems = items;
        mImageDownloader = imageDownloader;
        mHideRatingForItems = hideRatingForItems;
        mCatalogSection = catalogSection;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The int here is the value returned by getItemViewType, so both conversions between
        // source type and int must stay in step.
        return UnifiedCatalogHelper.getUnifiedCatalogViewHolder(parent, CatalogDisplayType.LIST, CatalogSourceType.getCatalogSourceType(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        UnifiedCatalogHolder unifiedViewHolder = (UnifiedCatalogHolder) viewHolder;
        UnifiedCatalogHelper.bindCatalogItem(mItems.get(position), unifiedViewHolder, mImageDownloader);

        if (mHideRatingForItems) {
            UnifiedCatalogHelper.hideRatingForRKMItem(unifiedViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getSourceType().getIntValue();
    }

    @Override
    public void onItemClick(View v, int position) {

        // A negative position is dropped before the list lookup, which would otherwise throw.
        if (position < 0) {
            return;
        }

        UnifiedCatalogHelper.onCatalogItemPressed(position, mItems.get(position), v, mCatalogSection);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        UnifiedCatalogHelper.onCatalogItemLongPressed(mItems.get(position), v);
    }

    @Override
    public void setItems(List<CatalogSectionItem> items) {
        // The display type is set on the passed objects themselves, so the caller's items are
        // changed as well.
        for (CatalogSectionItem item : items) {
            item.setDisplayType(CatalogDisplayType.LIST);
        }

        // The list is kept by reference, not copied, and notifyDataSetChanged rebinds every row.
        mItems = items;
        this.notifyDataSetChanged();
    }
}
