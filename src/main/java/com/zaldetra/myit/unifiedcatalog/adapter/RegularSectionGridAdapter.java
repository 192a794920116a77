/*
 * Feeds a RecyclerView with the items of one catalog section, and leaves holder creation, binding
 * and press handling to UnifiedCatalogHelper. Each row's view type is the int value of its item's
 * source type. onCreateViewHolder turns that int back into a CatalogSourceType and combines it
 * with the section's display type to pick a holder. When an SBE item's view type is first asked
 * for, it is promoted to SBE_SRM if its external data names an SRM workflow with a non-empty
 * workflow id. setItems swaps the whole list and redraws every row.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.ExternalWorkflow;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.unifiedcatalog.view.UnifiedCatalogHolder;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.List;

public class RegularSectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener, Updateable<CatalogSectionItem>
{
    //constants//////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = RegularSectionGridAdapter.class.getSimpleName();

    //members////////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<CatalogSectionItem> mItems;
    /**
     * Section whose display type picks the holder layout; it is also passed to the press handler
     * with each clicked item.
     */
    private CatalogSection mCatalogSection;
    private ImageDownloader mImageDownloader;
    private final int mMaxViewCount;

    //ctors//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public RegularSectionGridAdapter(CatalogSection catalogSection, ImageDownloader imageDownloader, int maxVieCount)
    {
        // Starts with the section's own item list, which setItems can later replace with another
        // list.
        mItems = catalogSection.getItems();
        mCatalogSection = catalogSection;
        mImageDownloader =imageDownloader;
        mMaxViewCount = maxVieCount;
    }

    public RegularSectionGridAdapter(CatalogSection catalogSection, ImageDownloader imageDownloader)
    {
        mItems = catalogSection.getItems();
        mCatalogSection = catalogSection;
        mImageDownloader = imageDownloader;
        mMaxViewCount = -1;
    }

    //overridden methods////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is the int that getItemViewType produced, mapped back to its source type so the
        // helper can choose a holder for that source within the section's display type.
        return UnifiedCatalogHelper.getUnifiedCatalogViewHolder(parent, mCatalogSection.getDisplayType(), CatalogSourceType.getCatalogSourceType(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast requires every holder returned by getUnifiedCatalogViewHolder to be a
        // UnifiedCatalogHolder.
        UnifiedCatalogHelper.bindCatalogItem(mItems.get(position), (UnifiedCatalogHolder)holder, mImageDownloader);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public void setItems(List<CatalogSectionItem> items)
    {
        mItems = items;
        // Every row is redrawn, because no per-item change set is known.
        notifyDataSetChanged();
    }

    //interface `OnItemClickListener` methods///////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(View view, int position)
    {
        // The click position indexes mItems directly, so it must lie within the current list.
        UnifiedCatalogHelper.onCatalogItemPressed(position, mItems.get(position), view, mCatalogSection);
    }

    @Override
    public void onItemLongClick(View view, int position)
    {
        UnifiedCatalogHelper.onCatalogItemLongPressed(mItems.get(position), view);
    }

    @Override
    public int getItemViewType(int position)
    {
        CatalogSectionItem item = mItems.get(position);
        CatalogSourceType sourceType = item.getSourceType();

        // Example: an SBE item with workflow SRM and an id present yields SBE_SRM. With SRM but an
        // empty id, or with another workflow, it keeps SBE.
        if(sourceType == CatalogSourceType.SBE){
            // The cast assumes every SBE item carries SbeExtData.
            SbeExtData extData = (SbeExtData)item.getExtData();
            if(extData.getExternalWorkflow() == ExternalWorkflow.SRM){
               if( !TextUtils.isEmpty(extData.getExternalWorkflowId())){
                   // The item itself is rewritten, so later reads of its source type return
                   // SBE_SRM instead of SBE.
                   item.setSourceType(CatalogSourceType.SBE_SRM);
                   return CatalogSourceType.SBE_SRM.getIntValue();
               }
            }
        }
        return  sourceType.getIntValue();
    }
}
