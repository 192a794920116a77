package com.zaldetra.myit.stickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the current section header pinned by putting an inflated header view in a FrameLayout
 * added to the RecyclerView's parent, which therefore must be a ViewGroup.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Raw pixels of bottom padding on the container, also added to the header's measured height: a
     * 90 px header gives a 120 px container.
     */
    private static final int HEADER_PADDING = 30;
    /**
     * In dp, converted at construction: at density 2.0 this becomes 12 px.
     */
    private static final int HEADER_ELEVATION = 6;

    private StickyHeaderInterface mListener;
    private View mCurrentHeader;
    private ViewGroup mHeaderContainer;
    private int mCurrentHeaderPosition = 0;
    private int mStickyHeaderHeight = 0;
    private float mElevation;

    public HeaderItemDecoration(RecyclerView recyclerView, @NonNull StickyHeaderInterface listener) {
        mListener = listener;

        Context context = recyclerView.getContext();
        mElevation = HEADER_ELEVATION * context.getResources().getDisplayMetrics().density;

        mHeaderContainer = new FrameLayout(context);
        // The bottom padding with clipping turned off leaves room for the header's elevation
        // shadow below it.
        mHeaderContainer.setPadding(0, 0, 0, HEADER_PADDING);
        mHeaderContainer.setClipToPadding(false);
        mHeaderContainer.setClipToOutline(false);
        ((ViewGroup) recyclerView.getParent()).addView(mHeaderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // first visible position item
        View view = parent.getChildAt(0);
        if (view == null) return; // break if no items attached

        int firstVisiblePosition = parent.getChildAdapterPosition(view);
        if (firstVisiblePosition == RecyclerView.NO_POSITION) return; // break of no position found

        // skip if at first item position and first item is not header
        if (firstVisiblePosition == 0 && !mListener.isHeader(0)) {
            // Passing NO_POSITION empties the container, so no header shows above a leading
            // non-header item.
            setCurrentHeader(mCurrentHeader, RecyclerView.NO_POSITION);
            return;
        }

        // find a header for first visible position
        View headerView = getHeaderViewForItem(firstVisiblePosition, parent);
        // A fresh header is inflated on every draw and has zero bounds until laid out; this must
        // run before getBottom() is read below, and it also sets mStickyHeaderHeight.
        fixLayoutSize(parent, headerView);

        // find a child at the bottom of the header
        View child = getChildInContact(parent, headerView.getBottom());
        if (child == null) return; // break if no view found on bottom of header

        int contactPosition = parent.getChildAdapterPosition(child);
        // When the next header touches the pinned one, the pinned one is pushed up instead of
        // being replaced.
        if (mListener.isHeader(contactPosition)) { // check if view on bottom of header is header
            moveHeader(headerView, child, firstVisiblePosition, contactPosition);
        } else {
            ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
            // Compared first so an unchanged height does not trigger a layout request on every
            // frame.
            if (layoutParams.height != mStickyHeaderHeight) {
                layoutParams.height = mStickyHeaderHeight;
                mHeaderContainer.setLayoutParams(layoutParams);
            }

            setCurrentHeader(headerView, firstVisiblePosition);
            // moveHeader sets elevation to 0 while headers touch, so it is restored here.
            headerView.setElevation(mElevation);

            // set previous headers margin to 0 (draw it on top)
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            // Clears any negative top margin left by moveHeader.
            if (layoutParams2 != null && layoutParams2.topMargin != 0){
                layoutParams2.setMargins(0, 0, 0, 0);
                headerView.setLayoutParams(layoutParams2);
            }
        }
    }

    /**
     * Returns the first attached child whose span contains contactPoint, top inclusive and bottom
     * exclusive, or null if none does.
     */
    @Nullable
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // this child covered the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }

        return childInContact;
    }

    /**
     * Returns a plain, unbound View when the listener's id is not a layout resource.
     */
    @NonNull
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutId = mListener.getHeaderLayout(headerPosition);
        Context context = parent.getContext();
        if (!context.getResources().getResourceTypeName(layoutId).equalsIgnoreCase("layout") ) {
            View plain = new View(context);
            plain.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return plain;
        }
        View header = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    // add there margin top for header to move it previous then transferred to the top of the screen
    private void moveHeader(View currentHeader, View nextHeader, int currentHeaderPosition, int nextHeaderPosition) {
        // Nothing to push until a header has been set. Example: next header top 40, header height
        // 100 gives a margin of -60, moving the header up 60 px and shrinking the container by the
        // same amount.
        if (mCurrentHeader == null) return;

        int marginTop = nextHeader.getTop() - currentHeader.getHeight();

        // replace header from previous list position to current list position
        if (mCurrentHeaderPosition == nextHeaderPosition && currentHeaderPosition != nextHeaderPosition) {
            // Posted rather than run inline so the container's children are not swapped during
            // this draw pass.
            new Handler().postDelayed(() -> setCurrentHeader(currentHeader, currentHeaderPosition), 0);
        }

        // skip margin adjusting if the header has no valid position
        if (currentHeaderPosition < 0) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCurrentHeader.getLayoutParams();
        if (layoutParams == null) return; // break if no item of type ViewGroup.MarginLayoutParams

        // set moving margin top
        layoutParams.setMargins(0, marginTop, 0, 0);
        mCurrentHeader.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams cLayoutParams = mHeaderContainer.getLayoutParams();
        cLayoutParams.height = mStickyHeaderHeight + marginTop; // adjust container size
        mHeaderContainer.setLayoutParams(cLayoutParams);

        // disable elevation during transition
        mCurrentHeader.setElevation(0);
        // force redraw, as it doesn't animated
        mCurrentHeader.invalidate();
        mHeaderContainer.invalidate();
    }

    // set current header and remove all previous
    private void setCurrentHeader(View view, int position) {
        // The container holds at most one child; any negative position leaves it empty.
        mCurrentHeader = view;
        mCurrentHeaderPosition = position;

        mHeaderContainer.removeAllViews();
        if (mCurrentHeaderPosition >= 0)
            mHeaderContainer.addView(mCurrentHeader);
    }

    // Properly measure and layouts an view
    private void fixLayoutSize(ViewGroup parent, View view) {
        // Width is exact to the RecyclerView and height unspecified, so the header takes its
        // natural height; the view must already have LayoutParams.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mStickyHeaderHeight = view.getMeasuredHeight() + HEADER_PADDING;
    }
}
