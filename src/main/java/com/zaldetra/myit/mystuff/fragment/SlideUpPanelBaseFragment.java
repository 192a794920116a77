/*
 * Base fragment for screens that show a sliding-up options panel over the activity's toolbar and
 * content. Once the view exists, initPanel wires the panel: it records the toolbar's navigation
 * icon, hides the panel on toolbar touches or the cancel view, and reacts to panel state changes
 * by toggling that icon and the main content's child clipping. Callers may anchor a spinner with
 * showPanelLoading and then fill the panel with showPanel, which swaps in the adapter after a
 * delay. The subclass must assign mView before onViewCreated, because initPanel and every getter
 * search it.
 */
package com.zaldetra.myit.mystuff.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.MyitBaseFragment;
import com.zaldetra.myit.mystuff.adapter.MyItemsSlideUpPanelAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class SlideUpPanelBaseFragment extends MyitBaseFragment {

    protected View mView;
    /**
     * Set by showPanelLoading and read once by the next showPanel, which uses it to pick a 500 ms
     * delay instead of 0.
     */
    private boolean mActionsLoading;
    /**
     * Toolbar navigation icon captured in initPanel. It is put back on pause and in every panel
     * state except EXPANDED, which clears it.
     */
    private Drawable mNavDrawable;
    /**
     * Handler of the latest showPanel call, kept so that a newer call can drop an update that is
     * still pending.
     */
    private Handler mPanelHandler;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPanel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset the nav drawable
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity, so an icon cleared by an expanded panel would
        // otherwise stay cleared on the next screen.
        toolbar.setNavigationIcon(mNavDrawable);
    }

    @Override
    public void onDestroyView() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The activity's toolbar outlives this view, so its listener is cleared before the
        // fragment's views go away; otherwise toolbar touches would keep calling
        // getSlidingPanelLayout on this fragment.
        toolbar.setOnTouchListener(null);
        super.onDestroyView();
    }

    /**
     * Setup the sliding panel
     */
    private void initPanel() {

        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Captured before any panel state change, so the original icon can be restored after
        // EXPANDED sets it to null.
        mNavDrawable = toolbar.getNavigationIcon();

        // Offset the drag view by the negative toolbar height
        LinearLayout dragView = (LinearLayout) mView.findViewById(R.id.dragView);
        // These params replace whatever the layout file gave the drag view, and fill the panel in
        // both directions.
        SlidingUpPanelLayout.LayoutParams lp = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0,
                getResources().getDimensionPixelSize(R.dimen.toolbar_toolbar_negative_height),
                0,
                0
        );
        dragView.setLayoutParams(lp);

        // ANCHORED, the state both show methods open to, stops halfway along the panel's slide
        // range.
        getSlidingPanelLayout().setAnchorPoint(.5f);

        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toolbar.setNavigationIcon(mNavDrawable);
                getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                // Returning false leaves the touch unconsumed, so the toolbar still handles it as
                // usual.
                return false;
            }
        });

        getSlidingCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        getSlidingPanelLayout().addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // COLLAPSED is turned straight into HIDDEN, so the panel rests only hidden,
                // anchored or expanded. Child clipping on main_content is off while the panel
                // shows and back on once it is hidden.
                switch (newState) {
                    case COLLAPSED:
                        getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        toolbar.setNavigationIcon(mNavDrawable);
                        setParentClipping(false);
                        break;
                    case ANCHORED:
                        toolbar.setNavigationIcon(mNavDrawable);
                        setParentClipping(false);
                        break;
                    case EXPANDED:
                        // The icon is removed only when fully expanded; every other handled state
                        // restores mNavDrawable.
                        toolbar.setNavigationIcon(null);
                        setParentClipping(false);
                        break;
                    case HIDDEN:
                        toolbar.setNavigationIcon(mNavDrawable);
                        setParentClipping(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Getters for views
     */
    public SlidingUpPanelLayout getSlidingPanelLayout() {
        // Each getter searches mView on every call instead of caching, and gets null if the id is
        // absent from the inflated layout.
        return (SlidingUpPanelLayout) mView.findViewById(R.id.sliding_layout);
    }

    public ListView getSlidingPanelSelectionListView() {
        return (ListView) mView.findViewById(R.id.panelOptionListView);
    }

    public ProgressBar getSlidingPanelSelectionProgressBar() {
        return (ProgressBar) mView.findViewById(R.id.actions_progress_bar);
    }

    public TextView getSlidingPanelSelectionNoActionsTextView() {
        return (TextView) mView.findViewById(R.id.no_actions_text_view);
    }

    public TextView getSlidingCancelButton() {
        return (TextView) mView.findViewById(R.id.cancelTextView);
    }

    public TextView getTitleTextView() {
        return (TextView) mView.findViewById(R.id.titleTextView);
    }

    /**
     * Put the panel in loading mode, with the given title
     */
    public void showPanelLoading(String panelText) {

        mActionsLoading = true;

        //Show the action loading indicator, hide the other views
        getSlidingPanelSelectionNoActionsTextView().setVisibility(View.GONE);
        getSlidingPanelSelectionListView().setVisibility(View.GONE);
        // The list and the empty text stay hidden until showPanel's runnable chooses between them.
        getSlidingPanelSelectionProgressBar().setVisibility(View.VISIBLE);

        getTitleTextView().setText(panelText);

        //Open the panel
        getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    /**
     * Toggles child clipping on the main content layout, if present
     */
    private void setParentClipping(boolean enableClipping) {
        // Looked up in the activity, not in mView; if the activity has no main_content view, the
        // call does nothing.
        RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(R.id.main_content);

        if (mainLayout != null) {
            mainLayout.setClipChildren(enableClipping);
        }
    }

    /**
     * Sets adapter on the panel view, sets the panel title, and opens the panel
     */
    public void showPanel(final MyItemsSlideUpPanelAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener, final String panelText) {

        if (mPanelHandler != null) {
            // Drops any runnable from an earlier call that has not run yet, so only the newest
            // adapter and title are applied.
            mPanelHandler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler myHandler = new Handler();
        mPanelHandler = myHandler;
        int delay = 0;

        //If we came from the loading state, we want to slow down the panel open just a tad
        if (mActionsLoading) {
            // Example: showPanelLoading followed by showPanel waits 500 ms; a second showPanel
            // straight after finds the flag cleared and uses 0.
            delay = 500;
            mActionsLoading = false;
        } else {
            delay = 0;
        }

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //Remove all loading views, show the proper panel content view
                getSlidingPanelSelectionProgressBar().setVisibility(View.GONE);

                // An empty adapter shows the no-actions text instead of the list, but the adapter
                // and click listener below are still attached.
                if (adapter.getValuesList().size() > 0) {
                    getSlidingPanelSelectionNoActionsTextView().setVisibility(View.GONE);
                    getSlidingPanelSelectionListView().setVisibility(View.VISIBLE);
                } else {
                    getSlidingPanelSelectionNoActionsTextView().setVisibility(View.VISIBLE);
                    getSlidingPanelSelectionListView().setVisibility(View.GONE);
                }

                //Set the title text view
                getTitleTextView().setText(panelText);

                //Add our adapter to our panel's listview
                getSlidingPanelSelectionListView().setAdapter(adapter);

                //Listen for clicks on the items in our listview
                getSlidingPanelSelectionListView().setOnItemClickListener(onItemClickListener);

                //Slide the panel up
                if (getSlidingPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
                    // A panel that is already anchored, as after showPanelLoading, is left in
                    // place; a hidden or expanded one moves to anchored.
                    getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, delay);
    }
}
