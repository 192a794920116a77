/*
 * Drives a two-tab timeline on a profile screen, where a radio group switches between a reviews
 * tab and a posts tab. init wires the radio group, the submit button and the two TimelineTab
 * instances, then fetches per-tab counts to build two-line radio titles. mCurrentTab is shared
 * state: the radio listener sets it, and the submit button, onTimelineUpdated and
 * setVisibilitySubmitButton all act on the tab it indexes. The host activity is told to pause
 * carousel videos before every tab change or submit click. init must run before the other methods,
 * because the tab list and the views are filled only there.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.TimelinesCount;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.GenericTimelineAdapter;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

public class SbeProfileTimelineTabController {
    final SpiceManager mSpiceManager;
    final Fragment mHostFragment;
    private DataProvider mDataProvider;
    private RadioButton mReviewRadioButton;
    private RadioButton mPostRadioButton;
    private RadioGroup mTimelineSwitchRadioGroup;
    private SbeProfile mSbeProfile;
    private List<TimelineTab> mTimelineTabs;
    /**
     * Index into mTimelineTabs: 0 is the reviews tab and 1 the posts tab, matching the order in
     * which init adds them.
     */
    private int mCurrentTab;
    private Button mSubmitButton;
    GenericTimelineAdapter mTimelineAdapter;
    private IUnifiedCatalogProfileActivity mActivityCallback;
    /**
     * Receiver accepted by registerCommentReceiver; it is never cleared, so every later
     * registration is ignored for the life of this controller.
     */
    private BroadcastReceiver mCommentReceiver;

    /**
     * The tab list starts empty and only init fills it, so methods that index it need init to have
     * run first.
     */
    public SbeProfileTimelineTabController(Fragment hostFragment, SpiceManager spiceManager, IUnifiedCatalogProfileActivity activityCallback) {
        mHostFragment = hostFragment;
        mSpiceManager = spiceManager;
        mTimelineTabs = new ArrayList<>();
        mActivityCallback = activityCallback;
    }

    public void init(final View view, GenericTimelineAdapter timelineAdapter, SbeProfile sbeProfile) {
        mTimelineAdapter = timelineAdapter;
        mSbeProfile = sbeProfile;
        mDataProvider = DataProviderFactory.create();
        mReviewRadioButton = (RadioButton) view.findViewById(R.id.reviews_timeline_button);
        mPostRadioButton = (RadioButton) view.findViewById(R.id.posts_timeline_button);
        mTimelineSwitchRadioGroup = (RadioGroup) view.findViewById(R.id.timeline_switch_radio_group);
        // Maps the checked button to a tab index, then activates that tab and deactivates every
        // other one; an unrecognised id leaves mCurrentTab unchanged, so the same tab is
        // initialised again.
        mTimelineSwitchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                mActivityCallback.onPauseCarouselVideos();
                switch (checkedId) {
                    case R.id.reviews_timeline_button:
                        mCurrentTab = 0;
                        break;

                    case R.id.posts_timeline_button:
                        mCurrentTab = 1;
                        break;
                }

                for (int i = 0; i < mTimelineTabs.size(); i++) {
                    TimelineTab tab = mTimelineTabs.get(i);
                    if (i == mCurrentTab) {
                        tab.init();
                    } else {
                        tab.deinit();
                    }
                }
            }
        });

        mSubmitButton = (Button) view.findViewById(R.id.submit_button);
        // Shows the button only when the posts tab is current, the same rule that
        // setVisibilitySubmitButton applies.
        if (mCurrentTab == 0) {
            mSubmitButton.setVisibility(View.GONE);
        } else {
            mSubmitButton.setVisibility(View.VISIBLE);
        }
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityCallback.onPauseCarouselVideos();
                // Delegates to whichever tab is current, so the button's effect follows the
                // selected radio.
                mTimelineTabs.get(mCurrentTab).onSubmitClick(v);
            }
        });

        // This runs before the tabs are added, so any change callback it fires loops over an empty
        // list and initialises no tab.
        mTimelineSwitchRadioGroup.check(R.id.reviews_timeline_button);

        // Counts load asynchronously; until they arrive, the radio buttons keep whatever text they
        // already had.
        fetchTimelinesCount();

        // add timeline tabs and select the first one.
        mTimelineTabs.add(new ReviewTimelineTab(SbeProfileTimelineTabController.this, view, mSbeProfile));
        mTimelineTabs.add(new MicroblogTimelineTab(SbeProfileTimelineTabController.this, view, mSbeProfile));
        // The index is reset after the tabs are added, so the reviews tab is current whatever the
        // radio callback set earlier.
        mCurrentTab = 0;
    }

    private void fetchTimelinesCount() {
        mDataProvider.getPostRatingTimelineCount(new DataListener<TimelinesCount>() {
            @Override
            public void onSuccess(final TimelinesCount data) {
                // The response can arrive after the fragment has left its activity; getString and
                // getResources need it attached, so the update is dropped.
                if (!mHostFragment.isAdded()) return;

                CharSequence title = makeRatingAndReviewTabTitle(data.getReviewCount());
                mReviewRadioButton.setText(title);

                title = makePostAndReviewTabTitle(data.getPostCount());
                mPostRadioButton.setText(title);
            }

            @Override
            public void onError(final ErrorCode errorCode) {
                if (!mHostFragment.isAdded()) return;

                // On failure both titles show a dash in place of the count, rendered from HTML
                // string resources.
                mReviewRadioButton.setText(Html.fromHtml(mHostFragment.getString(R.string.sbe_profile_switch_ratings_and_reviews, "-")));

                mPostRadioButton.setText(Html.fromHtml(mHostFragment.getString(R.string.sbe_profile_switch_timeline_posts, "-")));
            }
        }, mSbeProfile.getId());
    }

    /**
     * Picks the singular label only for exactly 1; 0 and every other count use the plural label,
     * e.g. 5 gives "5" above the plural label.
     */
    private CharSequence makeRatingAndReviewTabTitle(int count) {
        String part2;
        if (count == 1) {
            part2 = mHostFragment.getString(R.string.sbe_profile_switch_ratings_and_reviews_single_clear);
        } else {
            part2 = mHostFragment.getString(R.string.sbe_profile_switch_ratings_and_reviews_clear);
        }
        return applyTabSize(String.valueOf(count), part2);
    }

    private CharSequence makePostAndReviewTabTitle(int count) {
        String part2;
        if (count == 1) {
            part2 = mHostFragment.getString(R.string.sbe_profile_switch_timeline_posts_single_clear);
        } else {
            part2 = mHostFragment.getString(R.string.sbe_profile_switch_timeline_posts_clear);
        }
        return applyTabSize(String.valueOf(count), part2);
    }

    private CharSequence applyTabSize(String part1, String part2) {
        // The count is sized at 24sp and the label at 13sp, both converted to pixels with the
        // screen's display metrics.
        int smallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, mHostFragment.getResources().getDisplayMetrics());
        int normalSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, mHostFragment.getResources().getDisplayMetrics());

        SpannableString part1Spannable = new SpannableString(part1);
        part1Spannable.setSpan(new AbsoluteSizeSpan(smallSize), 0, part1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        part1Spannable.setSpan(new TypefaceSpan("sans-serif-light"), 0, part1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString part2Spannable = new SpannableString(part2);
        part2Spannable.setSpan(new AbsoluteSizeSpan(normalSize), 0, part2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Joins the count and the label with a newline, giving a two-line radio title that keeps
        // each part's spans.
        return TextUtils.concat(part1Spannable, "\n", part2Spannable);
    }

    /**
     * On the posts tab the argument is overridden and the button is always shown; only the reviews
     * tab follows the caller's choice.
     */
    protected void setVisibilitySubmitButton(boolean isVisibility) {
        if (mCurrentTab == 1) isVisibility = true;
        mSubmitButton.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns to the reviews tab and initialises it, rebuilding the content that hideTimelines
     * emptied.
     */
    public void showTimelines() {
        // reset state of the tab
        mTimelineSwitchRadioGroup.check(R.id.reviews_timeline_button);
        mCurrentTab = 0;
        mTimelineTabs.get(0).init();
    }

    public void hideTimelines() {
        // Clears the adapter without deinitialising any tab, so tab state is left for
        // showTimelines to restart.
        mTimelineAdapter.setItems(new ArrayList<>());
    }

    /**
     * Refreshes only the current tab, then fetches the counts again so both radio titles reflect
     * the change.
     */
    public void onTimelineUpdated() {
        mTimelineTabs.get(mCurrentTab).onUpdate();
        fetchTimelinesCount();
    }

    public Fragment getHostFragment() {
        return mHostFragment;
    }

    /**
     * Registers the first receiver given for "PostCommentEvent" broadcasts, one for the whole
     * timeline however many rows ask, and unregisters it when the host fragment is destroyed.
     */
    public void registerCommentReceiver(final BroadcastReceiver receiver) {
        if (mCommentReceiver != null) {
            return;
        }
        mCommentReceiver = receiver;
        // The fragment must be attached, because the manager is obtained from its context.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mHostFragment.getContext());
        broadcastManager.registerReceiver(receiver, new IntentFilter("PostCommentEvent"));
        // The observer holds the local manager and receiver rather than the field, and removes the
        // receiver once ON_DESTROY arrives.
        mHostFragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void unregisterCommentReceiver() {
                broadcastManager.unregisterReceiver(receiver);
            }
        });
    }
}
