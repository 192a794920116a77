package com.zaldetra.myit.fragments;

import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.zaldetra.myit.spice.service.MyitSpiceService;

/**
 * Support fragment that owns a SpiceManager for its network requests. The manager runs between
 * onStart and onStop.
 */
public class RequestBaseSupportFragment extends Fragment {

    protected SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);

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
}
