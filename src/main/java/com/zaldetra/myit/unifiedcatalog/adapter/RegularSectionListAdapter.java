/*
 * Supplies the rows of one catalog section to a RecyclerView, and leaves holder creation, binding
 * and press handling to UnifiedCatalogHelper. Each row's view type is its item's source type as an
 * int. onCreateViewHolder maps it back and combines it with the section's display type to choose
 * the holder. UnifiedCatalogAdapter builds one of these for each regular or large section row and
 * calls setItems on every bind to swap in that section's items.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.unifiedcatalog.view.UnifiedCatalogHolder;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.List;

/**
 * Adapter for the horizontal item list of regular and large catalog sections
 */
public class RegularSectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener, Updateable<CatalogSectionItem>
{
    //constants//////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = RegularSectionListAdapter.class.getSimpleName();
    private static final int MAX_VIEW_COUNT = 8;

    //members////////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<CatalogSectionItem> mItems;
    private CatalogSection mCatalogSection;
    private ImageDownloader mImageDownloader;

    //ctors//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public RegularSectionListAdapter(CatalogSection catalogSection, ImageDownloader imageDownloader)
    {
        // Starts from the section's list; UnifiedCatalogAdapter replaces it through setItems
        // whenever the row is bound.
        mItems = catalogSection.getItems();
        mCatalogSection = catalogSection;
        mImageDownloader = imageDownloader;
    }

    //overridden methods////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType comes from getItemViewType and is converted back to the item's source type for
        // holder selection.
        return UnifiedCatalogHelper.getUnifiedCatalogViewHolder(parent, mCatalogSection.getDisplayType(), CatalogSourceType.getCatalogSourceType(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast requires the helper to return a UnifiedCatalogHolder for every view type.
        UnifiedCatalogHelper.bindCatalogItem(mItems.get(position), (UnifiedCatalogHolder)holder, mImageDownloader);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    //interface `OnItemClickListener` methods//////////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(View view, int position)
    {
        // The click position indexes mItems directly, so it must be within the current list.
        UnifiedCatalogHelper.onCatalogItemPressed(position, mItems.get(position), view, mCatalogSection);
    }

    @Override
    public void onItemLongClick(View view, int position)
    {
        UnifiedCatalogHelper.onCatalogItemLongPressed(mItems.get(position), view);
    }

    @Override
    public void setItems(List<CatalogSectionItem> items)
    {
        mItems = items;
        // Every row is redrawn, since the whole list reference has been replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Unlike the grid adapter, the source type is used as it is, with no SBE_SRM promotion and
        // no change to the item.
        return mItems.get(position).getSourceType().getIntValue();
    }
}
