package com.zaldetra.myit.unifiedcatalog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerSetting;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerType;
import com.zaldetra.myit.unifiedcatalog.utils.BannerHelper;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Pager of a hero banner section. The pager wraps around: it has a hundred pages per banner and
 * page p shows banner p % count. A tap follows the banner's link. The hero section at the top of
 * the catalog moves on by itself every few seconds until it is touched.
 */
public class HeroBannerSectionAdapter extends PagerAdapter
{
    private static final int PAGES_PER_ITEM = 100;
    private static final long AUTO_SCROLL_DELAY_MS = 5000;

    private final Context mContext;
    private final CatalogSection mSection;
    private final ImageDownloader mImageDownloader;
    private final boolean mAutoScroll;
    private ViewPager mAutoScrollPager;
    private boolean mAutoScrollStarted;

    private final Runnable mAutoScrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAutoScrollPager != null)
            {
                mAutoScrollPager.setCurrentItem(mAutoScrollPager.getCurrentItem() + 1, true);
                mAutoScrollPager.postDelayed(this, AUTO_SCROLL_DELAY_MS);
            }
        }
    };

    public HeroBannerSectionAdapter(Context context, CatalogSection section, ImageDownloader imageDownloader, boolean autoScroll)
    {
        mContext = context;
        mSection = section;
        mImageDownloader = imageDownloader;
        mAutoScroll = autoScroll;
    }

    @Override
    public int getCount()
    {
        return mSection.getItems().size() * PAGES_PER_ITEM;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final int itemPosition = position % mSection.getItems().size();
        final CatalogSectionItem item = mSection.getItems().get(itemPosition);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription(item.getLabel());
        mImageDownloader.load(FeatureBannerSectionAdapter.getBannerImageUrl(item, BannerType.HERO), imageView,
                R.color.unified_catalog_placeholder_gray, R.color.unified_catalog_placeholder_gray);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BannerSetting settings = FeatureBannerSectionAdapter.getBannerSetting(item);
                if (settings != null)
                {
                    BannerHelper.onBannerPress(settings, itemPosition, mSection, view);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    /**
     * Called when the pager is bound and on every touch. The first call starts the automatic
     * moving on (top hero section with more than one banner only); any later call, a touch, stops
     * it.
     */
    public void delightUser(ViewPager viewPager)
    {
        viewPager.removeCallbacks(mAutoScrollRunnable);
        if (mAutoScrollStarted)
        {
            mAutoScrollPager = null;
        }
        else if (mAutoScroll && mSection.getItems().size() > 1)
        {
            mAutoScrollStarted = true;
            mAutoScrollPager = viewPager;
            viewPager.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_DELAY_MS);
        }
    }
}
