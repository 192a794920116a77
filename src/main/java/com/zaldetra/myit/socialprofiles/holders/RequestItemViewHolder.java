/*
 * Binds a service-request timeline row on top of the common request setup. After the parent's
 * setupView, it reads the raw feed JSON again as RequestFeedData to configure the action buttons
 * and rebind the comment icon. It then switches by status code between a rejection layout and an
 * urgency-plus-status layout. initStatus supplies the status line the parent asks for and adds
 * approvers on tablets.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.ApproverListUtil;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.util.RequestUtils;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.UrgencyPriorityUtils;
import com.zaldetra.myit.vo.RequestUrgency;
import com.zaldetra.myit.vo.feeddata.FeedDataInterface;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;

import java.text.SimpleDateFormat;

public class RequestItemViewHolder extends RequestCommonViewHolder {


    public final RequestOptionsComponent requestOptionsComponent;
    public final ImageView commentButton;


    public RequestItemViewHolder(View itemView) {
        super(itemView);
        requestOptionsComponent = (RequestOptionsComponent) itemView.findViewById(R.id.request_buttons_container);
        // Uses the same view id as the parent's add-comment icon, so the listener set in setupView
        // here replaces the one the parent just bound.
        commentButton = (ImageView) itemView.findViewById(R.id.add_comment_icon_view);
    }


    public void setupView(final FeedItem feedItem, RequestOptionsComponent.OnRequestActionListener listener,
                          SimpleDateFormat formattedCreateDate, final Context ctx, BaseDetailsBuilder detailsBuilder) {
        // Must run first, because the parent binds its own listener to the same icon and that
        // listener is overwritten below.
        super.setupView(feedItem, formattedCreateDate, ctx, detailsBuilder);

        // Built straight from the raw JSON string rather than from the parent's factory result, so
        // every item bound here is read as a request whatever its type.
        final RequestFeedData requestFeedData = new RequestFeedData(feedItem.getFeedData());

        requestOptionsComponent.setProviderSourceName(requestFeedData.getProviderSourceName());
        requestOptionsComponent.setActionListener(listener);
        requestOptionsComponent.setVisibility(View.VISIBLE);
        requestOptionsComponent.setStatusCode(requestFeedData.getStatusCode());
        requestOptionsComponent.setRequestId(requestFeedData.getRequestId());
        requestOptionsComponent.setSrdId(requestFeedData.getSrdId());
        requestOptionsComponent.setFeedId(requestFeedData.getFeedId());

        // Called after all the setters so the buttons are computed from this item's status code,
        // ids and provider.
        requestOptionsComponent.updateButtons();


        if (commentButton != null) {
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the parent's listener, this intent always carries the provider source
                    // name and item type, and it uses the bind-time Context and the
                    // RequestFeedData captured for this bind.
                    Intent commentsIntent = new Intent(ctx, CommentActivity.class);
                    commentsIntent.putExtra("ID", requestFeedData.getFeedId());
                    commentsIntent.putExtra("providerSourceName", requestFeedData.getProviderSourceName());
                    commentsIntent.putExtra("itemType",  requestFeedData.isSbe() ? ServiceRequestInfo.DetailsType.SB_REQUEST : ServiceRequestInfo.DetailsType.REQUEST);
                    ctx.startActivity(commentsIntent);
                }
            });
        }
        int requestStatusCode = requestFeedData.getStatusCode();

        RequestUtils.setupRequestStatusMarker(requestStatusCode, mApproveMarkerView);

        // Rejected requests hide urgency and the status container and show the approval
        // justification only if it is not blank; a justification of "  " trims to empty and the
        // reason container stays hidden.
        if (requestStatusCode == RequestUtils.STATUS_REJECTED) {
            mRequestUrgencyView.setVisibility(View.GONE);
            mStatusContainer.setVisibility(View.GONE);
            String reason = ApprovalUtils.getJustification(requestFeedData.getApprovalDetails());
            if (!TextUtils.isEmpty(reason.trim())) {
                mRejectReasonContainer.setVisibility(View.VISIBLE);
                mRejectReasonView.setText(reason);
            } else {
                //hide empty reject reason
                mRejectReasonContainer.setVisibility(View.GONE);
            }
        } else {
            // For every other status the approval marker is hidden. Urgency comes from the
            // approval details when the request has an approval, and otherwise from the request's
            // own urgency code.
            mApproveMarkerView.setVisibility(View.GONE);
            if (requestFeedData.hasApproval()) {
                String requestUrgency = ApprovalUtils.getApprovalUrgency(requestFeedData.getApprovalDetails());
                UrgencyPriorityUtils.setUrgencyTextView(requestUrgency, mRequestUrgencyView);
            } else if (mRequestUrgencyView != null) {
                RequestUrgency requestUrgency = RequestUrgency.getRequestUrgencyByCode(requestFeedData.getUrgency());
                UrgencyPriorityUtils.setUrgencyTextView(requestUrgency.toString(), mRequestUrgencyView);
            }
            mStatusContainer.setVisibility(View.VISIBLE);
            mRejectReasonContainer.setVisibility(View.GONE);
        }


    }


    @Override
    protected void initStatus(FeedDataInterface feedData, Context ctx) {
        int statusCode = feedData.getStatusCode();
        Spanned status = null;
        if (ResourceHelper.isTablet(ctx)){
            status = DetailsUtils.getRequestStatusLineWithApprovers(statusCode, ApproverListUtil.getApprovers(feedData.getApprovalDetails()),  ctx);
        } else {
            status = DetailsUtils.getRequestStatusLine(statusCode, ctx);
        }

        if (TextUtils.isEmpty(status)) {
            mStatusView.setVisibility(View.GONE);
        } else {
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.setText(status);
        }

        if (TextUtils.isEmpty(feedData.getStatusReason())) {
            mStatusReasonView.setVisibility(View.GONE);
        } else {
            mStatusReasonView.setText(feedData.getStatusReason());
            mStatusReasonView.setVisibility(View.VISIBLE);
        }
    }
}
