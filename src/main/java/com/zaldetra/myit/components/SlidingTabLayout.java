/*
 * Builds one tab view for each adapter page in an inner horizontal strip and keeps the selected
 * tab in step with either a ViewPager or direct calls. With a pager, a tapped tab sets the pager's
 * current item; the page change then comes back through the internal listener, which marks the tab
 * and passes every pager event on to the caller's ViewPager listener. Without a pager, selectTab
 * marks the tab itself and calls the layout's own listener. The colorizer supplies the tab
 * backgrounds and the indicator colour; without it no indicator is drawn. Even distribution,
 * custom tab views and the decorator are read only while tabs are built, so set them before
 * binding.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a {@link PagerAdapter}, with a coloured strip under the
 * selected one. Bound to a {@link ViewPager} with {@link #setViewPager}, or to titles alone with
 * {@link #setAdapter}, where a tapped tab is selected and reported to the
 * {@link OnPageChangeListener}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of a tab's indicator strip and of its background.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getTabColor(int position);
    }

    /**
     * Called once for each tab view after it is made.
     */
    public interface TabViewDecorator {
        void decorate(int position, View view);
    }

    /**
     * Selection of a tab when the layout has no {@link ViewPager}.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /**
     * Both values are in dp and are turned into pixels with the screen density. At density 2.0,
     * the 3 dp strip is 6 px high and the 12 dp padding is 24 px.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int TAB_PADDING_DIPS = 12;

    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private TabColorizer mTabColorizer;
    private TabViewDecorator mTabViewDecorator;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private OnPageChangeListener mOnPageChangeListener;
    /**
     * The same instance is added and removed, so setViewPager can detach exactly the listener it
     * attached to the previous pager.
     */
    private final InternalViewPagerListener mInternalViewPagerListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower than the
        // layout, which weighted tabs need to share that width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * A layout id of 0 means plain TextView tabs. textViewId names the TextView inside the custom
     * layout that gets the title; if it is not found, the tab gets no title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        // The colours go onto existing tabs at once, and the indicator takes its new colour on the
        // next draw.
        updateTabColors();
    }

    public void setTabViewDecorator(TabViewDecorator tabViewDecorator) {
        mTabViewDecorator = tabViewDecorator;
    }

    /**
     * Every pager event is passed to this listener, so it is called only while a ViewPager is
     * bound.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Called only by selectTab when no pager is bound. Page changes of a bound pager go to the
     * other listener.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // The old pager is unhooked first, so its page changes no longer move this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalViewPagerListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalViewPagerListener);
            populateTabStrip(viewPager.getAdapter());
            // Adding the listener does not report the page already showing, so that page's tab is
            // marked here.
            mTabStrip.setSelected(viewPager.getCurrentItem());
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalViewPagerListener);
        }
        // From here on, taps go through selectTab without a pager. The caller picks the first
        // selection with selectTab.
        mViewPager = null;
        populateTabStrip(adapter);
    }

    /**
     * Selects the tab at the position (and the page, when there is a pager) and reports it.
     */
    public void selectTab(int position) {
        if (mViewPager != null) {
            // With a pager, the tab is marked later by the internal listener's onPageSelected, not
            // here.
            mViewPager.setCurrentItem(position);
        } else {
            mTabStrip.setSelected(position);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }
    }

    private void populateTabStrip(PagerAdapter adapter) {
        // The strip is rebuilt from scratch each time; a null adapter leaves it empty.
        mTabStrip.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                // Inflating with the strip as parent gives the view LinearLayout params; it is not
                // attached yet, and addView below adds it.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share: 4 tabs in a 400 px strip
                // get 100 px each. A default TextView has no params yet, so new ones are made for
                // it.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            // A final copy of the position is captured, so each tab's listener selects its own
            // position.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            mTabStrip.addView(tabView);
            // The decorator runs after addView, so the view it gets is already in the strip.
            if (mTabViewDecorator != null) {
                mTabViewDecorator.decorate(i, tabView);
            }
        }
        // Colours are applied again because the tab views are new.
        updateTabColors();
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void updateTabColors() {
        if (mTabColorizer == null) {
            return;
        }
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // The background colour is looked up by the tab's index in the strip.
            mTabStrip.getChildAt(i).setBackgroundColor(mTabColorizer.getTabColor(i));
        }
        // The indicator colour may have changed as well, so the strip is redrawn.
        mTabStrip.invalidate();
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The strip is marked before the caller's listener runs, so that listener sees the new
            // tab already selected.
            mTabStrip.setSelected(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; clearing the flag lets the indicator be
            // drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelected(int position) {
            mSelectedPosition = position;
            for (int i = 0; i < getChildCount(); i++) {
                // The selected state lets tab backgrounds and text colours that use state lists
                // show the current tab.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
            // getChildAt returns null for a position with no tab, so such a position clears every
            // tab's selection and skips the scroll.
            View selected = getChildAt(position);
            if (selected != null) {
                // Scrolls so the selected tab's left edge meets the layout's left edge, as far as
                // the scroll range allows.
                SlidingTabLayout.this.smoothScrollTo(selected.getLeft(), 0);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // After a rebuild with fewer tabs, the stored position may have no view, and then no
            // indicator is drawn.
            View selected = getChildAt(mSelectedPosition);
            if (selected == null || mTabColorizer == null) {
                return;
            }
            mIndicatorPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
            // The bar spans the tab's width along the bottom of the strip: with a 48 px strip and
            // a 6 px indicator, it covers y 42 to 48.
            canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }
}
