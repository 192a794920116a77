/*
 * Base for one timeline row: it holds the timeline item, its header status and an optional tab
 * controller. createView inflates the subclass layout only when no view is offered for reuse,
 * keeps the subclass holder in the view's tag, then binds the shared parts (time, date header and
 * vertical line) before the subclass binds its own fields. Subclasses supply the layout, holder,
 * binding and view type.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;
import com.zaldetra.myit.util.DateUtil;

import java.util.Date;

public abstract class GenericTimelineAdapterItem<T extends GenericViewHolder> {

    protected final TimelineItem mTimelineItem;
    protected final HeaderDateStatus mHeaderDateStatus;
    protected final SbeProfileTimelineTabController mTabController;

    public GenericTimelineAdapterItem(TimelineItem timelineItem,
                                      HeaderDateStatus headerDateStatus,
                                      SbeProfileTimelineTabController tabController) {
        // The item and status are required because common binding reads both; the tab controller
        // may be null here.
        if (timelineItem == null) {
            throw new IllegalArgumentException("timelineItem is null");
        }
        if (headerDateStatus == null) {
            throw new IllegalArgumentException("headerDateStatus is null");
        }

        mTimelineItem = timelineItem;
        mHeaderDateStatus = headerDateStatus;
        mTabController = tabController;
    }

    public abstract T createViewHolder(View view);

    public abstract void bindViewHolder(T viewHolder);

    public abstract int getLayoutId();

    public abstract int getViewType();

    public final View createView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View timelineItemView = convertView;
        // A holder is built only for a freshly inflated view; a reused view keeps its holder in
        // the tag, so the cast below holds only if the reused view came from a row of the same
        // view type.
        if (timelineItemView == null) {
            timelineItemView = inflater.inflate(getLayoutId(), parent, false);
            GenericViewHolder timelineViewHolder = createViewHolder(timelineItemView);
            timelineItemView.setTag(timelineViewHolder);
        }

        T holder = (T) timelineItemView.getTag();

        bindGenericViewHolder(holder);
        bindViewHolder(holder);

        return timelineItemView;
    }

    protected void bindGenericViewHolder(GenericViewHolder viewHolder) {
        String timeString = DateUtil.SHORT_TIME_FORMAT.format(new Date(mTimelineItem.getCreateDate()));
        viewHolder.mTimelineItemDate.setText(timeString);

        Resources resources = viewHolder.mTimelineItemDate.getResources();

        // Defaults are set first because a reused view may still show the teal styling or the
        // hidden header of the row it held before.
        viewHolder.mTimelineDateHeader.setVisibility(View.VISIBLE);
        viewHolder.mTimelineDateHeader.setBackgroundResource(R.drawable.timeline_date_background_gray_item);
        viewHolder.mTimelineItemLine.setBackgroundColor(resources.getColor(R.color.timeline_line_old));

        // TODAY shows the today text on teal with a teal line, TODAY_EMPTY hides the header but
        // keeps the teal line, CURRENT_DATE shows the short date on the gray defaults, and EMPTY
        // hides the header over a gray line.
        switch (mHeaderDateStatus) {
            case TODAY:
                String headerDateTitle = resources.getString(R.string.sbe_profile_today);
                viewHolder.mTimelineDateHeader.setText(headerDateTitle);
                viewHolder.mTimelineDateHeader.
                        setBackgroundResource(R.drawable.timeline_date_background_teal_item);
                viewHolder.mTimelineItemLine.setBackgroundColor(resources.getColor(R.color.bmc_teal));
                break;
            case TODAY_EMPTY:
                viewHolder.mTimelineDateHeader.setVisibility(View.GONE);
                viewHolder.mTimelineItemLine.setBackgroundColor(resources.getColor(R.color.bmc_teal));
                break;
            case CURRENT_DATE:
                String dateString = DateUtil.SHORT_DATE_FORMAT.format(new Date(mTimelineItem.getCreateDate()));
                viewHolder.mTimelineDateHeader.setText(dateString);
                break;
            case EMPTY:
                viewHolder.mTimelineDateHeader.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalArgumentException("Unknown date status: " + mHeaderDateStatus);
        }
    }
}
