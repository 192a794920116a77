/*
 * Fixed urgency and priority levels, each tied to a string resource for its label. getDisplayValue
 * resolves that label through the given Context, so the text follows the app's current resources
 * and locale.
 */
package com.zaldetra.myit.vo;

import android.content.Context;

import com.zaldetra.myit.R;

public enum UrgencyPriority {

    urgent(R.string.urgency_priority_urgent),
    high(R.string.urgency_priority_high),
    normal(R.string.urgency_priority_normal),
    low(R.string.urgency_priority_low),
    unknown(R.string.urgency_priority_unknown);

    private int resourceId;

    private UrgencyPriority(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getDisplayValue(Context context) {
        return context.getString(resourceId);
    }

}
