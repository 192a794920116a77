package com.zaldetra.myit.fragments;

import android.support.v4.app.Fragment;

/**
 * Base fragment that supplies its own title resource.
 */
public abstract class MyitBaseFragment extends Fragment {

    /**
     * Get title resource for any fragment
     * @return label resource id
     */
    abstract public int getTitleResource();
}
