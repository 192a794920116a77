/*
 * Application subclass that builds the app's process-wide helpers once in onCreate and hands them
 * out through getters. The static getters return null until onCreate has run. The image downloader
 * is the exception: it is built lazily on first request and can be dropped so that the next
 * request builds a new one.
 */
package com.zaldetra.myit;

import android.app.Application;

import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorProvider;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.NetworkProvider;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.data.provider.state.StateProvider;
import com.zaldetra.myit.typeface.TypefaceProvider;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.picasso.PicassoImageDownloader;

public class MyitApplication extends Application {
    public static final String TAG = MyitApplication.class.getSimpleName();
    public static final String UNIFIED_CATALOG_PREFS = "UnifiedCatalog";
    public static final String IS_FULL_CATALOG_ENABLED = "isFullCatalogEnabled";
    /**
     * Public, mutable and static, so any class can read or replace it. It is assigned a new
     * DataProviderState in each onCreate.
     */
    public static StateProvider sStateProvider;
    private static MyitApplication sInstance;
    private static PreferencesManager sPreferencesManager;
    private ImageDownloader mImageDownloader;
    private TypefaceProvider mTypefaceProvider;
    private ErrorProvider mErrorProvider;
    private DataProvider mDataProvider;

    public static MyitApplication getInstance() {
        return sInstance;
    }

    public static PreferencesManager getPreferencesManager() {
        return sPreferencesManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for the helpers created below and for everything
        // that runs later.
        sInstance = this;
        sStateProvider = new DataProviderState();
        sPreferencesManager = new PreferencesManager(this);
        mTypefaceProvider = new TypefaceProvider(this);
        mErrorProvider = new RetrofitErrorProvider(this);
        mDataProvider = new NetworkProvider();
    }

    /**
     * Returns the same instance on every call until clearImageDownloader nulls it; the next call
     * then builds a fresh PicassoImageDownloader.
     */
    public ImageDownloader getImageDownloader() {
        if (mImageDownloader == null) {
            mImageDownloader = new PicassoImageDownloader(this);
        }
        return mImageDownloader;
    }

    public void clearImageDownloader() {
        mImageDownloader = null;
    }

    public TypefaceProvider getTypefaceProvider() {
        return mTypefaceProvider;
    }

    public DataProvider getDataProvider() {
        return mDataProvider;
    }

    public ErrorProvider getErrorProvider() {
        return mErrorProvider;
    }
}
