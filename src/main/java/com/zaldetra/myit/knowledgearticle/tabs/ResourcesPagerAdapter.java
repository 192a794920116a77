/*
 * Feeds a ViewPager from a caller-built list of fragment and title pairs: page i shows the
 * fragment at index i, given the shared arguments bundle, under the paired title.
 */
package com.zaldetra.myit.knowledgearticle.tabs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Pair;

import java.util.List;

public class ResourcesPagerAdapter extends FragmentStatePagerAdapter {
	private final Bundle mFragmentArgs;
    @SuppressWarnings("unused")
	private final Resources mResources;
	private final List<Pair<Fragment, CharSequence>> mFragments; 

    public ResourcesPagerAdapter(FragmentManager fm, Bundle fragmentArgs, Resources resources, List<Pair<Fragment, CharSequence>> fragments) {
		super(fm);
		mFragmentArgs = fragmentArgs;
		mResources = resources;
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int i) {
		// The pre-built instance is returned instead of a new one, and every page receives the
		// same Bundle object.
		Fragment f = mFragments.get(i).first;
		f.setArguments(mFragmentArgs);
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
        return mFragments.get(position).second;
	}

	@Override
	public int getCount() {
		// The list is held as given, so its current size sets the page count.
		return mFragments.size();
	}
}
