/*
 * Loads images into ImageViews through a private Picasso instance whose network fetches go through
 * SessionDownloader and whose memory cache is kept in a field so clearCache can empty it. Each
 * load overload turns an empty URL into null before handing it to Picasso, and removeCacheEntry
 * drops one URL from that cache.
 */
package com.zaldetra.myit.util.picasso;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.util.ImageDownloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * {@link ImageDownloader} powered by Picasso. Images are fetched with the REST client of the
 * session (its cookies), and kept in a memory cache that can be cleared.
 */
public class PicassoImageDownloader implements ImageDownloader {

    private final Picasso mPicasso;
    private final LruCache mCache;

    public PicassoImageDownloader(Context context) {
        // Kept so clearCache can empty the same cache this Picasso instance writes into.
        mCache = new LruCache(context);
        mPicasso = new Picasso.Builder(context)
                .memoryCache(mCache)
                .downloader(new SessionDownloader())
                .build();
    }

    @Override
    public void load(String url, ImageView imageView) {
        mPicasso.load(emptyToNull(url)).into(imageView);
    }

    @Override
    public void load(String url, ImageView imageView, int placeHolderResourceId, int errorResourceId) {
        mPicasso.load(emptyToNull(url)).placeholder(placeHolderResourceId).error(errorResourceId).into(imageView);
    }

    @Override
    public void load(String url, ImageView imageView, int placeHolderResourceId, Callback callback) {
        mPicasso.load(emptyToNull(url)).placeholder(placeHolderResourceId).into(imageView, callback);
    }

    @Override
    public void removeCacheEntry(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty URL is never loaded, because emptyToNull turns it into null, so there is
            // nothing to invalidate for it.
            mPicasso.invalidate(url);
        }
    }

    @Override
    public void clearCache() {
        mCache.clear();
    }

    // Picasso rejects an empty path but shows the placeholder for a null one
    private static String emptyToNull(String url) {
        return TextUtils.isEmpty(url) ? null : url;
    }

    private static class SessionDownloader implements Downloader {

        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            // Uses the REST client shared with the API calls when it exists, so image requests
            // carry its settings and cookies; otherwise a plain client is made for each request.
            OkHttpClient client = RestApiServiceManager.getOkHttpClient();
            if (client == null) {
                client = new OkHttpClient();
            }
            okhttp3.Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
            ResponseBody body = response.body();
            // A failed status or a missing body closes the response before throwing, so its
            // connection is released, and Picasso then treats the load as an error.
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
            }
            // The stream stays open for Picasso to read; the content length is -1 when the server
            // gives none.
            return new Response(body.byteStream(), false, body.contentLength());
        }

        @Override
        public void shutdown() {
        }
    }
}
