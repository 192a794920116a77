package com.zaldetra.myit.util;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Implementation of this class provides image downloading engine powered by Picasso.
 * Image downloading is executed in background thread, displaying of a result is implemented
 * by means of the UI thread.
 *
 */
public interface ImageDownloader {

    /**
     * Start downloading an image
     *
     * @param url url of the requested image
     * @param imageView image view in which the downloaded image should be displayed
     */
    void load(String url, ImageView imageView);

    /**
     * Start downloading an image
     *
     * @param url url of the requested image
     * @param imageView image view in which the downloaded image should be displayed
     * @param placeHolderResourceId icon which should be displayed while image is loading
     * @param errorResourceId icon which should be displayed if image loading failed
     */
    void load(String url, ImageView imageView, int placeHolderResourceId, int errorResourceId);

    /**
     * Start downloading an image
     *
     * @param url url of the requested image
     * @param imageView image view in which the downloaded image should be displayed
     * @param placeHolderResourceId icon which should be displayed while image is loading
     * @param callback callback which result should be handled on the UI thread
     */
    void load(String url, ImageView imageView, int placeHolderResourceId, Callback callback);

    /**
     * Clear cache entry for a specified URL if it exists
     *
     * @param url url of the requested image
     */
    public void removeCacheEntry(String url);

    /**
     * Clear image downloader cache
     */
    public void clearCache();
}
