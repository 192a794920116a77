/*
 * Builds timeline rows from timeline items and shows them in a list. createAdapterItems copies the
 * items and, for reviews, reorders them, gives each a date-header status by comparing it with the
 * item before it, and wraps it in a row class picked by feed type; setItems then replaces the rows
 * and refreshes the list. getView lets the row inflate or reuse its view and bind it, then hooks
 * each registered click listener whose view type matches onto its target child, tagging that child
 * with the row's timeline item.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs.SbeProfileTimelineTabController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GenericTimelineAdapter extends BaseAdapter {

    /**
     * View type ids returned by the row classes; ListView keys recycling on them, so each must be
     * distinct and lie between 0 and VIEW_TYPES_COUNT - 1.
     */
    public static final int SBE_RATING_TIMELINE_ITEM = 0;
    public static final int MICROBLOG_TIMELINE_ITEM = 1;
    public static final int SBE_RATING_TIMELINE_OWN_REVIEW_ITEM = 2;

    private static final int VIEW_TYPES_COUNT = 3;

    private final LayoutInflater mInflater;
    private List<GenericTimelineAdapterItem> mItems = new ArrayList<>();

    private List <GenericClickListener> mClickListeners;

    public GenericTimelineAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mClickListeners = new ArrayList<>();
    }

    public static List<GenericTimelineAdapterItem> createAdapterItems(
            List<TimelineItem> timelineItems, TimelineFeedObjectType type,
            SbeProfileTimelineTabController controller) {
        List<GenericTimelineAdapterItem> adapterItems = new ArrayList<>();
        List<TimelineItem> orderedItems = new ArrayList<>(timelineItems);
        if (type == TimelineFeedObjectType.SBE_REVIEW) {
            // Own reviews go to the front before date headers are decided.
            for (int i = 0; i < orderedItems.size(); i++) {
                // This own-review test is repeated in the switch below, and the two must stay
                // identical so that the moved items are exactly the ones given the own-review row.
                if (MyitApplication.getPreferencesManager().getUserLogin()
                        .equalsIgnoreCase(orderedItems.get(i).getCreatedById()) &&
                        !MyitApplication.getPreferencesManager().isImpersonationOn()) {
                    // Moving item i to index 0 shifts only earlier items, so index i + 1 is still
                    // the next unvisited one. Example: [A, O1, B, O2] with own reviews O1 and O2
                    // becomes [O1, A, B, O2] at i = 1 and [O2, O1, A, B] at i = 3, so own reviews
                    // end up first in reverse order.
                    orderedItems.add(0, orderedItems.remove(i));
                }
            }
        }
        for (int i = 0; i < orderedItems.size(); i++) {
            TimelineItem timelineItem = orderedItems.get(i);

            HeaderDateStatus dateStatus;
            // Example for items created today, today, yesterday, yesterday: TODAY, TODAY_EMPTY,
            // CURRENT_DATE, EMPTY. A header appears only where the calendar day differs from the
            // previous item, and a header-less row in today's group keeps the today styling.
            if (i == 0) {
                if (DateUtils.isToday(timelineItem.getCreateDate())) {
                    dateStatus = HeaderDateStatus.TODAY;
                } else {
                    dateStatus = HeaderDateStatus.CURRENT_DATE;
                }
            } else {
                int prevIdx = i - 1;
                if (isSameDay(orderedItems.get(prevIdx), timelineItem)) {
                    // Reading adapterItems at prevIdx relies on exactly one row being added per
                    // ordered item, which holds because every other type throws.
                    GenericTimelineAdapterItem prevAdapterItem = adapterItems.get(prevIdx);
                    if (prevAdapterItem.mHeaderDateStatus == HeaderDateStatus.TODAY ||
                            prevAdapterItem.mHeaderDateStatus == HeaderDateStatus.TODAY_EMPTY) {
                        dateStatus = HeaderDateStatus.TODAY_EMPTY;
                    } else {
                        dateStatus = HeaderDateStatus.EMPTY;
                    }
                } else if (DateUtils.isToday(timelineItem.getCreateDate())) {
                    dateStatus = HeaderDateStatus.TODAY;
                } else {
                    dateStatus = HeaderDateStatus.CURRENT_DATE;
                }
            }

            switch (type) {
                case SBE_REVIEW:
                    if (MyitApplication.getPreferencesManager().getUserLogin()
                            .equalsIgnoreCase(timelineItem.getCreatedById()) &&
                            !MyitApplication.getPreferencesManager().isImpersonationOn()) {
                        adapterItems.add(
                                new SbeRatingTimelineOwnReviewAdapterItem(timelineItem, dateStatus, controller));
                    } else {
                        adapterItems.add(
                                new SbeRatingTimelineAdapterItem(timelineItem, dateStatus, controller));
                    }
                    break;
                case MICROBLOG:
                    adapterItems.add(
                            new MicroblogTimelineAdapterItem(timelineItem, dateStatus, controller));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type: " + type);
            }
        }
        return adapterItems;
    }

    /**
     * Compares calendar year and day of year in the device's default time zone, ignoring the time
     * of day.
     */
    private static boolean isSameDay(TimelineItem left, TimelineItem right) {
        Calendar leftCalendar = Calendar.getInstance();
        Calendar rightCalendar = Calendar.getInstance();
        leftCalendar.setTimeInMillis(left.getCreateDate());
        rightCalendar.setTimeInMillis(right.getCreateDate());

        return leftCalendar.get(Calendar.YEAR) == rightCalendar.get(Calendar.YEAR) &&
                leftCalendar.get(Calendar.DAY_OF_YEAR) == rightCalendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenericTimelineAdapterItem adapterItem = mItems.get(position);
        View view = adapterItem.createView(mInflater, convertView, parent);

        // Runs after createView, so a listener set here replaces any that the row's own binding
        // put on the same target. The tag is rewritten on every bind because recycled views still
        // carry the previous item, and targets missing from the layout are skipped.
        for (GenericClickListener onClickListener : mClickListeners) {
            if (adapterItem.getViewType() == onClickListener.getViewType()) {
                View target = view.findViewById(onClickListener.getTargetViewId());
                if (target != null) {
                    target.setTag(R.id.generic_timeline_adapter_item_tag_id, adapterItem.mTimelineItem);
                    target.setOnClickListener(onClickListener);
                }
            }
        }
        return view;
    }

    public void setItems(List<GenericTimelineAdapterItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Listeners are never removed and duplicates are kept; they reach only views bound after they
     * are added.
     */
    public void addOnItemClickListener(final GenericClickListener listener) {
        mClickListeners.add(listener);
    }

    /**
     * Turns a plain click into a call carrying the timeline item that getView stored in the
     * clicked view's tag; subclasses implement only the two-argument onClick.
     */
    public static abstract class GenericClickListener implements View.OnClickListener{
        private int mViewType;
        private int mTargetViewId;

        public GenericClickListener(int viewType, int targetViewId) {
            mViewType = viewType;
            mTargetViewId = targetViewId;
        }

        public int getViewType() {
            return mViewType;
        }

        public int getTargetViewId() {
            return mTargetViewId;
        }

        public abstract void onClick(View v, TimelineItem timelineItem);

        @Override
        public void onClick(View v) {
            onClick(v, (TimelineItem) v.getTag(R.id.generic_timeline_adapter_item_tag_id));
        }
    }
}
