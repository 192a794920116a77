/*
 * Turns a ViewPager's touch handling on and off with one flag. While the flag is off,
 * setCurrentItem still changes pages.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only from code.
 */
public class NonScrollingViewPager extends ViewPager {

    private boolean mScrollEnabled = true;

    public NonScrollingViewPager(Context context) {
        super(context);
    }

    public NonScrollingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: while scrolling is off, super is never called, so no drag starts and
        // touches go to the children.
        return mScrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScrollEnabled && super.onTouchEvent(event);
    }
}
