/*
 * Shows a RecyclerView row of catalog section items as cropped images. Rows come from
 * createBannerView, and each bind loads the item's image URL into the row's ImageView. Taps and
 * long presses look up the item at that position and pass it to UnifiedCatalogHelper. setItems
 * replaces the whole list and rebinds every row. The feature banner adapter reuses
 * createBannerView and BannerHolder.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.List;

/**
 * Adapter for the horizontal list of a banner section: one wide image per item. A tap opens the
 * item.
 */
public class BannerSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener, Updateable<CatalogSectionItem>
{
    private List<CatalogSectionItem> mItems;
    private ImageDownloader mImageDownloader;

    public BannerSectionAdapter(List<CatalogSectionItem> items, ImageDownloader imageDownloader)
    {
        mItems = items;
        mImageDownloader = imageDownloader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new BannerHolder(createBannerView(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        CatalogSectionItem item = mItems.get(position);
        // The cast holds because onCreateViewHolder always wraps an ImageView from
        // createBannerView; any other row view would throw ClassCastException.
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setContentDescription(item.getLabel());
        // Both color arguments passed to the downloader are the same gray.
        mImageDownloader.load(item.getImageUrl(), imageView, R.color.unified_catalog_placeholder_gray, R.color.unified_catalog_placeholder_gray);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The position indexes mItems directly, so it must match the current list; a stale
        // position past the end throws IndexOutOfBoundsException.
        UnifiedCatalogHelper.onSBItemPressed(mItems.get(position), view.getContext());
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
        // Without this call the RecyclerView would keep showing rows bound from the old list.
        notifyDataSetChanged();
    }

    /**
     * A banner is an image as tall as its row, two thirds of the row's width.
     */
    static ImageView createBannerView(ViewGroup parent)
    {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width comes from the whole screen, not from parent, and integer division truncates: 1080
        // px gives 720, 1000 px gives 666.
        int width = parent.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    static class BannerHolder extends RecyclerView.ViewHolder
    {
        BannerHolder(View itemView)
        {
            super(itemView);
        }
    }
}
