/*
 * Feeds every intercepted touch to a GestureDetector and, when it reports a single tap over an
 * item view, calls onItemClick with that item's adapter position and consumes the event; long
 * presses are reported from the detector's own callback instead.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's item views into OnItemClickListener calls with
 * the item's adapter position. Touches outside any item are ignored.
 */
public class RecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener
{
    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;
    /**
     * Set on each intercepted event so the long-press callback, which gets only the MotionEvent,
     * can find the item under it.
     */
    private RecyclerView mRecyclerView;

    public RecyclerViewItemClickListener(Context context, OnItemClickListener listener)
    {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes the detector's onTouchEvent report the tap-up, which
                // onInterceptTouchEvent turns into an item click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                View child = mRecyclerView == null ? null : mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null)
                {
                    mListener.onItemLongClick(child, mRecyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
    {
        mRecyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e))
        {
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION)
            {
                mListener.onItemClick(child, position);
            }
            // The event is consumed even when the item has no adapter position, so the tap is not
            // passed on to the child.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}
