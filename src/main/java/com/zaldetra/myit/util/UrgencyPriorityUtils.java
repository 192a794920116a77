/*
 * Shows a TextView as an urgency badge. The status string is matched, ignoring case, against the
 * low, normal, urgent and high values of UrgencyPriority to pick a label and a rounded background
 * drawable. Any other value hides the view.
 */
package com.zaldetra.myit.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.UrgencyPriority;

public class UrgencyPriorityUtils {

    public static void setUrgencyTextView(final String urgencyPriorityStatus, final TextView view) {
        final Resources resources = view.getContext().getResources();
        String text = null;
        Drawable background = null;

        if (UrgencyPriority.low.toString().equalsIgnoreCase(urgencyPriorityStatus)) {
            text = resources.getString(R.string.urgency_priority_low);
            background = resources.getDrawable(R.drawable.rounded_urgency_priority_low);
        } else if (UrgencyPriority.normal.toString().equalsIgnoreCase(urgencyPriorityStatus)) {
            text = resources.getString(R.string.urgency_priority_normal);
            background = resources.getDrawable(R.drawable.rounded_urgency_priority_normal);
        } else if (UrgencyPriority.urgent.toString().equalsIgnoreCase(urgencyPriorityStatus)) {
            text = resources.getString(R.string.urgency_priority_urgent);
            background = resources.getDrawable(R.drawable.rounded_urgency_priority_urgent);
        } else if (UrgencyPriority.high.toString().equalsIgnoreCase(urgencyPriorityStatus)) {
            text = resources.getString(R.string.urgency_priority_high);
            background = resources.getDrawable(R.drawable.rounded_urgency_priority_high);
        }
        // A null or unknown status leaves text null, so the view is set to GONE. Because
        // visibility is set on every call, a view reused for another status is reset too.
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The label is uppercased with the default locale before it is shown.
            view.setText(text.toUpperCase());
            ViewUtils.setBackgroundToView(view, background);
        }
    }


}
