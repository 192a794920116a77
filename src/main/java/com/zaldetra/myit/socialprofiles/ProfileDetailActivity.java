/*
 * Shows a social profile on phones as two swipeable pages: the profile page and a timeline page,
 * with tabs above them. The starting page comes from the intent: a timeline display type opens the
 * timeline, and no type opens the profile. The chosen tab is saved in the instance state as an int
 * and decoded again on restore. Scrolling inside the content collapses or expands the app bar, and
 * selecting the timeline tab expands it.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class ProfileDetailActivity extends ProfileDetailBaseActivity implements OnContentScrolledListener {

    private final static String CURRENT_TAB_STATE = "CurrentTabState";

    private TimelineFragment.TimelineDisplayType mTimelineDisplayType;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ViewPager mContentViewPager;

    /**
     * Its ordinal is used directly as a pager position, so it has to be set before setupViewPager
     * reads it.
     */
    private CurrentTab mCurrentTab;

    /**
     * The declaration order must match the order of the addFragment calls: PROFILE is 0 and
     * TIMELINE is 1.
     */
    private enum CurrentTab {
        PROFILE,
        TIMELINE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SocialProfileVO userSocialProfile = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        if (userSocialProfile != null) {
            ToolbarHelper.setupImpersonationBar(this, userSocialProfile.getDisplayName());
        }

        // The check runs after super.onCreate, so the base setup has already happened when a
        // tablet throws.
        if (getResources().getBoolean(R.bool.isTablet)) throw new IllegalStateException("ProfileDetailActivity CAN'T be shown on tablets");

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // This reads mTimelineDisplayType and mCurrentTab, so both must already be set when it
        // runs.
        setupViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is stored as an int and read back below, with PROFILE as the fallback passed to
        // the decoder.
        outState.putInt(CURRENT_TAB_STATE, IOUtils.encodeEnumToInt(mCurrentTab));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int ordinal = savedInstanceState.getInt(CURRENT_TAB_STATE);
        mCurrentTab = IOUtils.decodeEnumFromInt(CurrentTab.PROFILE, ordinal);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_profile_details;
    }

    @Override
    protected void initContentFragments() {
        initTimelineDisplayType();

        // When the display type decodes to null, the activity opens on the profile page; any other
        // type opens the timeline page.
        if (mTimelineDisplayType == null) {
            mCurrentTab = CurrentTab.PROFILE;
        } else {
            mCurrentTab = CurrentTab.TIMELINE;
        }
    }

    @Override
    public void onTopVisibleItemChanged(int itemIndex) {
        // Top index 4 or higher collapses the bar and index 0 expands it. Indices 1 to 3 leave the
        // bar as it is, so scrolling between 0 and 3 never collapses it.
        if (itemIndex >= 4) {
            mAppBarLayout.setExpanded(false);
        } else if (itemIndex == 0) {
            mAppBarLayout.setExpanded(true);
        }
    }

    @Override
    protected void setName(String name) {
        mCollapsingToolbarLayout.setTitle(name);
    }

    private void initTimelineDisplayType() {
        Intent intent = getIntent();
        // The default of -1 is handed to the decoder when the extra is missing.
        int displayingFeedTypeOrdinal = intent.getExtras().getInt("displaying_feed_type_key", -1);
        mTimelineDisplayType = IOUtils.decodeEnumFromInt(TimelineFragment.TimelineDisplayType.NO_TYPE, displayingFeedTypeOrdinal);
    }

    private void setupViewPager() {
        mContentViewPager = (ViewPager) findViewById(R.id.content_view_pager);

        final String profileTabTitle = getString(R.string.profile_details_activity_profile_tab_title);
        final String timelineTabTitle = getString(R.string.profile_details_activity_timeline_tab_title);
        String timelineTabTitleFinal = timelineTabTitle;

        final String userLogin = MyitApplication.getPreferencesManager().getUserLogin();
        // When the profile shown is the signed-in user's own (itemId equals the stored login), the
        // timeline tab gets its "my timeline" title.
        if(userLogin.equals(itemId)) {
            timelineTabTitleFinal = getString(R.string.profile_details_activity_my_timeline_tab_title);
        }

        Fragment profileFragment = getFragmentForType();
        Fragment timelineFragment = getTimelineFragment(mTimelineDisplayType);

        // The profile page is added first and the timeline second, so positions 0 and 1 line up
        // with the CurrentTab ordinals.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(profileFragment, profileTabTitle);
        viewPagerAdapter.addFragment(timelineFragment, timelineTabTitleFinal);

        mContentViewPager.setAdapter(viewPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mContentViewPager);
            tabLayout.setOnTabSelectedListener(new SimpleTabLayout());
        }

        // The saved ordinal is used as the page index, so TIMELINE (1) opens the second page.
        mContentViewPager.setCurrentItem(mCurrentTab.ordinal());
    }

    /**
     * This listener moves the pager itself when a tab is selected, so tab taps still switch pages
     * while it is installed.
     */
    private class SimpleTabLayout implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mContentViewPager.setCurrentItem(tab.getPosition());
            if (tab.getPosition() == CurrentTab.TIMELINE.ordinal()) {
                mAppBarLayout.setExpanded(true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where the same index gives a page and its
     * title.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Adding to both lists together keeps the indices in step. Pages are added here before the
         * adapter is set on the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
