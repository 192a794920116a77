package com.zaldetra.myit.unifiedcatalog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Class for using LinearLayout to intercept event.
 */
public class InterceptLinearLayout extends LinearLayout {
    private boolean mInterceptEvent = true;
    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to true. While true, touches are taken from the children and go to this layout's
     * own touch handling. False restores normal dispatch to the children.
     */
    public void setIsInterceptingEvent(boolean isIntercept) {
        mInterceptEvent = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled, intercept every touch event so that the children don't receive it.
        if (mInterceptEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
