/*
 * Wraps a caller's view in a frame with a pin arrow and shows it in a PopupWindow below an anchor
 * view, sized as fractions of the screen (80% by 65% by default). The arrow is moved horizontally
 * to point at the anchor's center whenever the popup root finishes a layout or the anchor's layout
 * changes. The show methods move the layout listener to the current anchor before showing.
 * Registered callbacks hear every dismiss, including outside taps, but onShow comes only from the
 * offset variant of showAsDropDown.
 */
package com.zaldetra.myit.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.ResourceHelper;

import java.util.Iterator;
import java.util.LinkedList;

public class PopupWithPinFrame {
    private static float DEFAULT_WIDTH_PERCENT = 0.8f;
    private static float DEFAULT_HEIGHT_PERCENT = 0.65f;
    private ViewGroup mContainer;
    private PopupWindow mPopup;
    private Activity mActivity;
    private float mWidthPercent;
    private float mHeightPercent;
    private PopupRootLayout mRootLayout;
    private View mArrow;
    private LinkedList<PopupCallbackListener> listeners;
    private View mAnchor;
    private View.OnLayoutChangeListener mAnchorChangeListener;

    boolean updateOnShowing = false;

    /**
     * Root of the popup frame; it reports the end of each layout pass, when its children have
     * their positions, so the arrow can be placed from them.
     */
    public static class PopupRootLayout extends LinearLayout {
        interface OnLayoutFinshListener {
            void onLayoutFinishListener();
        }

        public PopupRootLayout(Context context) {
            super(context);
            init();
        }

        public PopupRootLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public PopupRootLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        void init() {
        }

        private OnLayoutFinshListener listener;

        public void setOnLayoutFinshListener(OnLayoutFinshListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (this.listener != null) {
                this.listener.onLayoutFinishListener();
            }
        }
    }


    /**
     * @param width    percent
     * @param height   percent
     */
    public void setPopupSizeRelateToScreenSize(float width, float height) {
        // Fractions of the screen in pixels: 0.8 on a 1080 px wide display gives an 864 px wide
        // popup; the size is computed once here and does not follow later display changes.
        mWidthPercent = width;
        mHeightPercent = height;
        setupSize();
    }

    public PopupWithPinFrame(Activity activity, int layoutId) {
        LayoutInflater factory = activity.getLayoutInflater();
        View layout = factory.inflate(layoutId, null, false);
        init(activity, layout);
    }

    public PopupWithPinFrame(Activity activity, View view) {
        init(activity, view);
    }

    public void setCallbackListener(PopupCallbackListener listener) {
        // Adds rather than replaces, so each listener, duplicates included, is called once per
        // event in the order it was added.
        listeners.add(listener);
    }

    private void init(Activity activity, View layout) {
        mActivity = activity;
        mWidthPercent = DEFAULT_WIDTH_PERCENT;
        mHeightPercent = DEFAULT_HEIGHT_PERCENT;

        LayoutInflater factory = mActivity.getLayoutInflater();

        View v = factory.inflate(R.layout.component_popup_with_pin_frame, null,
                false);

        ViewGroup container = (ViewGroup) v.findViewById(R.id.content);
        // The caller's layout goes into the frame's content container, which is where
        // getContentView reads it back as the first child.
        container.addView(layout);

        listeners = new LinkedList<>();
        mArrow = v.findViewById(R.id.pin_arrow);
        mRootLayout = ((PopupRootLayout) v.findViewById(R.id.popup_window_root));
        mPopup = new PopupWindow(v);
        mContainer = container;

        setupSize();
        initListeners();
        initCloseOnOutsideTouch();
    }

    private void initListeners() {
        mRootLayout.setOnLayoutFinshListener(new PopupRootLayout.OnLayoutFinshListener() {
            @Override
            public void onLayoutFinishListener() {
                setupPopupArrowPosition(mArrow, mAnchor, mPopup);
            }
        });

        mAnchorChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                setupPopupArrowPosition(mArrow, mAnchor, mPopup);
            }
        };

        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                for (Iterator<PopupCallbackListener> it = listeners.iterator(); it
                        .hasNext(); ) {
                    PopupCallbackListener listener = it.next();
                    listener.onDismiss();
                }
            }
        });
    }

    private void setupSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Pixel size is the current display size times the stored fractions, truncated toward zero
        // by the int cast.
        int popupWidth = (int) ((float) screenWidth * mWidthPercent);
        int popupHeight = (int) ((float) screenHeight * mHeightPercent);

        mPopup.setWidth(popupWidth);
        mPopup.setHeight(popupHeight);
    }

    private void initCloseOnOutsideTouch() {
        // Touches outside the popup dismiss it, which fires the dismiss callbacks; being focusable
        // also lets it receive the back key.
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(true);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    public void showAsDropDown(View view) {
        // The layout listener moves from the previous anchor to the new one, so only the current
        // anchor drives arrow updates; showing again on the same anchor adds no second
        // registration.
        if (mAnchor != view) {
            if (mAnchor != null) {
                mAnchor.removeOnLayoutChangeListener(mAnchorChangeListener);
            }

            mAnchor = view;
            mAnchor.addOnLayoutChangeListener(mAnchorChangeListener);
        }

        mPopup.showAsDropDown(view);
    }

    public void showAsDropDown(View view, float dipsHorizontalOffset, float dipsVerticalOffset) {
        if (mAnchor != view) {
            if (mAnchor != null) {
                mAnchor.removeOnLayoutChangeListener(mAnchorChangeListener);
            }

            mAnchor = view;
            mAnchor.addOnLayoutChangeListener(mAnchorChangeListener);
        }

        // Offsets arrive in dips and are converted to pixels before showing.
        int pixelsOffsetX = (int) ResourceHelper.dipToPixels(mActivity, dipsHorizontalOffset);
        int pixelsOffsetY = (int) ResourceHelper.dipToPixels(mActivity, dipsVerticalOffset);

        mPopup.showAsDropDown(view, pixelsOffsetX, pixelsOffsetY);

        for (Iterator<PopupCallbackListener> it = listeners.iterator(); it
                .hasNext(); ) {
            PopupCallbackListener listener = it.next();
            listener.onShow();
        }

    }

    public View getContentView() {
        return mContainer.getChildAt(0);
    }

    public void dismiss() {
        mPopup.dismiss();
        updateOnShowing = true;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    private void setupPopupArrowPosition(View arrow, View anchor, PopupWindow popup) {
        // Both show methods set mAnchor before the popup is shown, so the layout callbacks that
        // reach here already have an anchor.
        int[] location = {0, 0};
        anchor.getLocationOnScreen(location);
        if (location[0] < 0)
            location[0] = 100000;
        // location is reused for three screen lookups, so the anchor center must be taken before
        // the array is overwritten.
        int anchorCenter = location[0] + anchor.getWidth() / 2;

        int arrowWidth = arrow.getWidth();
        arrow.getLocationOnScreen(location);
        int arrowLeft = location[0];

        int arrowRawWidthCenter = arrowWidth / 2;
        popup.getContentView().getLocationOnScreen(location);

        // Example: an anchor at screen x 300 and 100 px wide has its center at 350; with the popup
        // content at screen x 50 and a 40 px arrow, left is 350 - 50 - 20 = 280, which centers the
        // arrow under the anchor when the arrow's parent starts at the content's left edge.
        int left = anchorCenter - location[0] - arrowRawWidthCenter;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        arrow.setX(left);
        updateOnShowing = false;
    }

    public interface PopupCallbackListener {
        void onDismiss();

        void onShow();
    }
}
