/*
 * Renders one microblog post in the timeline: author name, post text, like and comment action bar,
 * author picture and an inline comment preview. Tapping the name opens the author's profile and
 * tapping the row opens the post detail screen, both only while the tab controller has a host
 * fragment. The comment submitter's full name is fetched asynchronously, and the listener kept in
 * the comment view's tag lets a recycled row drop answers meant for its earlier item. Delete, like
 * and unlike results from the action bar, and comment broadcasts, ask the tab controller to
 * refresh the timeline.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.components.FeedActionBar;
import com.zaldetra.myit.components.InlineCommentComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.ServerResultReceiver;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

public class MicroblogTimelineAdapterItem
        extends GenericTimelineAdapterItem<MicroblogTimelineAdapterItem.MicroblogViewHolder> {

    public MicroblogTimelineAdapterItem(TimelineItem timelineItem, HeaderDateStatus headerDateStatus,
                                        SbeProfileTimelineTabController tabController) {
        super(timelineItem, headerDateStatus, tabController);
    }

    @Override
    public MicroblogViewHolder createViewHolder(View view) {
        return new MicroblogViewHolder(view);
    }

    @Override
    public void bindViewHolder(MicroblogViewHolder viewHolder) {

        // A null first or last name is printed as the text null by String.format.
        String submitterName = String.format("%s %s", mTimelineItem.getCreatedByFirstName(),
                mTimelineItem.getCreatedByLastName());
        viewHolder.mSubmitterName.setText(submitterName);
        viewHolder.mContentBody.setSuperboxText(mTimelineItem.getFeedText());
        initFeedActionBar(mTimelineItem, viewHolder.mFeedActionBar);

        String imageString = mTimelineItem.getCreatedByThumbnail();
        // A base64 thumbnail in the item is shown directly; when it is null or empty the picture
        // is loaded by a background task keyed on the creator id.
        if (imageString != null && imageString.length() != 0) {
            viewHolder.mIconView.setImageDataBase64(imageString);
        } else {
            final ProfileThumbnailTask thumbnailTask = new ProfileThumbnailTask(
                    viewHolder.mIconView.getContext(), mTimelineItem.getCreatedById(),
                    viewHolder.mIconView, SocialItemType.PEOPLE);
            thumbnailTask.execute();
        }

        viewHolder.mSubmitterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when there is no controller or its fragment is gone.
                if (mTabController != null && mTabController.getHostFragment() != null) {
                    ProfileDetailBaseActivity.startProfileDetailActivity(
                            mTabController.getHostFragment().getContext(),
                            mTimelineItem.getCreatedById(), SocialItemType.PEOPLE);
                }
            }
        });

        // The whole row opens the post detail; an adapter click listener aimed at the row root,
        // set after binding, replaces this one.
        viewHolder.mParentView.setOnClickListener(v -> {
            if (mTabController != null && mTabController.getHostFragment() != null) {
                startFeedPostActivity(mTabController.getHostFragment(), mTimelineItem.getId());
            }
        });

        handleInlineCommentDisplay(viewHolder.mInlineCommentComponent);
    }

    private void startFeedPostActivity(@NonNull final Fragment fragment, final String itemId) {
        final Activity activity = fragment.getActivity();
        // Returns without starting anything when the fragment is detached or the network check
        // fails.
        if (activity == null || !DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(activity)) {
            return;
        }

        Intent intent = new Intent(activity, ActivityFeedPostDetailActivity.class);
        intent.putExtra("stream_item_id", itemId);
        intent.putExtra("stream_auto_comment", false);
        activity.startActivity(intent);
    }

    /**
     * Fills or resets the inline comment preview for this item, sharing the view's tag as the
     * guard for the pending full-name request.
     */
    private void handleInlineCommentDisplay(final InlineCommentComponent inline) {
        final Resources res = inline.getResources();

        final int commentCount = mTimelineItem.getCommentCount();
        final int attCount = mTimelineItem.getAttachmentCount();

        // The preview shows only when the post has at least one comment or attachment; otherwise
        // the view is hidden and reset.
        if (commentCount > 0 || attCount > 0) {
            mTimelineItem.getFeedObjectType();
            inline.setMicroblogId(mTimelineItem.getId());
            inline.setVisibility(View.VISIBLE);

            // Example: 2 comments and 0 attachments give only the comment plural for 2; with 1
            // attachment, a space, the divider string, a space and the attachment plural for 1 are
            // appended.
            final String title = res.getQuantityString(R.plurals.comment, commentCount, commentCount) +
                    ((attCount == 0) ? "" : " " + res.getString(R.string.comment_attachments_divider)
                            + " " + res.getQuantityString(R.plurals.attachment, attCount, attCount));

            final String submitterMail = mTimelineItem.getInlineCommentSubmitter();
            final String inlineCommentText = mTimelineItem.getInlineCommentText();
            final String inlineCommentAtts = mTimelineItem.getInlineCommentAttachmentNames();
            final long inlineCommentTimestamp = mTimelineItem.getInlineCommentCreateDate();
            final DataListener<String> fullNameListener = new DataListener<String>() {
                public void onSuccess(String result) {
                    // A newer bind or a reset replaces the tag, so an answer for an earlier item
                    // on this reused view is dropped.
                    if (inline.getTag() != this) {
                        return;
                    }
                    //when full name request completed successfully, set full name to comment view
                    inline.setComment(title, submitterMail, result, inlineCommentText,
                            inlineCommentAtts, inlineCommentTimestamp);
                }

                public void onError(ErrorCode code) {
                    if (inline.getTag() != this) {
                        return;
                    }
                    //when full name request completed with error, set the comment without a full name
                    inline.setComment(title, submitterMail, null, inlineCommentText,
                            inlineCommentAtts, inlineCommentTimestamp);
                }
            };
            // The tag is set before the request so that even an immediate callback passes the
            // identity check.
            inline.setTag(fullNameListener);
            DataProviderFactory.create().userFullName(fullNameListener, submitterMail);

            final ProfileImageIcon iv = inline.getIvCommentProfile();

            // An empty or null submitter gets the placeholder picture instead of a thumbnail
            // lookup.
            if (!TextUtils.isEmpty(submitterMail)) {
                ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, submitterMail, iv);
            } else {
                iv.setImageResource(R.drawable.placeholder_profile_70);
            }

        } else {
            // Clearing the tag also makes any full-name request still pending for this view ignore
            // its answer.
            inline.setVisibility(View.GONE);
            inline.setTag(null);
            inline.clearComment();
            inline.setMicroblogId(null);
        }
    }

    private void initFeedActionBar(final TimelineItem item, final FeedActionBar actionBar) {
        // The action bar is keyed by the item's review id, not by the getId value that the row
        // click uses.
        actionBar.setItemId(item.getReviewId());
        actionBar.setItemCreatorId(item.getCreatedById());
        actionBar.setItemText(item.getFeedText());
        actionBar.setSelfLike(item.isSelfLike());
        actionBar.setCommentCount(item.getCommentCount());
        actionBar.setLikeCount(item.getLikeCount());
        // Only microblog items set the feed type and redraw the bar; for other types the bar keeps
        // whatever feed type it had.
        if (item.getFeedObjectType() == TimelineFeedObjectType.MICROBLOG) {
            actionBar.setFeedObjectType(FeedObjectType.MICROBLOG);
            actionBar.refreshView();
        }

        // A new receiver is made on every bind, and its Handler is tied to the binding thread's
        // looper. Result codes other than the three below are only logged.
        actionBar.setActionReceiver(new ServerResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Log.i("ResultCode", "code: " + resultCode);
                // result codes of actions that change the timeline
                switch (resultCode) {
                    case FeedActionBar.ACTION_DELETE_CODE:
                    case FeedActionBar.ACTION_LIKE_CODE:
                    case FeedActionBar.ACTION_UNLIKE_CODE:
                        mTabController.onTimelineUpdated();
                        break;
                }
            }
        });
        // Runs on every bind, so each bound row hands the controller another receiver.
        setupInlineCommmentReceiver();
    }

    /**
     * The tab controller registers one such receiver for the whole timeline, not one per bound
     * row, and releases it with its host fragment. Needs a tab controller whose host fragment is
     * present.
     */
    private void setupInlineCommmentReceiver() {
        mTabController.registerCommentReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mTabController != null) {
                    mTabController.onTimelineUpdated();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sbe_microblog_timeline_item;
    }

    @Override
    public int getViewType() {
        return GenericTimelineAdapter.MICROBLOG_TIMELINE_ITEM;
    }

    /**
     * Holder for the microblog layout; mParentView is the row root, used for the whole-row click.
     */
    public static class MicroblogViewHolder extends GenericViewHolder {
        public TextView mSubmitterName;
        public SuperboxTextView mContentBody;
        public FeedActionBar mFeedActionBar;
        public TextView mLikeButton;
        public InlineCommentComponent mInlineCommentComponent;
        public ProfileImageIcon mIconView;
        View mParentView;

        public MicroblogViewHolder(View view) {
            super(view);
            mSubmitterName = (TextView) view.findViewById(R.id.submitter_name);
            mContentBody = (SuperboxTextView) view.findViewById(R.id.item_content_body);
            mFeedActionBar = (FeedActionBar) view.findViewById(R.id.feed_action_bar);
            mInlineCommentComponent = (InlineCommentComponent) view.findViewById(R.id.inlineCommentComponent);
            mIconView = (ProfileImageIcon) view.findViewById(R.id.item_icon);
            mParentView = view;
        }
    }
}
