/*
 * A ListView that measures all of its rows instead of scrolling, so it can sit inside another
 * scrolling container, and while collapsed it limits its height to about two rows. Touch handling
 * swallows drags while scrolling is off and drops a tap when the finger lifts on a different row
 * from where it went down.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MoreExpandedListView extends ListView {
    private boolean mScrollEnable;
    private boolean mExpanded;
    private int mDefaultItemCount = 2;
    private int mPosition;

    public MoreExpandedListView(Context context) {
        super(context, null);
    }

    public MoreExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure all items; when collapsed, limit the height to the default item count.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so the list measures
        // its full content. When collapsed, the height becomes average row height times min(count,
        // 2) plus padding: 600 px over 5 rows gives 600 / 5 * 2 = 240 plus padding.
        if (!mExpanded && getCount() > 0) {
            int measureHeight = MeasureSpec.getSize(getMeasuredHeight());
            int height = getCount() < mDefaultItemCount ? getCount() : mDefaultItemCount;
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight
                    / getCount() * height + getPaddingBottom() + getPaddingTop(), MeasureSpec.AT_MOST));
        }
        // Writing the measured height into the layout params fixes it for the parent; a change
        // made through setExpanded shows only after the next measure pass.
        getLayoutParams().height = getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionCode = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_DOWN) {
            // The row under the finger at ACTION_DOWN is remembered so that ACTION_UP can compare
            // against it.
            mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            return super.dispatchTouchEvent(ev);
        }
        else if (actionCode == MotionEvent.ACTION_MOVE && !mScrollEnable) {
            return true;
        }
        else if (actionCode == MotionEvent.ACTION_UP) {
            // Lifting over another row, or outside all rows, clears the pressed state and consumes
            // the event, so no item click fires.
            int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (pos != mPosition) {
                setPressed(false);
                invalidate();
                return true;
            }
            else
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setExpanded(boolean expand) {
        mExpanded = expand;
    }

    public boolean getExpanded() {
        return mExpanded;
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }
}
