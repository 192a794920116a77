/*
 * Supplies the titles of a two-page pager: position 0 gets the details string and position 1 the
 * timeline tab title, both read through the given context's resources. It creates and recognises
 * no page views of its own.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.zaldetra.myit.R;

public class SbeProfileTabNamesAdapter extends PagerAdapter {

    public static final int DETAILS_TAB_ID = 0;
    public static final int TIMELINE_TAB_ID = 1;
    private static final int TAB_COUNT = 2;
    private final Context mContext;

    public SbeProfileTabNamesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions are matched against the two public tab id constants, so those constants must
        // stay 0 and 1 to agree with the count; any other position throws.
        switch (position) {
            case DETAILS_TAB_ID:
                return mContext.getString(R.string.details);
            case TIMELINE_TAB_ID:
                return mContext.getString(R.string.sbe_profile_timeline_tab_title);
            default:
                throw new IllegalArgumentException("Wrong position argument: " + position);
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }
}
