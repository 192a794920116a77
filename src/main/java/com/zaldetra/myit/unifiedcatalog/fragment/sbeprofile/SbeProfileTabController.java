/*
 * Drives a two-tab profile screen, details and timeline, whose views share one root view. init
 * binds the tab strip and headers, creates the timeline adapter with an edit-review click handler,
 * hands the view and profile to both sub-controllers, then configures the tabs. Selecting a tab
 * swaps the visible header and tells the timeline controller to show or hide its list. mCurrentTab
 * holds the last selected tab and starts at 0, the details tab.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SlidingTabLayout;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.timeline.feeddata.SbeReviewFeedData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.activity.SubmitRatingActivity;
import com.zaldetra.myit.unifiedcatalog.data.SubmitRatingData;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.GenericTimelineAdapter;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.octo.android.robospice.SpiceManager;

public class SbeProfileTabController {

	private final Fragment mFragment;
	private SbeProfileTimelineTabController mTimelineTabController;
	private SbeProfileDetailsTabController mDetailsTabController;
	private IUnifiedCatalogProfileActivity mActivityCallback;
	private SlidingTabLayout mTabLayout;

	private View mTimelinesHeader;
	private View mDetailsHeader;

	private int mCurrentTab;

	public SbeProfileTabController(final Fragment fragment, SpiceManager spiceManager,
	                               IUnifiedCatalogProfileActivity activityCallback) {
		mFragment = fragment;
		// Both sub-controllers share the same fragment, spice manager and activity callback.
		mTimelineTabController = new SbeProfileTimelineTabController(mFragment, spiceManager, activityCallback);
		mDetailsTabController = new SbeProfileDetailsTabController(mFragment, spiceManager, activityCallback);
		mActivityCallback = activityCallback;
	}

	public void init(View view, SbeProfile sbeProfile) {
		mTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
		ListView timelinesList = (ListView) view.findViewById(R.id.timeline_list);
		mTimelinesHeader = view.findViewById(R.id.timelines_header);
		mDetailsHeader = view.findViewById(R.id.details_header);
		GenericTimelineAdapter adapter = new GenericTimelineAdapter(view.getContext());
		// The listener is registered on the adapter before the list uses it; the profile id is
		// passed on as the service id extra.
		setupAdapterItemsClickListener(sbeProfile.getId(), adapter);
		timelinesList.setAdapter(adapter);

		mTimelineTabController.init(view, adapter, sbeProfile);
		mDetailsTabController.init(view, sbeProfile);

		initializeTabs();
	}

	private void setupAdapterItemsClickListener(final String filter, GenericTimelineAdapter adapter) {

		// Bound to the user's own review item and its edit text view; opens the rating screen
		// prefilled with the existing rating, title and content, with request code 100 delivered
		// to the fragment's onActivityResult.
		GenericTimelineAdapter.GenericClickListener deleteButtonListener =
				new GenericTimelineAdapter.GenericClickListener(GenericTimelineAdapter.SBE_RATING_TIMELINE_OWN_REVIEW_ITEM, R.id.edit_review_text_view) {

					@Override
					public void onClick(View v, TimelineItem timelineItem) {
						mActivityCallback.onPauseCarouselVideos();
						SbeReviewFeedData data = (SbeReviewFeedData) timelineItem.getFeedData();
						Intent intent = new Intent(v.getContext(), SubmitRatingActivity.class);
						intent.putExtra("BUNDLE_SUBMIT_RATING_DATA",
								new SubmitRatingData(data.getRating(), data.getTitle(), data.getContent()));
						intent.putExtra("BUNDLE_SERVICE_ID", filter);
						mFragment.startActivityForResult(intent, 100);
					}
				};
		adapter.addOnItemClickListener(deleteButtonListener);
	}

	private void initializeTabs() {

		mTabLayout.setDistributeEvenly(true);

		// Every tab gets a grey indicator and white background regardless of position.
		mTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(final int position) {
				return mFragment.getResources().getColor(R.color.grey);
			}

			@Override
			public int getTabColor(final int position) {
				return mFragment.getResources().getColor(R.color.white);
			}
		});

		mTabLayout.setAdapter(new SbeProfileTabNamesAdapter(mFragment.getActivity()));
		mTabLayout.setOnPageChangeListener(new SlidingTabLayout.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				setTab(position);
			}
		});
		// Runs last, after the page-change listener is set, to select the stored tab.
		mTabLayout.selectTab(mCurrentTab);

	}

	private void setTab(final int tabNumber) {

		// Tab 0 shows details and hides timelines, tab 1 the reverse; any other number changes no
		// views but is still stored.
		switch (tabNumber) {
			case 0:
				mDetailsHeader.setVisibility(View.VISIBLE);
				mTimelinesHeader.setVisibility(View.GONE);
				mTimelineTabController.hideTimelines();
				break;
			case 1:
				mDetailsHeader.setVisibility(View.GONE);
				mTimelinesHeader.setVisibility(View.VISIBLE);
				mTimelineTabController.showTimelines();
				break;
		}

		mCurrentTab = tabNumber;

	}

	/**
	 * Forwards to the timeline controller so it can refresh its list.
	 */
	public void onTimelineUpdated() {
		mTimelineTabController.onTimelineUpdated();
	}

}
