package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List view that permits expanding itself inside ScrollView
 */
public class ExpandedListView extends ListView {
    private boolean mExpanded;

    public ExpandedListView(Context context) {
        super(context);
    }

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Flag defaults to false, so the view behaves like a normal scrolling ListView.
        if (mExpanded) {
            // largest size a measure spec can hold, so the list measures all its rows
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    View.MeasureSpec.AT_MOST);
            // With an AT_MOST bound this large, ListView measures every row and reports their
            // total height.
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Needs layout params to exist already, so the view must have been added to a parent
            // before it is measured.
            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height back keeps the full height once the parent lays the view
            // out.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * If true, instead of scrolling, expands itself to fill all list data
     *
     * @param expanded true/false
     */
    public void setExpanded(boolean expanded) {
        // Takes effect on the next measure pass; no relayout is requested here.
        mExpanded = expanded;
    }
}
