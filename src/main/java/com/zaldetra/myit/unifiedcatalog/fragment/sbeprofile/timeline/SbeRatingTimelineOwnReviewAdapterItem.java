/*
 * Renders a review as a row type with its own layout: title, formatted body, star rating with a
 * spoken description, avatar and creation time. Unlike the general review row, it shows no author
 * name or like count. It hides the edit control while impersonation is on. The generic holder
 * binding is replaced by an empty override, so only bindViewHolder fills this row.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.timeline.feeddata.SbeReviewFeedData;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.StringResourceUtils;

public class SbeRatingTimelineOwnReviewAdapterItem extends GenericTimelineAdapterItem<SbeRatingTimelineOwnReviewAdapterItem.SbeRatingOwnReviewViewHolder> {

    /**
     * Package-private, so only code in this package can create this item.
     */
    SbeRatingTimelineOwnReviewAdapterItem(TimelineItem timelineItem, HeaderDateStatus headerDateStatus, SbeProfileTimelineTabController tabController) {
        super(timelineItem, headerDateStatus, tabController);
    }

    @Override
    public SbeRatingOwnReviewViewHolder createViewHolder(View view) {
        return new SbeRatingOwnReviewViewHolder(view);
    }

    @Override
    public void bindViewHolder(SbeRatingOwnReviewViewHolder holder) {
        SbeReviewFeedData sbeReviewFeedData = (SbeReviewFeedData) mTimelineItem.getFeedData();

        holder.mContentTitle.setText(sbeReviewFeedData.getTitle());

        // parse superbox text
        holder.mContentBody.setSuperboxText(sbeReviewFeedData.getContent());

        holder.mRatingBar.setRating(sbeReviewFeedData.getRating() * 5);// Scale rating to 0-5 stars
        // The description is built from the bar's stored value and star count after scaling. For
        // example, a stored 0.6 on a five-star bar reads as 3 of 5.
        holder.mRatingBar.setContentDescription(StringResourceUtils.getFormattedRating(holder.mRatingBar.getRating(), holder.mRatingBar.getNumStars(), 0));

        String createdByThumbnail = mTimelineItem.getCreatedByThumbnail();

        // The thumbnail string is passed on as received; unlike the general review row, there is
        // no device lookup when it is empty.
        holder.mIconView.setImageDataBase64(createdByThumbnail);


        // Last part with metadata.
        holder.mCreatedDateTextView.setText(DateUtil.getDateTimeString(mTimelineItem.getCreateDate()));

        // Hide edit Review View if user is in switch user mode
        if(MyitApplication.getPreferencesManager().isImpersonationOn()){
            // The edit control's visibility here depends only on the impersonation preference read
            // at bind time.
            holder.mEditTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty override: this row type does no generic-holder binding.
     */
    @Override
    protected void bindGenericViewHolder(GenericViewHolder holder) {
        // Nothing
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sbe_profile_timeline_user_review;
    }

    @Override
    public int getViewType() {
        return GenericTimelineAdapter.SBE_RATING_TIMELINE_OWN_REVIEW_ITEM;
    }

    /**
     * Package-private holder that caches the row's widgets, each looked up once when the holder is
     * built.
     */
    static class SbeRatingOwnReviewViewHolder extends GenericViewHolder {

        TextView mEditTextView;
        RatingBar mRatingBar;
        TextView mContentTitle;
        SuperboxTextView mContentBody;
        TextView mCreatedDateTextView;
        ProfileImageIcon mIconView;

        SbeRatingOwnReviewViewHolder(View itemView) {
            super(itemView);
            mEditTextView = (TextView) itemView.findViewById(R.id.edit_review_text_view);
            mRatingBar = (RatingBar)itemView.findViewById(R.id.rating);
            mContentTitle = (TextView)itemView.findViewById(R.id.rating_header_text_view);
            mContentBody = (SuperboxTextView)itemView.findViewById(R.id.rating_body_text_view);
            mCreatedDateTextView = (TextView) itemView.findViewById(R.id.review_time_stamp_text_view);
            mIconView = (ProfileImageIcon)itemView.findViewById(R.id.item_icon);
        }
    }
}
