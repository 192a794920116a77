/*
 * Reviews tab of a service profile timeline. It requests the rating feed through the base tab's
 * fetch logic and opens the rating submission screen from the submit button. Its type, empty view
 * and labels are constants that the base tab reads while building and showing the tab.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs;

import android.content.Intent;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.activity.SubmitRatingActivity;
import com.zaldetra.myit.unifiedcatalog.fragment.UnifiedCatalogProfileFragment;

import java.util.List;

public class ReviewTimelineTab extends BaseTimelineTab {

    public ReviewTimelineTab(SbeProfileTimelineTabController tabController, View rootView, SbeProfile sbeProfile) {
        super(rootView, sbeProfile, tabController);
    }

    @Override
    public void onSubmitClick(View view) {
        Intent submitRatingIntent = new Intent(view.getContext(), SubmitRatingActivity.class);
        submitRatingIntent.putExtra("BUNDLE_SERVICE_ID", mSbeProfile.getId());
        // The cast requires the host fragment to be a UnifiedCatalogProfileFragment; any other
        // host throws ClassCastException before the screen opens.
        UnifiedCatalogProfileFragment hostFragment = (UnifiedCatalogProfileFragment) mTabController.mHostFragment;
        submitRatingIntent.putExtra("BUNDLE_SUBMIT_RATING_DATA", hostFragment.getMySubmitingData());
        // The host fragment receives the result under request code 100, distinct from the posts
        // tab's 1282.
        mTabController.mHostFragment.startActivityForResult(submitRatingIntent, 100);
    }

    @Override
    protected void sendRequest(DataProvider dataProvider, DataListener<List<TimelineItem>> listener, String timelineId, int chunkSize) {
        // chunkSize comes from the base tab, which always passes CHUNK_SIZE, equal to 30.
        dataProvider.getSbeRatingTimeline(listener, timelineId, chunkSize);
    }

    @Override
    protected TimelineFeedObjectType getTimelineType() {
        return TimelineFeedObjectType.SBE_REVIEW;
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_reviews_view;
    }

    @Override
    protected int getTimelineSubmitButtonTextId() {
        return R.string.sbe_profile_review_this_product;
    }

    @Override
    protected int getTimelineTitleTextId() {
        return R.string.sbe_profile_review;
    }
}
