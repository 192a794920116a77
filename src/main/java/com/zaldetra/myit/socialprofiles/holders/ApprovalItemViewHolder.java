/*
 * Binds an approval feed item into a request row: requester, description, approve and reject
 * controls, a status marker or urgency, a due-date banner and an acting-as label. setupView wraps
 * the raw feed data in ApprovalFeedData and stores the approval id and provider source name. It
 * then runs the base class setup and fills in the approval-specific views. The class also
 * overrides initStatus to build the approvers status line and initCommentsListener to open the
 * comments screen. That comments listener reads the two stored fields at click time, so each tap
 * uses the values from the latest setupView.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.OnApprovalActionListener;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.components.ApprovalOptionsComponent;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.ApproverListUtil;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.UrgencyPriorityUtils;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.feeddata.ApprovalFeedData;
import com.zaldetra.myit.vo.feeddata.FeedDataInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApprovalItemViewHolder extends RequestCommonViewHolder {
    public final TextView mRequestedByView;
    public final TextView mActingAsFullNameTextView;
    public final TextView mDescriptionView;
    public final ApprovalOptionsComponent mApprovalOptionsComponent;
    public final TextView mPastSoon;
    public final TextView mPastSoonTitle;
    public final View mStatusContainer;

    /**
     * Kept from the most recent setupView for the comments screen intent.
     */
    private String mApprovalId;
    private String mProviderSourceName;

    public ApprovalItemViewHolder(View itemView) {
        super(itemView);
        mApprovalOptionsComponent = (ApprovalOptionsComponent) itemView.findViewById(R.id.approval_buttons_container);
        mRequestedByView = (TextView) itemView.findViewById(R.id.requested_by_view);
        mDescriptionView = (TextView) itemView.findViewById(R.id.approval_description_view);
        mActingAsFullNameTextView = (TextView) itemView.findViewById(R.id.acting_as_full_name_text_view);
        mPastSoon = (TextView) itemView.findViewById(R.id.past_due);
        mPastSoonTitle = (TextView) itemView.findViewById(R.id.past_due_title);
        mStatusContainer = itemView.findViewById(R.id.date_past_status_container);
    }

    public void setupView(FeedItem feedItem,
                          final OnApprovalActionListener actionListener,
                          SimpleDateFormat dateFormat,
                          Context context,
                          BaseDetailsBuilder detailsBuilder) {
        ApprovalFeedData feedData = new ApprovalFeedData(feedItem.getFeedData());
        mApprovalId = feedData.getApprovalId();
        ApprovalUtils.initIconView(feedData.getApplication(), requestIcon);

        String providerSourceName = feedData.getProviderSourceName();
        mProviderSourceName = providerSourceName;

        super.setupView(feedItem, dateFormat, context, detailsBuilder);

        String description = feedData.getDescription();
        initDescriptionView(description, context);

        String orderCreatedBy = feedData.getRequestorFullName();
        // Falls back to the creator id when the requester name is null, empty, or the literal text
        // "null" in any case and with surrounding spaces.
        if (orderCreatedBy == null || orderCreatedBy.isEmpty() || orderCreatedBy.trim().equalsIgnoreCase("null")) {
            orderCreatedBy = feedItem.getCreatedById();
        }
        mRequestedByView.setText(orderCreatedBy);

        // Set visibility for stuff depending on the approval status
        boolean isRejected = ApprovalStatus.rejected.toString().equalsIgnoreCase(feedData.getApprovalStatus());
        // Rejected items hide the approve and reject buttons and show the justification only if it
        // has non-blank text; other items always hide the reject reason, and hide the buttons only
        // when cancelled.
        if (isRejected) {
            mApprovalOptionsComponent.setVisibility(View.GONE);

            String rejectReason = ApprovalUtils.getJustification(feedData.getApprovalDetails());

            if (!TextUtils.isEmpty(rejectReason.trim())) {
                mRejectReasonContainer.setVisibility(View.VISIBLE);
                mRejectReasonView.setText(rejectReason);
            } else {
                mRejectReasonContainer.setVisibility(View.GONE);
            }

        } else {
            boolean isCancelled = ApprovalStatus.cancelled.toString().equalsIgnoreCase(feedData.getApprovalStatus());
            int visibility = isCancelled ? View.GONE : View.VISIBLE;
            mApprovalOptionsComponent.setVisibility(visibility);
            mRejectReasonContainer.setVisibility(View.GONE);
        }

        // Stays null when the item has no approval, so the marker and the options component both
        // receive null.
        String approvalStatus = null;
        if (feedData.hasApproval()) {
            approvalStatus = feedData.getApprovalStatus();
        }

        // When a status marker is shown the urgency view is hidden, so the two never appear
        // together; otherwise urgency comes from the approval details.
        boolean isMarkerSet = ApprovalUtils.setupApprovalStatusMarker(approvalStatus, mApproveMarkerView);
        mApprovalOptionsComponent.setActionListener(actionListener);
        mApprovalOptionsComponent.setApprovalId(feedData.getApprovalId());
        mApprovalOptionsComponent.setProviderSourceName(feedData.getProviderSourceName());
        mApprovalOptionsComponent.updateAccordingToStatus(approvalStatus);
        mApprovalOptionsComponent.setJustificationRequired(feedData.getRejectRequiresJustification());
        mApprovalOptionsComponent.setPasswordRequired(feedData.isPasswordRequired());

        if (isMarkerSet) {
            mRequestUrgencyView.setVisibility(View.GONE);
        } else {
            UrgencyPriorityUtils.setUrgencyTextView(ApprovalUtils.getApprovalUrgency(feedData.getApprovalDetails()),
                    mRequestUrgencyView);
        }

        initPastDueDate(feedData, context);
        ApprovalUtils.setActingAsLabelIfNeeded(mActingAsFullNameTextView, feedData.getActingAsFullName());
    }

    private void initPastDueDate(final ApprovalFeedData feedData, Context context) {
        // Feed times arrive in seconds and are scaled to milliseconds in long arithmetic to
        // compare with currentTimeMillis; for example 90 becomes 90000.
        long dueTime = feedData.getDueSoonTime() * 1000L;
        long pastTime = feedData.getActionTime() * 1000L;
        long currenTime = System.currentTimeMillis();

        // The banner depends on the current user's own status among the approvers, not on the
        // item's overall status.
        ApprovalStatus status = ApprovalUtils.getMyApproveStatusRaw(ApproverListUtil.getApprovers(feedData.getApprovalDetails()));

        // The banner is considered only while that status is non-null and not one of the five
        // final states approved, rejected, cancelled, error or closed.
        if (status != null && !(status.equals(ApprovalStatus.approved) || status.equals(ApprovalStatus.rejected) ||
                status.equals(ApprovalStatus.cancelled) || status.equals(ApprovalStatus.error) ||
                status.equals(ApprovalStatus.closed))) {
            // Checks run in priority order: past due in red, when the action time has passed and
            // is above 1 so 0 counts as unset; then due soon in orange; then due by in dark text.
            if (pastTime <= currenTime && pastTime > 1) {
                mStatusContainer.setVisibility(View.VISIBLE);
                mPastSoonTitle.setText(R.string.approval_past_due_colon);
                setPastDueDateTextColor(context, R.color.red);
            } else if (!(dueTime == 0) && dueTime <= currenTime) {
                mStatusContainer.setVisibility(View.VISIBLE);
                mPastSoonTitle.setText(R.string.approval_due_soon_colon);
                setPastDueDateTextColor(context, R.color.orange);
            } else if (!(dueTime == 0) && dueTime > currenTime) {
                mStatusContainer.setVisibility(View.VISIBLE);
                mPastSoonTitle.setText(R.string.approval_due_by_colon);
                setPastDueDateTextColor(context, R.color.dark_text_color);
            } else {
                mStatusContainer.setVisibility(View.GONE);
            }
        } else {
            mStatusContainer.setVisibility(View.GONE);
        }
        // The date text is always the action time, formatted MM/dd/yy in the device's default
        // locale and time zone.
        Date date = new Date(pastTime);

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");

        mPastSoon.setText(formatter.format(date));
    }

    /**
     * The title and date always get the same colour.
     */
    private void setPastDueDateTextColor(Context context, int resourseId) {
        mPastSoonTitle.setTextColor(context.getResources().getColor(resourseId));
        mPastSoon.setTextColor(context.getResources().getColor(resourseId));
    }

    private void initDescriptionView(String description, Context context) {
        if (TextUtils.isEmpty(description)) {
            mDescriptionView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setVisibility(View.VISIBLE);
            // The bold label is followed by the raw description inside the HTML, so any markup in
            // the description is interpreted as well.
            String descriptionLabel = context.getString(R.string.description_colon) + " ";
            String descriptionHtml = "<b>" + descriptionLabel + "</b>" + description;
            mDescriptionView.setText(Html.fromHtml(descriptionHtml));
        }
    }

    @Override
    protected void initStatus(FeedDataInterface feed, Context context) {
        Spanned status = null;
        if (feed.hasApproval()) {
            // Tablets get the status line that lists approvers, phones get the shorter line; items
            // without an approval keep a null status, which TextUtils.isEmpty treats as empty, so
            // the view hides.
            boolean isTablet = ResourceHelper.isTablet(context);
            status = isTablet
                    ? DetailsUtils.getApprovalStatusLineWithApprovers(ApproverListUtil.getApprovers(feed.getApprovalDetails()), context, feed.getActingAs())
                    : DetailsUtils.getApprovalStatusLine(ApproverListUtil.getApprovers(feed.getApprovalDetails()), context, feed.getActingAs());
        }

        if (TextUtils.isEmpty(status)) {
            mStatusView.setVisibility(View.GONE);
        } else {
            mStatusView.setText(status);
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initCommentsListener(final String feedId) {
        // The feed id is captured when the listener is set, while the approval id and provider
        // source name are read from the fields at click time.
        mAddCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CommentActivity.class);
                intent.putExtra("ID", feedId);
                intent.putExtra("approval_id", mApprovalId);
                intent.putExtra("providerSourceName", mProviderSourceName);
                v.getContext().startActivity(intent);
            }
        });
    }
}
