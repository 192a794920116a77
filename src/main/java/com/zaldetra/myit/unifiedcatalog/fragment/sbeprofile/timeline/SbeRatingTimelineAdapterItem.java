/*
 * Renders one review entry of a service's timeline as a list row. The view holder finds the row's
 * widgets once, and binding then fills them from the item's review feed data, its author name, its
 * like state and its avatar. The avatar is decoded from the item's base64 thumbnail when one is
 * present. Otherwise a background task looks up the author's picture on the device by user id. The
 * layout and view-type constants tie this item to the row the adapter inflates for it.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.timeline.feeddata.SbeReviewFeedData;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;
import com.zaldetra.myit.util.StringResourceUtils;

public class SbeRatingTimelineAdapterItem extends GenericTimelineAdapterItem<SbeRatingTimelineAdapterItem.SbeRatingViewHolder> {

    public SbeRatingTimelineAdapterItem(TimelineItem timelineItem, HeaderDateStatus headerDateStatus, SbeProfileTimelineTabController tabController) {
        super(timelineItem, headerDateStatus, tabController);
    }

    @Override
    public SbeRatingViewHolder createViewHolder(View view) {
        return new SbeRatingViewHolder(view);
    }

    @Override
    public void bindViewHolder(SbeRatingViewHolder holder) {
        // The cast requires the item's feed data to be an SbeReviewFeedData; any other type throws
        // ClassCastException here.
        SbeReviewFeedData sbeReviewFeedData = (SbeReviewFeedData) mTimelineItem.getFeedData();

        // String.format writes a null name part as the text "null", so a missing last name leaves
        // "null" after the first name.
        String createdByName = String.format("%s %s", mTimelineItem.getCreatedByFirstName(), mTimelineItem.getCreatedByLastName());
        holder.mSubmitterName.setText(createdByName);

        holder.mContentTitle.setText(sbeReviewFeedData.getTitle());

        // parse superbox text
        holder.mContentBody.setSuperboxText(sbeReviewFeedData.getContent());
        holder.mRatingBar.setRating(sbeReviewFeedData.getRating() * 5);// Scale rating to 0-5 stars
        // The value is read back from the bar rather than reusing the product, so the spoken
        // description matches what the bar shows. For example, with a stored 0.8 on a five-star
        // bar, the bar holds 4.0 and the description is built from 4.0 of 5.
        float rating = holder.mRatingBar.getRating();
        int maxRating = holder.mRatingBar.getNumStars();
        String contentDescrText = StringResourceUtils.getFormattedRating(rating, maxRating, 0);
        holder.mRatingBar.setContentDescription(contentDescrText);

        holder.mLikeButton.setSelected(mTimelineItem.isSelfLike());
        // The like control shows the item's like count as text and is marked selected when the
        // item reports a like by the current user.
        holder.mLikeButton.setText(String.valueOf(mTimelineItem.getLikeCount()));

        String createdByThumbnail = mTimelineItem.getCreatedByThumbnail();
        // Both null and an empty string count as no server thumbnail, and both fall through to the
        // device lookup keyed by the author's id.
        if (createdByThumbnail == null || createdByThumbnail.length() == 0 ) {
            // no image data from server try and retrieve from device
            // execute task from device on async thread
            ProfileThumbnailTask profileThumbnailTask =
                    new ProfileThumbnailTask(holder.mIconView.getContext(), mTimelineItem.getCreatedById(), holder.mIconView, SocialItemType.PEOPLE);
            profileThumbnailTask.execute();
        } else {
            holder.mIconView.setImageDataBase64(createdByThumbnail);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sbe_rating_timeline_item;
    }

    @Override
    public int getViewType() {
        return GenericTimelineAdapter.SBE_RATING_TIMELINE_ITEM;
    }

    /**
     * Holds the row's widgets, each found once by id when the holder is built, so binding does not
     * search the view tree again.
     */
    public static class SbeRatingViewHolder extends GenericViewHolder {
        public TextView mSubmitterName;
        public TextView mContentTitle;
        public SuperboxTextView mContentBody;
        public RatingBar mRatingBar;
        public TextView mLikeButton;
        public ProfileImageIcon mIconView;

        public SbeRatingViewHolder(View itemView) {
            super(itemView);
            mSubmitterName = (TextView)itemView.findViewById(R.id.submitter_name);
            mContentTitle = (TextView)itemView.findViewById(R.id.item_content_title);
            mContentBody = (SuperboxTextView)itemView.findViewById(R.id.item_content_body);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.rating);
            mLikeButton = (TextView)itemView.findViewById(R.id.like_button);
            mIconView = (ProfileImageIcon)itemView.findViewById(R.id.item_icon);

        }
    }

}
