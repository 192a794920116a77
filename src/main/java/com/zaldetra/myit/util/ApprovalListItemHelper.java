/*
 * Binds one approval row from a database cursor into a list item view: summary with an acting-for
 * suffix, requestor, status, application icon, priority badge, a submitted or modified date, and a
 * past-due or due-soon alert. On the first bind of a view, child views and cursor column indexes
 * are looked up once and kept as a ViewHolder in the view's tag, so later binds of a recycled view
 * reuse them; this relies on every cursor bound to that view having the same column layout. Each
 * bind also cancels any inline-comments task left on the comment component by an earlier row and
 * starts a new one, keeping that task in the component's tag. Cursor date columns are read as
 * seconds and multiplied by 1000 before formatting.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.InlineCommentComponent;
import com.zaldetra.myit.tasks.ApprovalInlineCommentsTask;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.UrgencyPriority;

import java.text.SimpleDateFormat;

public class ApprovalListItemHelper {
    /**
     * Fills every field of the view from the cursor's current row, resetting visibility on each
     * branch so a recycled view never keeps state from the row it showed before.
     */
    public static void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            // Only a view that has never been bound lacks a holder; the column indexes cached here
            // are then reused for every later row.
            holder = initializeViewHolder(view, cursor, context);
        }

        //summary, requestor and status
        String summary = cursor.getString(holder.summaryColumn);
        String actingAs = cursor.getString(holder.actingAsColumn);

        String summaryText = summary;
        // A null or empty acting-as value leaves the summary unchanged; otherwise the formatted
        // acting_for string is appended after a space.
        if (actingAs!=null && actingAs.length()>0) {
            summaryText += " " + context.getString(R.string.acting_for, actingAs);
        }

        // set the text
        holder.summaryTextView.setText(summaryText);

        //if no requestor, hide the label also
        String requestor = cursor.getString(holder.requestorColumn);
        // The label is hidden together with the value, so an empty requestor leaves no dangling
        // label.
        if(requestor != null && requestor.length() > 0){
            holder.requestorLabelTextView.setVisibility(View.VISIBLE);
            holder.requestorTextView.setVisibility(View.VISIBLE);
            holder.requestorTextView.setText(cursor.getString(holder.requestorColumn));
        } else {
            holder.requestorLabelTextView.setVisibility(View.GONE);
            holder.requestorTextView.setVisibility(View.GONE);
        }

        //status
        ApprovalStatus approvalStatus = ApprovalStatus.valueOf(cursor.getString(holder.statusColumn));
        // Only a stored value of exactly 1 counts as rejected by others, and that text replaces
        // the status's own display value.
        boolean rejectedByOthers = (cursor.getInt(holder.rejectedByOthersColumn) == 1);
        if (rejectedByOthers){
            holder.statusTextView.setText(context.getString(R.string.approval_rejected_by_others));
        } else {
            holder.statusTextView.setText(approvalStatus.getDisplayValue(context));
        }

        ApprovalApplication approvalApplication = ApprovalApplication.valueOfSafe(cursor.getString(holder.applicationColumn));

        //application icon
        if (approvalApplication.equals(ApprovalApplication.service_request)){
            // The base icon comes from the application type; anything not matched falls to the
            // unknown icon, and the alert block below may replace it with an alert variant.
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_sr);
        } else if (approvalApplication.equals(ApprovalApplication.service_request_definition)) {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_srd);
        }  else if (approvalApplication.equals(ApprovalApplication.change)) {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_change_request);
        } else if (approvalApplication.equals(ApprovalApplication.knowledge)) {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_km);
        } else if (approvalApplication.equals(ApprovalApplication.purchase)) {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_purchase_request);
        } else if (approvalApplication.equals(ApprovalApplication.release)) {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_release);
        } else {
            holder.applicationImageView.setImageResource(R.drawable.android_approval_type_unknown);
        }

        //inline comments
        String instanceId = cursor.getString(holder.idColumn);
        String sourceId = cursor.getString(holder.sourceIdColumn);
        // The component is read through findViewById, so a layout without it skips inline comments
        // entirely.
        if (holder.inlineCommentComponent != null) {
            // The comment is cleared and hidden first so a recycled view does not show the
            // previous row's comment while the new task runs.
            holder.inlineCommentComponent.clearComment();
            holder.inlineCommentComponent.setMicroblogId(null);
            holder.inlineCommentComponent.setVisibility(View.GONE);

            // Cancels the task started for the previous row on this view, so that task's result is
            // not applied to this row's component.
            cancelTask(holder.inlineCommentComponent);

            // The new task is kept in the component's tag so the next bind of this view can find
            // and cancel it.
            AsyncTask<Void, Void, Boolean> task = new ApprovalInlineCommentsTask(context, instanceId, sourceId, approvalApplication, holder.inlineCommentComponent).execute();
            holder.inlineCommentComponent.setTag(task);
        }

        //priority
        UrgencyPriority priority = UrgencyPriority.valueOf(cursor.getString(holder.priorityColumn));
        // Urgent shows a red dot with the high label, low shows a blue dot with the low label, and
        // every other priority hides the badge.
        if (priority.equals(UrgencyPriority.urgent)) {
            holder.priorityImageView.setVisibility(View.VISIBLE);
            holder.priorityImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_small_red, 0, 0, 0);
            holder.priorityImageView.setText(context.getString(R.string.approval_high));
        } else if (priority.equals(UrgencyPriority.low)) {
            holder.priorityImageView.setVisibility(View.VISIBLE);
            holder.priorityImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_small_blue, 0, 0, 0);
            holder.priorityImageView.setText(context.getString(R.string.approval_low));
        } else {
            holder.priorityImageView.setVisibility(View.GONE);
        }

        // A new formatter is built on each bind from the pattern cached in the holder.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(holder.actionDateFormat);

        //alert
        holder.alertLabelTextView.setVisibility(View.GONE);
        // Both alert views start hidden and are shown only when a past-due or due-soon case is
        // found below.
        holder.alertTextView.setVisibility(View.GONE);

        // Rows that need attention show the submitted date from the create column; all others show
        // the modified date.
        if (approvalStatus.isNeedsAttention()) {
            //submitted: normal
            holder.actionDateLabelTextView.setText(R.string.submitted_colon);
            // The stored seconds are scaled to milliseconds; for example, 90 becomes 90000.
            holder.actionDateTextView.setText(sdf.format(cursor.getLong(holder.createDateColumn)*1000L));

            boolean showAlert = false;
            // A null action date means no deadline, so no alert is shown and the base icon stays.
            if (!cursor.isNull(holder.actionDateColumn)) {
                long now = System.currentTimeMillis();
                // A due-soon value of 0 is treated as absent by the check below.
                long dueSoonDateLong = cursor.getLong(holder.dueSoonDateColumn)*1000L;
                long actionDateLong = cursor.getLong(holder.actionDateColumn)*1000L;

                // Past due takes precedence over due soon. With action 100 s, due soon 50 s and
                // now 120000 ms, the row is past due; with now 70000 ms, the action date is still
                // ahead but the due-soon date has passed, so the row is due soon.
                if (actionDateLong <= now) {
                    //past due: red
                    holder.alertLabelTextView.setText(R.string.approval_past_due_colon);
                    holder.alertLabelTextView.setTextColor(context.getResources().getColor(R.color.red));
                    holder.alertTextView.setTextColor(context.getResources().getColor(R.color.red));
                    showAlert = true;
                } else if ((dueSoonDateLong != 0) && (dueSoonDateLong <= now)) {
                    //due soon: orange
                    holder.alertLabelTextView.setText(R.string.approval_due_soon_colon);
                    holder.alertLabelTextView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.alertTextView.setTextColor(context.getResources().getColor(R.color.orange));
                    showAlert = true;
                }

                // In both alert cases the time shown is the action date, not the due-soon date.
                if (showAlert) {
                    //show alert info
                    holder.alertTextView.setText(sdf.format(actionDateLong));

                    holder.alertLabelTextView.setVisibility(View.VISIBLE);
                    holder.alertTextView.setVisibility(View.VISIBLE);

                    //application icon change with alert
                    if (approvalApplication.equals(ApprovalApplication.service_request)){
                        // This replaces the base icon chosen earlier with the alert variant for
                        // the same application type.
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_sr_alert);
                    } else if (approvalApplication.equals(ApprovalApplication.service_request_definition)) {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_srd_alert);
                    }  else if (approvalApplication.equals(ApprovalApplication.change)) {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_change_request_alert);
                    } else if (approvalApplication.equals(ApprovalApplication.knowledge)) {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_km_alert);
                    } else if (approvalApplication.equals(ApprovalApplication.purchase)) {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_purchase_request_alert);
                    } else if (approvalApplication.equals(ApprovalApplication.release)) {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_release_alert);
                    } else {
                        holder.applicationImageView.setImageResource(R.drawable.android_approval_type_unknown_alert);
                    }
                }
            }
        } else {
            // status is not needs attention
            holder.actionDateLabelTextView.setText(R.string.approval_modified_colon);
            // Rows not needing attention show no alert and keep the base icon.
            holder.actionDateTextView.setText(sdf.format(cursor.getLong(holder.modifiedDateColumn)*1000L));
        }
    }

    /**
     * Each view's tag is expected to hold the task started by bindView, or null.
     */
    private static void cancelTask(View... views) {
        for (View view : views) {
            AsyncTask<Void, Void, Boolean> task = (AsyncTask<Void, Void, Boolean>) view.getTag();
            if (task != null) {
                // Passing false lets a task that is already running finish its background work
                // without being interrupted; clearing the tag stops a later call from cancelling
                // it again.
                task.cancel(false);
                view.setTag(null);
            }
        }
    }

    /**
     * Looks up the child views and column indexes once per view. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any of these columns, so the first bind fails
     * rather than reading wrong columns.
     */
    private static ViewHolder initializeViewHolder(View view, Cursor cursor, Context context) {
        ViewHolder holder = new ViewHolder();
        holder.applicationImageView = (ImageView) view.findViewById(R.id.applicationImageView);
        holder.priorityImageView = (TextView) view.findViewById(R.id.priorityImageView);
        holder.summaryTextView = (TextView) view.findViewById(R.id.summaryTextView);
        holder.requestorLabelTextView = (TextView) view.findViewById(R.id.requestorLabelTextView);
        holder.requestorTextView = (TextView) view.findViewById(R.id.requestorTextView);
        holder.actionDateLabelTextView = (TextView) view.findViewById(R.id.actionDateLabelTextView);
        holder.actionDateTextView = (TextView) view.findViewById(R.id.actionDateTextView);
        holder.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        holder.alertLabelTextView = (TextView) view.findViewById(R.id.alertLabelTextView);
        holder.alertTextView = (TextView) view.findViewById(R.id.alertTextView);
        holder.inlineCommentComponent = (InlineCommentComponent) view.findViewById(R.id.inlineCommentComponent);
        holder.idColumn = cursor.getColumnIndexOrThrow("ID");
        holder.sourceIdColumn = cursor.getColumnIndexOrThrow("SOURCEID");
        holder.summaryColumn = cursor.getColumnIndexOrThrow("SUMMARY");
        holder.requestorColumn = cursor.getColumnIndexOrThrow("REQUESTOR");
        holder.dueSoonDateColumn = cursor.getColumnIndexOrThrow("DUESOONDATE");
        holder.actionDateColumn = cursor.getColumnIndexOrThrow("ACTIONDATE");
        holder.createDateColumn = cursor.getColumnIndexOrThrow("CREATEDATE");
        holder.modifiedDateColumn = cursor.getColumnIndexOrThrow("MODIFIEDDATE");
        holder.statusColumn = cursor.getColumnIndexOrThrow("STATUS");
        holder.priorityColumn = cursor.getColumnIndexOrThrow("PRIORITY");
        holder.applicationColumn = cursor.getColumnIndexOrThrow("APPLICATION");
        holder.rejectedByOthersColumn = cursor.getColumnIndexOrThrow("REJECTEDBYOTHERS");
        // The date pattern comes from resources and is kept so each bind can apply it without
        // another lookup.
        holder.actionDateFormat = context.getResources().getString(R.string.date_format);
        holder.actingAsColumn = cursor.getColumnIndexOrThrow("ACTINGAS");

        // Storing the holder in the tag is what lets bindView skip this setup for a recycled view.
        view.setTag(holder);

        return holder;
    }

    /**
     * Caches child views and column indexes for one list item view.
     */
    private static class ViewHolder{
        ImageView applicationImageView;
        /**
         * Despite its name, this is a TextView that shows a coloured compound drawable beside the
         * priority text.
         */
        TextView priorityImageView;
        TextView summaryTextView;
        TextView requestorLabelTextView;
        TextView requestorTextView;
        TextView actionDateLabelTextView;
        TextView actionDateTextView;
        TextView statusTextView;
        TextView alertLabelTextView;
        TextView alertTextView;
        InlineCommentComponent inlineCommentComponent;

        /**
         * These indexes belong to the cursor layout seen on the first bind and are never refreshed
         * afterwards.
         */
        int idColumn;
        int sourceIdColumn;
        int summaryColumn;
        int requestorColumn;
        int dueSoonDateColumn;
        int actionDateColumn;
        int createDateColumn;
        int modifiedDateColumn;
        int statusColumn;
        int priorityColumn;
        int applicationColumn;
        int rejectedByOthersColumn;
        String actionDateFormat;
        int actingAsColumn;
    }

}
