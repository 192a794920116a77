/*
 * Posts tab of a service profile timeline. It gives the base tab the post feed request, the post
 * timeline type, its empty view and its label strings. It launches the comment editor when the
 * submit button is tapped. The base tab does the loading, item caching and view toggling.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs;

import android.content.Intent;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.util.IOUtils;

import java.util.List;

public class MicroblogTimelineTab extends BaseTimelineTab {

    public MicroblogTimelineTab(SbeProfileTimelineTabController tabController, View rootView, SbeProfile sbeProfile) {
        super(rootView, sbeProfile, tabController);
    }

    @Override
    public void onSubmitClick(View view) {
        // The editor is told where to post through extras: the profile id and name, the timeline
        // type encoded as an int, and a fixed social item type. The host fragment receives the
        // outcome under request code 1282.
        Intent createCommentIntent = new Intent(view.getContext(), SuperboxActivity.class);
        createCommentIntent.putExtra("extraDestId", mSbeProfile.getId());
        createCommentIntent.putExtra("extraDestType", IOUtils.encodeEnumToInt(getTimelineType()));
        createCommentIntent.putExtra("extraDestName", mSbeProfile.getName());
        createCommentIntent.putExtra("socialItemType", "sbe_service");
        mTabController.mHostFragment.startActivityForResult(createCommentIntent, 1282);
    }

    @Override
    protected void sendRequest(DataProvider dataProvider, DataListener<List<TimelineItem>> listener, String timelineId, int chunkSize) {
        dataProvider.getSbePostTimeline(listener, timelineId, chunkSize);
    }

    @Override
    protected TimelineFeedObjectType getTimelineType() {
        return TimelineFeedObjectType.MICROBLOG;
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_posts_view;
    }

    @Override
    protected int getTimelineSubmitButtonTextId() {
        return R.string.sbe_profile_write_comment;
    }

    @Override
    protected int getTimelineTitleTextId() {
        return R.string.sbe_profile_posts;
    }
}
