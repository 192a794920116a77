package com.zaldetra.myit.unifiedcatalog.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller class. Manages scroll changed event and allow to restore scroll position in different RecyclerViews.
 */
public class RecyclerViewsScrollController {

    /**
     * Map to store and update scroll state
     */
    private Map<String, ScrollPosition> mScrollPositionMap = new HashMap<>();

    /**
     * Method to sync and set scroll position with specific RecyclerView and update ScrollPosition instance states.
     * - If current key doesn`t exists in mScrollPositionMap instance of ScrollPosition class will be created for this view
     * - If current key exists, scrolling will be set according to the data from existing ScrollPosition object instance
     *
     * @param rv    - target RecyclerView
     * @param title - unique key for mScrollPositionMap,
     *              prevents multiple views to overwrite same ScrollPosition object
     */
    public void syncScrollPosition(RecyclerView rv, String title) {

        // The RecyclerView must use a LinearLayoutManager; any other manager makes this cast throw
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        ScrollPosition scrollPosition = mScrollPositionMap.get(title);

        // A saved state is applied before the listener is attached. A title seen for the first
        // time starts at position 0, offset 0, and no scroll is done.
        if (scrollPosition != null) {
            layoutManager.scrollToPositionWithOffset(scrollPosition.getPosition(), scrollPosition.getXOffset());
        } else {
            scrollPosition = new ScrollPosition(0, 0);
            mScrollPositionMap.put(title, scrollPosition);
        }

        // setOnScrollListener keeps a single listener. When a view is rebound to another title, it
        // stops updating the previous title's entry.
        rv.setOnScrollListener(new RecycleViewScrollListener(scrollPosition));
    }

    /**
     * Allow to track and save scroll changes in a specific RecyclerView. The only onScrollStateChanged()
     * callback method is overriden as we need to check scroll position when it becomes idle.
     */
    private static class RecycleViewScrollListener extends RecyclerView.OnScrollListener {

        /**
         * This is the same object held in the map, so updates reach the map without another put.
         */
        private final ScrollPosition mScrollPosition;

        public RecycleViewScrollListener(ScrollPosition scrollPosition) {
            super();
            if (scrollPosition == null) {
                throw new IllegalArgumentException("scrollPosition is null");
            }
            mScrollPosition = scrollPosition;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State is saved only once scrolling settles, not on every intermediate scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                View v = layoutManager.findViewByPosition(firstVisibleItem);
                // With no visible items the position is NO_POSITION and no view is found, so the
                // last saved state is kept.
                if (v != null) {
                    // This is the child's x relative to the RecyclerView and is negative when it
                    // is partly off the left edge. For example, -40 means 40 px are hidden. It is
                    // fed back unchanged to scrollToPositionWithOffset.
                    int xOffset = (int) v.getX();
                    mScrollPosition.update(firstVisibleItem, xOffset);
                }
            }
        }

    }

    /**
     * Stores position and x offset for RecyclerView
     */
    private static class ScrollPosition {
        private int mPosition;

        private int mXOffset;

        /**
         * The second argument is the x offset.
         */
        private ScrollPosition(int position, int interval) {
            mPosition = position;
            mXOffset = interval;
        }


        public int getXOffset() {
            return mXOffset;
        }

        public int getPosition() {
            return mPosition;
        }

        public void update(int position, int xOffset) {
            mPosition = position;
            mXOffset = xOffset;
        }
    }
}
