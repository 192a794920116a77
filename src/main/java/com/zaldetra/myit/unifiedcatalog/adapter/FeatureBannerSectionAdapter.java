/*
 * Shows a RecyclerView row of feature banners from a catalog section. Each row reuses
 * BannerSectionAdapter's view and holder and binds the FEATURE image chosen by getBannerImageUrl.
 * On a tap, getBannerSetting parses the item's settings, which are then handed to BannerHelper
 * with the position and section. Items without settings, or whose settings fail to parse, do
 * nothing when tapped. The hero banner pager also calls both static helpers, with the HERO type.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerImage;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerSetting;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerType;
import com.zaldetra.myit.unifiedcatalog.utils.BannerHelper;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the horizontal list of a feature banner section: each item shows its feature
 * banner image, and a tap follows the banner's link (a URL or a service).
 */
public class FeatureBannerSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener, Updateable<CatalogSectionItem>
{
    private static final String TAG = FeatureBannerSectionAdapter.class.getSimpleName();

    private List<CatalogSectionItem> mItems;
    private ImageDownloader mImageDownloader;
    private CatalogSection mSection;

    public FeatureBannerSectionAdapter(List<CatalogSectionItem> items, ImageDownloader imageDownloader, CatalogSection section)
    {
        mItems = items;
        mImageDownloader = imageDownloader;
        mSection = section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new BannerSectionAdapter.BannerHolder(BannerSectionAdapter.createBannerView(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        CatalogSectionItem item = mItems.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setContentDescription(item.getLabel());
        mImageDownloader.load(getBannerImageUrl(item, BannerType.FEATURE), imageView,
                R.color.unified_catalog_placeholder_gray, R.color.unified_catalog_placeholder_gray);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Settings are parsed from JSON on every tap rather than cached, so a bad payload logs an
        // error each time it is pressed.
        BannerSetting settings = getBannerSetting(mItems.get(position));
        if (settings != null)
        {
            BannerHelper.onBannerPress(settings, position, mSection, view);
        }
    }

    /**
     * Left empty, so a long press on a feature banner has no effect.
     */
    @Override
    public void onItemLongClick(View view, int position)
    {
    }

    @Override
    public void setItems(List<CatalogSectionItem> items)
    {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * The mobile image of the given banner type wins; then any image of that type; then the
     * item's own image.
     */
    static String getBannerImageUrl(CatalogSectionItem item, BannerType bannerType)
    {
        String url = null;
        if (item.getExtData() instanceof SbeExtData && ((SbeExtData) item.getExtData()).getBannerImages() != null)
        {
            for (BannerImage image : ((SbeExtData) item.getExtData()).getBannerImages())
            {
                if (image.getBannerType() == bannerType)
                {
                    // A MOBILE image ends the search at once, even if another image of the same
                    // type came earlier.
                    if (image.getImageType() == BannerImage.ImageType.MOBILE)
                    {
                        return image.getImageUrl();
                    }
                    // Only the first non-mobile match is kept: with FEATURE images [B, C], neither
                    // of them mobile, the result is B.
                    if (url == null)
                    {
                        url = image.getImageUrl();
                    }
                }
            }
        }
        // Falls back to the item's own image when the extended data is not SbeExtData, has no
        // banner images, or has none of the requested type.
        return url != null ? url : item.getImageUrl();
    }

    /**
     * The banner's link settings from the item's extended data; null when it has none.
     */
    static BannerSetting getBannerSetting(CatalogSectionItem item)
    {
        // The instanceof test is also false when the extended data is null, so that case returns
        // null too.
        if (!(item.getExtData() instanceof SbeExtData) || ((SbeExtData) item.getExtData()).getSettings() == null)
        {
            return null;
        }
        try
        {
            // The stored settings are JSON text; BannerHelper maps the parsed object to a
            // BannerSetting.
            return BannerHelper.getSettings(new JSONObject(((SbeExtData) item.getExtData()).getSettings().getJson()));
        }
        catch (JSONException e)
        {
            // Malformed JSON is logged and treated as no settings, so the tap is ignored rather
            // than crashing.
            Log.e(TAG, "Invalid banner settings", e);
            return null;
        }
    }
}
