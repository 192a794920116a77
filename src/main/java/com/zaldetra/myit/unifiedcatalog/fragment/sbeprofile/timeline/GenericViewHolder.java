/*
 * Looks up, once per inflated row, the date header, time text and vertical line that the base row
 * binding sets for every row type.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;

class GenericViewHolder {

    TextView mTimelineDateHeader;
    TextView mTimelineItemDate;
    View mTimelineItemLine;

    public GenericViewHolder(View view) {
        mTimelineDateHeader = (TextView) view.findViewById(R.id.timeline_date_header);
        mTimelineItemDate = (TextView) view.findViewById(R.id.timeline_item_date);
        mTimelineItemLine = view.findViewById(R.id.timeline_item_line);
    }
}
