/*
 * Enables pull-to-refresh only while three views agree: the sliding panel is hidden, the app bar
 * is fully expanded and the recycler view is at its top. Each add method registers a listener that
 * sets one flag and calls enableDisableSwipeRefresh, which combines all three. Flags start true,
 * so a view that was never added never blocks refresh.
 */
package com.zaldetra.myit.unifiedcatalog.view;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Class to create the custom SwipeRefreshLayout. Pull to refresh is only enabled while the app bar
 * is fully expanded, the recycler view is scrolled to the top and the sliding panel is hidden.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Shared by the listeners below; each flag is written only by its own listener and all three
     * are read together in enableDisableSwipeRefresh.
     */
    private boolean mSlideOutPanelEnabled = true;
    private boolean mAppBarEnabled = true;
    private boolean mRecyclerScrollEnabled = true;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private RecyclerView.OnScrollListener mListener;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument is only an extra veto: passing true still leaves refresh disabled unless all
     * three flags are true, while passing false always disables it.
     */
    public void enableDisableSwipeRefresh(boolean enable) {
        if (this != null) {
            if (enable && mSlideOutPanelEnabled && mAppBarEnabled && mRecyclerScrollEnabled) {
                this.setEnabled(enable);
            } else {
                this.setEnabled(false);
            }
        }
    }

    public void addSlideOutLayout(SlidingUpPanelLayout slidingUpPanelLayout) {
        mSlidingUpPanelLayout = slidingUpPanelLayout;
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Expanded, collapsed, anchored and dragging states clear the panel flag; only
                // HIDDEN sets it again.
                switch (newState) {
                    case EXPANDED:
                        // Fall through
                    case COLLAPSED:
                        // Fall through
                    case ANCHORED:
                        // Fall through
                    case DRAGGING:
                        mSlideOutPanelEnabled = false;
                        enableDisableSwipeRefresh(mSlideOutPanelEnabled);
                        break;
                    case HIDDEN:
                        mSlideOutPanelEnabled = true;
                        enableDisableSwipeRefresh(mSlideOutPanelEnabled);
                        break;
                }

            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the panel is anchored, the gesture is intercepted so the children stop receiving
        // it. The panel is then hidden 100 ms later on the calling thread's looper, and that
        // change to HIDDEN sets the panel flag again through the listener above. Before
        // addSlideOutLayout is called the panel is null and this branch is skipped.
        if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }, 100);
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void addAppBarLayout(AppBarLayout appBarLayout) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; any collapse, for example an
                // offset of -40, clears the flag.
                if (verticalOffset == 0) {
                    mAppBarEnabled = true;
                    enableDisableSwipeRefresh(mAppBarEnabled);
                } else {
                    mAppBarEnabled = false;
                    enableDisableSwipeRefresh(mAppBarEnabled);
                }
            }

        });
    }


    public void addRecyclerView(RecyclerView recyclerView) {
        mListener =  new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only when the list cannot scroll further up,
                // that is, when it is at its top.
                if (!recyclerView.canScrollVertically(-1)) {
                    mRecyclerScrollEnabled = true;
                    enableDisableSwipeRefresh(mRecyclerScrollEnabled);
                } else {
                    mRecyclerScrollEnabled = false;
                    enableDisableSwipeRefresh(mRecyclerScrollEnabled);
                }
            }
        };
        // The flag keeps its initial true value until this listener first fires.
        recyclerView.addOnScrollListener(mListener);
    }
}
