/*
 * Fills one feed row for an approval delegation notification with an icon, a main message, an
 * optional date range, an optional extra message and a dismiss button. bind first tags the dismiss
 * button with a ViewData that holds the notification id, so the caller's shared click listener can
 * tell which notification to dismiss. It then chooses the texts and icon from the delegation
 * status. Each path sets the visibility of the date and additional-message views explicitly,
 * because the same holder is reused for different notifications.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.vo.ApprovalDelegationNotification;
import com.zaldetra.myit.vo.ApprovalDelegationNotificationFeedData;

public class ApprovalDelegationNotificationViewHolder extends CommonViewHolder {
    private Resources mResources;
    private ImageView mIconImageView;
    private TextView mMessageTextView;
    private TextView mDateTextView;
    private TextView mAdditionalMessageTextView;
    private ImageView mDismissImageView;

    public ApprovalDelegationNotificationViewHolder(View itemView) {
        super(itemView);
        mResources = itemView.getContext().getResources();
        mIconImageView = (ImageView) itemView.findViewById(R.id.icon_image_view);
        mMessageTextView = (TextView) itemView.findViewById(R.id.message_text_view);
        mDateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
        mAdditionalMessageTextView = (TextView) itemView.findViewById(R.id.additional_message_text_view);
        mDismissImageView = (ImageView) itemView.findViewById(R.id.dismiss_image_view);
    }

    public void bind(ApprovalDelegationNotification notification, View.OnClickListener onClickListener) {
        // A new ViewData is built on every bind, so a recycled row's tag never points at the
        // previous notification's id.
        ActivityFeedCursorAdapter.ViewData viewData = new ActivityFeedCursorAdapter.ViewData();
        viewData.id = notification.getId();
        mDismissImageView.setTag(viewData);
        mDismissImageView.setOnClickListener(onClickListener);

        ApprovalDelegationNotificationFeedData feedData = notification.getFeedData();
        // Without feed data only the dismiss button and the unknown message are bound.
        if (feedData == null) {
            mIconImageView.setImageResource(R.drawable.ic_approval_delegation_assigned);
            mMessageTextView.setText(R.string.unknown);
            mDateTextView.setVisibility(View.GONE);
            mAdditionalMessageTextView.setVisibility(View.GONE);
            return;
        }
        // Default icon; only the CANCELLED case swaps it.
        int iconResourceId = R.drawable.ic_approval_delegation_assigned;
        int delegationStatusStringId;

        // Besides the message, each case decides the optional lines: CREATED shows both the date
        // range and the additional message, EDITED only the date range, CANCELLED only the
        // additional message, and any other status neither.
        switch (feedData.getDelegationStatus()) {
            case CREATED:
                delegationStatusStringId = R.string.notification_approval_delegation_created_message;
                enableDateText(notification, R.string.notification_approval_delegation_created_date_message);
                // The CREATED additional message is formatted with the on-behalf-of first and last
                // names.
                enableAdditionalMessageText(mResources.getString(R.string.notification_approval_delegation_created_additional_message,
                        feedData.getOnBehalfOfFirstName(), feedData.getOnBehalfOfLastName()));
                break;
            case EDITED:
                delegationStatusStringId = R.string.notification_approval_delegation_edited_message;
                enableDateText(notification, R.string.notification_approval_delegation_edited_date_message);
                mAdditionalMessageTextView.setVisibility(View.GONE);
                break;
            case CANCELLED:
                delegationStatusStringId = R.string.notification_approval_delegation_cancelled_message;
                iconResourceId = R.drawable.ic_approval_delegation_cancelled;
                mDateTextView.setVisibility(View.GONE);
                enableAdditionalMessageText(mResources.getString(R.string.notification_approval_delegation_cancelled_additional_message));
                break;
            // An unknown status shows the unknown string and hides the date and
            // additional message.
            default:
                delegationStatusStringId = R.string.unknown;
                mDateTextView.setVisibility(View.GONE);
                mAdditionalMessageTextView.setVisibility(View.GONE);
                break;
        }
        mIconImageView.setImageResource(iconResourceId);
        // Every status string, including the unknown one, receives the first and last names as
        // format arguments; Java formatting ignores arguments that a string has no placeholder
        // for.
        mMessageTextView.setText(mResources.getString(delegationStatusStringId, feedData.getOnBehalfOfFirstName(), feedData.getOnBehalfOfLastName()));
    }

    /**
     * Shows the date line and formats the given string resource with the start and end dates. The
     * feed data is read again from the notification, which is non-null here because bind returns
     * early when it is missing.
     */
    private void enableDateText(ApprovalDelegationNotification notification, int resourceId) {
        mDateTextView.setVisibility(View.VISIBLE);
        mDateTextView.setText(mResources.getString(
                resourceId,
                getFormattedDate(notification.getFeedData().getStartDate()),
                getFormattedDate(notification.getFeedData().getEndDate())));

    }

    private void enableAdditionalMessageText(String text) {
        mAdditionalMessageTextView.setVisibility(View.VISIBLE);
        mAdditionalMessageTextView.setText(text);
    }

    /**
     * Renders a date that the feed data gives as a long value, delegating the format to DateUtil.
     */
    private String getFormattedDate(long date) {
        return DateUtil.getDateString(date);
    }
}
