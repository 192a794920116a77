package com.zaldetra.myit.fragments;

import android.app.Activity;

import com.octo.android.robospice.SpiceManager;
import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.typeface.TypefaceProvider;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Base fragment that owns a SpiceManager for its network requests. The manager runs between
 * onStart and onStop. From onAttach it holds the host activity and the application's image
 * downloader and typefaces.
 */
public class RequestBaseFragment extends MyitBaseFragment {

    protected SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
    protected Activity mActivity;
    protected ImageDownloader mImageDownloader;
    protected TypefaceProvider mTypefaceProvider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        MyitApplication application = (MyitApplication) activity.getApplication();
        mImageDownloader = application.getImageDownloader();
        mTypefaceProvider = application.getTypefaceProvider();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * No title by default; fragments shown from the menu give their own.
     */
    @Override
    public int getTitleResource() {
        return 0;
    }
}
