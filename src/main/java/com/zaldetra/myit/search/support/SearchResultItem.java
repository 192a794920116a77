package com.zaldetra.myit.search.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.util.ImageDownloader;

/**
 * One list row per search result. getViewType() must return a value from 0 to 2, because the
 * adapter declares three view types.
 */
interface SearchResultItem {

    /**
     * Create view based on models specific data. Also used as view holder pattern holder
     * @param inflater layout inflater instance
     * @param convertView view to reuse
     * @param parent parent view
     * @param imageDownloader image downloader
     * @return view instance
     */
    View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader);

    /**
     *
     * @return id representing type of item's view
     */
    int getViewType();
}
