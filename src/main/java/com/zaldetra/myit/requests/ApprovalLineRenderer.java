/*
 * Fills a LinearLayout with one inflated row per approver, each showing the approver's status
 * text, status image, name and an arrow toward the next approver. The constructor reads the tablet
 * flag once and configures an ApproversDataResolver with the current user login and a matching
 * orientation. renderApproversOnLayout uses the same flag to orient the container and size each
 * row. setupView then takes images and names from the resolver for each row.
 */
package com.zaldetra.myit.requests;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.util.ApproversDataResolver;

public class ApprovalLineRenderer {

    private final Context mContext;
    private final Approver[] mApproversArray;
    private final ApproversDataResolver mResourceResolver;
    private final boolean mIsTablet;

    public ApprovalLineRenderer(Context context, Approver[] approvers) {
        mContext = context;
        mApproversArray = approvers;

        mResourceResolver = new ApproversDataResolver(mContext.getResources());
        mResourceResolver.setCurrentUser(MyitApplication.getPreferencesManager().getUserLogin());
        mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);

        // tablets lay approvers out horizontally, phones vertically
        mResourceResolver.setOrientation(mIsTablet ? ApproversDataResolver.Orientation.HORIZONTAL :
                ApproversDataResolver.Orientation.VERTICAL);
    }

    public void renderApproversOnLayout(LinearLayout approvalLayout) {
        // Clears old rows so that calling this again replaces the approvers instead of appending
        // them.
        approvalLayout.removeAllViewsInLayout();

        int approversCount;
        if (mIsTablet) {
            approversCount = mApproversArray.length;
            approvalLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            approversCount = mApproversArray.length;
            approvalLayout.setOrientation(LinearLayout.VERTICAL);
        }

        for (int j = 0; j < approversCount; j++) {
            // Inflates with the parent for layout params but without attaching, then adds the row
            // explicitly.
            LinearLayout approverView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.approver_item, approvalLayout, false);
            approvalLayout.addView(approverView);
            LinearLayout.LayoutParams params;
            if (mIsTablet) {
                // On tablets each row gets weight 1, so the approvers share the horizontal width
                // equally.
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            approverView.setLayoutParams(params);

            setupView(j, approverView);
        }
    }

    private void setupView(int i, View approverView) {
        // Returns early for an index past the array; the loop never reaches this because
        // approversCount equals the array length.
        if (i > mApproversArray.length - 1) {
            return;
        }
        Approver approver = mApproversArray[i];

        ImageView status = (ImageView) approverView.findViewById(R.id.approve_status_icon);
        ImageView arrow = (ImageView) approverView.findViewById(R.id.approve_status_arrow);
        TextView approver_full_name = (TextView) approverView.findViewById(R.id.approver_full_name);
        TextView approverName = (TextView) approverView.findViewById(R.id.approve_status);

        approverName.setText(approver.getStatus().getDisplayValue(mContext));
        status.setImageBitmap(mResourceResolver.getStatusBitmap(approver));
        arrow.setImageResource(mResourceResolver.getArrowResource(approver));

        // Parallel approvers hide the arrow but keep its space, so the rows stay aligned.
        if (approver.getType() == Approver.ApproveType.PARALLEL) {
            arrow.setVisibility(View.INVISIBLE);
        }

        String approverFullName = mResourceResolver.getName(approver);

        // The name view is collapsed when the resolver gives a null or empty name.
        if (TextUtils.isEmpty(approverFullName)) {
            approver_full_name.setVisibility(View.GONE);
        } else {
            approver_full_name.setVisibility(View.VISIBLE);
            approver_full_name.setText(approverFullName);
        }

        // The last approver has no successor, so its arrow is removed entirely. Because this runs
        // after the parallel check, it overrides INVISIBLE with GONE.
        if (i == mApproversArray.length - 1) {
            arrow.setVisibility(View.GONE);
        }
    }
}
