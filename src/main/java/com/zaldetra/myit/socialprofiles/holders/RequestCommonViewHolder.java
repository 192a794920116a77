/*
 * Binds one request-style feed item into a timeline row and leaves the status views to subclasses.
 * setupView turns the FeedItem into a FeedDataInterface through FeedDataFactory, then fills the
 * title, description, item name, short details, bundle and creation date. In the middle it calls
 * the abstract initStatus. It then decides whether the add-comment icon shows and finally hands
 * the row to TimelineAdapter for inline comments. The resolved feed data is kept in a field that
 * the comment-icon listener reads at click time, so rebinding a recycled row changes what a later
 * click opens.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.socialprofiles.TimelineAdapter;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.feeddata.FeedDataFactory;
import com.zaldetra.myit.vo.feeddata.FeedDataInterface;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestCommonViewHolder extends InlineCommentViewHolder {

    private final String LOG_TAG = RequestCommonViewHolder.class.getSimpleName();

    public final TextView title;
    private final TextView myStuff;
    private final TextView description;
    public final ImageView requestIcon;

    public final TextView mShortDetailsView;
    public final TextView mBundleView;
    public final TextView mStatusView;
    public final TextView mStatusReasonView;
    public final LinearLayout mRejectReasonContainer;
    public final TextView mRejectReasonView;
    public final ImageView mAddCommentIcon;
    public final TextView mCreateDateView;
    public final LinearLayout mStatusContainer;
    public final TextView mRequestUrgencyView;
    public final TextView mApproveMarkerView;

    /**
     * Replaced at the start of every setupView call and read by the click listener from
     * initCommentsListener, so a click always uses the most recent bind; null before the first
     * setupView.
     */
    private FeedDataInterface feedData;

    RequestCommonViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        myStuff = (TextView) itemView.findViewById(R.id.my_stuff_item);
        description = (TextView) itemView.findViewById(R.id.description);
        requestIcon = (ImageView) itemView.findViewById(R.id.icon);
        mShortDetailsView = (TextView) itemView.findViewById(R.id.short_details_view);
        mBundleView = (TextView) itemView.findViewById(R.id.bundle_view);
        mStatusView = (TextView) itemView.findViewById(R.id.status_view);
        mStatusReasonView = (TextView) itemView.findViewById(R.id.status_reason_view);
        mRejectReasonContainer = (LinearLayout) itemView.findViewById(R.id.reject_reason_container);
        mRejectReasonView = (TextView) itemView.findViewById(R.id.approval_reject_reason_view);
        mAddCommentIcon = (ImageView) itemView.findViewById(R.id.add_comment_icon_view);
        mCreateDateView = (TextView) itemView.findViewById(R.id.create_date_view);
        mStatusContainer = (LinearLayout) itemView.findViewById(R.id.status_container);
        mRequestUrgencyView = (TextView) itemView.findViewById(R.id.request_urgency_view);
        mApproveMarkerView = (TextView) itemView.findViewById(R.id.approve_marker);
    }

    /**
     * The null check lets layouts without a date view share this holder; setupView writes date
     * text but never sets this view's visibility back to visible.
     */
    public void hideCreateDate() {
        if (mCreateDateView != null) {
            mCreateDateView.setVisibility(View.GONE);
        }
    }

    /**
     * The views that are null-checked below may be missing from a layout, while the short details,
     * status and comment views are used unchecked and must exist.
     */
    void setupView(FeedItem feedItem, SimpleDateFormat formattedCreateDate, Context ctx, BaseDetailsBuilder detailsBuilder) {
        feedData = FeedDataFactory.create(feedItem);

        String requestTitle = feedData.getTitle();
        if (requestTitle != null) {
            // A title longer than 100 characters drops to 10sp and anything shorter uses 16sp: a
            // 120-character title gets 10sp, an 80-character one 16sp. A null title keeps whatever
            // size the recycled view already had.
            if (requestTitle.length() > 100) {
                title.setTextSize(10.0f);
            } else {
                title.setTextSize(16.0f);
            }
        }

        // Description visibility follows the order description only when the title is non-empty.
        // With an empty title, the title text is cleared and the description is hidden.
        if (!TextUtils.isEmpty(requestTitle)) {
            this.title.setText(Html.fromHtml(requestTitle));
            if (feedData.getOrderDesc() != null && feedData.getOrderDesc().length() > 0) {
                if (description != null) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(feedData.getOrderDesc());
                }
            } else {
                if (description != null) {
                    description.setVisibility(View.GONE);
                }
            }
        } else {
            this.title.setText("");
            if (description != null) {
                description.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(feedData.getMyStuffName()) && myStuff != null) {
            myStuff.setVisibility(View.VISIBLE);
            myStuff.setText(feedData.getMyStuffName());
        } else if (myStuff != null) {
            myStuff.setVisibility(View.GONE);
        }

        // The caller's details builder supplies the summary line; an empty or null result hides
        // the view rather than leaving a blank line.
        String shortDetails = detailsBuilder.build();
        if (TextUtils.isEmpty(shortDetails)) {
            mShortDetailsView.setVisibility(View.GONE);
        } else {
            mShortDetailsView.setVisibility(View.VISIBLE);
            mShortDetailsView.setText(shortDetails);
        }

        // The builder's bundle name wins and the feed data's name is used only when the builder
        // returns null, so an empty string from the builder hides the bundle line without any
        // fallback.
        String bundleName = detailsBuilder.getBundleName();
        if (bundleName == null) {
            bundleName = feedData.getBundleName();
        }

        if (mBundleView != null) {
            if (bundleName == null || TextUtils.isEmpty(bundleName)) {
                mBundleView.setVisibility(View.GONE);
            } else {
                mBundleView.setVisibility(View.VISIBLE);
                mBundleView.setText(String.format("%s: %s",
                        mBundleView.getContext().getString(R.string.unified_catalog_in_bundle), bundleName));
            }
        }

        initStatus(feedData, ctx);

        if (mCreateDateView != null) {
            // Without a formatter, DateUtil's string is used even for a missing date; with one, a
            // null or 0 create date gives empty text instead of a formatted epoch.
            if (formattedCreateDate == null) {
                mCreateDateView.setText(DateUtil.getDateTimeString(feedItem.getCreateDate()));
            } else if ((feedItem.getCreateDate() != null) && (feedItem.getCreateDate() != 0)) {
                mCreateDateView.setText(formattedCreateDate.format(feedItem.getCreateDate()));
            } else {
                mCreateDateView.setText("");
            }
        }

        String id = feedData.getFeedId();
        if (mAddCommentIcon != null) {
            int commentCount = feedItem.getCommentCount();
            int attachmentCount = feedItem.getAttachmentCount();

            boolean isChange = false;
            boolean isCase = false;
            boolean isRequest = false;

            if (feedData != null) {
                // RequestFeedData carries its own SBE flag; any other feed type is classified by
                // its application name, and everything except sbe_request counts as a request.
                if (feedData instanceof RequestFeedData) {
                    RequestFeedData requestFeedData = (RequestFeedData) feedData;
                    isRequest = !requestFeedData.isSbe();
                } else {
                    isRequest = ApprovalApplication.valueOfSafe(feedData.getApplication()) != ApprovalApplication.sbe_request;
                }
            }

            // The icon is a candidate directly when there are no comments, the status code is not
            // 1 and below 6000, and the item is a non-SBE request; otherwise a COMMENT entry in
            // the available actions makes it one.
            boolean showComments = commentCount == 0 && feedData.getStatusCode() != 1 && feedData.getStatusCode() < 6000 && isRequest;
            if (!showComments){
                showComments = supportsComment(feedItem);
            }

            String application = null;
            try {
                // The raw feed JSON is parsed again only to read "application"; change and
                // ssm_case items never show the icon, and a parse failure just logs and leaves
                // both flags false.
                String feedDataStr = feedItem.getFeedData();
                JSONObject recognitionObj = new JSONObject(feedDataStr);
                String appKey = "application";
                if (recognitionObj.has(appKey)) {
                    application = recognitionObj.getString(appKey);
                    ApprovalApplication approvalApplication = ApprovalApplication.valueOfSafe(application);
                     isChange = approvalApplication == ApprovalApplication.change;
                     isCase = approvalApplication == ApprovalApplication.ssm_case;
                }
            } catch (JSONException e) {
                Log.w(LOG_TAG, "can't parse approval type");
            }

            // Example: 3 comments and a COMMENT action make showComments true, but the argument
            // becomes !(3 > 0) = false, so the icon stays hidden; only rows with zero comments and
            // zero attachments show it.
            if (showComments && !isChange && !isCase) {
                // the add-comment icon is shown only while the item has no comments or attachments yet
                setVisibilityForComments(!(commentCount > 0 || attachmentCount > 0));
                initCommentsListener(id);
            } else {
                // Both branches bind the listener, so the icon has a click handler even while
                // hidden.
                setVisibilityForComments(false);
                initCommentsListener(id);
            }
        }

        TimelineAdapter.handleInlineCommentDisplay(this, feedItem, ctx);
    }

    /**
     * False when the item has no available-actions list; the match is on the exact string
     * "COMMENT".
     */
    private boolean supportsComment(FeedItem feedItem) {
        return (feedItem.getAvailableActions() != null &&
                feedItem.getAvailableActions().contains("COMMENT"));
    }

    private void setVisibilityForComments(boolean visible) {
        if (visible) {
            mAddCommentIcon.setVisibility(View.VISIBLE);
        } else {
            mAddCommentIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The intent takes the feed id from the feedData field at click time. Only a RequestFeedData
     * adds the item type (SB_REQUEST for SBE, otherwise REQUEST) and the provider source name, so
     * other feed types open CommentActivity with the id alone.
     */
    protected void initCommentsListener(String id) {
        mAddCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentsIntent = new Intent(v.getContext(), CommentActivity.class);
                commentsIntent.putExtra("ID", feedData.getFeedId());

                if (feedData instanceof RequestFeedData) {
                    RequestFeedData requestFeedData = (RequestFeedData)feedData;
                    commentsIntent.putExtra("itemType", requestFeedData.isSbe() ? ServiceRequestInfo.DetailsType.SB_REQUEST : ServiceRequestInfo.DetailsType.REQUEST);
                    commentsIntent.putExtra("providerSourceName", requestFeedData.getProviderSourceName());
                }
                v.getContext().startActivity(commentsIntent);
            }
        });
    }

    /**
     * Called once per setupView with the feed data just created; setupView itself never touches
     * the status or status-reason views, so the implementation must fill them.
     */
    protected abstract void initStatus(FeedDataInterface feedData, Context ctx);

    /**
     * A non-empty URL goes to the application's image downloader along with a progress drawable
     * and the default form icon; an empty or null URL sets the default icon directly.
     */
    public void setupCustomImage(String imageUrl){
    if (!TextUtils.isEmpty(imageUrl)) {
        MyitApplication.getInstance().getImageDownloader().load(imageUrl, requestIcon, R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
    } else {
      requestIcon.setImageResource(R.drawable.assistant_categorysrd_form);
    }
  }

}
