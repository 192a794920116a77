/*
 * Builds a wrapping pager of profile media: getCount multiplies the media count by PAGES_PER_ITEM,
 * and instantiateItem maps a page back to a medium with a modulo, adding an ImageView or a WebView
 * to the container. Each WebView it creates is tracked in mVideoViews until destroyItem removes
 * and destroys it, so pauseVideos reaches just the video pages the pager currently holds.
 * Full-screen video swaps the host's background and main views through the callback.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Media;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of a profile's images and videos. It wraps around: it has a hundred pages per medium and
 * page p shows medium p % count. Images are loaded into an ImageView; videos play in a WebView, and
 * go full screen in the host's background view, in place of its main view.
 */
public class ProfileImageCarouselRecycleAdapter extends PagerAdapter {

    /**
     * With 3 media the pager has 300 pages, and page 154 shows medium 154 % 3 = 1.
     */
    private static final int PAGES_PER_ITEM = 100;

    private final IUnifiedCatalogProfileActivity mCallback;
    private final Activity mActivity;
    private final ImageDownloader mImageDownloader;
    private final List<Media> mMedias;
    /**
     * Live video pages, added in createVideoView and taken out in destroyItem.
     */
    private final List<WebView> mVideoViews = new ArrayList<>();

    public ProfileImageCarouselRecycleAdapter(IUnifiedCatalogProfileActivity callback, Activity activity,
                                              ImageDownloader imageDownloader, List<Media> medias) {
        mCallback = callback;
        mActivity = activity;
        mImageDownloader = imageDownloader;
        mMedias = medias;
    }

    @Override
    public int getCount() {
        // With an empty list the count is zero and the pager asks for no pages, so the modulo in
        // instantiateItem is not reached.
        return mMedias.size() * PAGES_PER_ITEM;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Media media = mMedias.get(position % mMedias.size());
        View view;
        if (media.getType() == Media.MediaType.VIDEO) {
            view = createVideoView(media.getUrl());
        } else {
            // Any medium whose type is not VIDEO is treated as an image.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageDownloader.load(media.getUrl(), imageView, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);
            view = imageView;
        }
        container.addView(view);
        return view;
    }

    private WebView createVideoView(String url) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            private View mFullScreenView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The view is kept so onHideCustomView can remove the same one from the
                // background.
                mFullScreenView = view;
                FrameLayout background = mCallback.getCustomBackgroundView();
                background.addView(view);
                background.setVisibility(View.VISIBLE);
                // Hiding the main view leaves the full-screen video as the only visible content.
                mCallback.getMainView().setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                FrameLayout background = mCallback.getCustomBackgroundView();
                background.removeView(mFullScreenView);
                background.setVisibility(View.GONE);
                mCallback.getMainView().setVisibility(View.VISIBLE);
                mFullScreenView = null;
            }
        });
        webView.loadUrl(url);
        mVideoViews.add(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (object instanceof WebView) {
            // The WebView leaves the list before it is destroyed, so pauseVideos does not reach a
            // destroyed view.
            mVideoViews.remove(object);
            ((WebView) object).destroy();
        }
    }

    /**
     * Stops any video playing in the carousel; the views stay ready to play again.
     */
    public void pauseVideos() {
        for (WebView webView : mVideoViews) {
            webView.onPause();
            webView.onResume();
        }
    }
}
