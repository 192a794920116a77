package com.zaldetra.myit.unifiedcatalog.utils;

import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.mystuff.fragment.MyItemsParentFragment;
import com.zaldetra.myit.unifiedcatalog.fragment.UnifiedCatalogProfileFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Provides helping utilities to manage SlidingUpPanelLayout with different views.
 */
public class SlideUpPanelHelper {

    /**
     * Method to initialize panel controlling with specified view. Clicking on the view collapses the panel;
     * the fragment's toolbar is hidden while the panel is expanded and shown when it is collapsed or hidden.
     *
     * @param view - the view that collapses the panel when clicked
     * @param catalogProfileFragment - sliding panel holder
     * @param panelLayout - sliding panel itself
     */
    public static void initQtyOpenPanelButton(View view, final UnifiedCatalogProfileFragment catalogProfileFragment, final SlidingUpPanelLayout panelLayout) {

        // Clicking collapses the panel; it does not hide it, unlike the cancel button.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Each call adds another listener, so initializing the same panel twice doubles the
        // toolbar updates.
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Other states, such as dragging or anchored, leave the toolbar as it is.
                switch (newState) {
                    case COLLAPSED:
                    case HIDDEN:
                        catalogProfileFragment.showToolBar(true);
                        break;
                    case EXPANDED:
                        catalogProfileFragment.showToolBar(false);
                        break;
                }
            }
        });
    }


    /**
     * Method to initialize Sliding Up Panel on MyStuff screen, adds listener that will show and hide
     * toolbar according the current state of the Sliding Panel, initializes the cancel button and
     * sets the panel to the collapsed state.
     *
     * @param parentFragment - fragment where Sliding Panel is placed
     */
    public static void initMyStuffPanel(final MyItemsParentFragment parentFragment) {
        // Each call adds another listener to the fragment's panel.
        parentFragment.getSlidingPanelLayout().addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case COLLAPSED:
                    case HIDDEN:
                        showMyStuffToolBar(parentFragment, true);
                        break;
                    case EXPANDED:
                        showMyStuffToolBar(parentFragment, false);
                        break;
                }
            }
        });
        // The listener is added before the state is set, so any resulting state change reaches it
        // and shows the toolbar.
        initCancelPanelButton(parentFragment.getSlidingCancelButton(), parentFragment.getSlidingPanelLayout());
        parentFragment.getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }

    private static void showMyStuffToolBar(MyItemsParentFragment parentFragment, boolean show) {
        // The toolbar belongs to the host activity, so the fragment must be attached when the
        // panel state changes.
        View toolbar = parentFragment.getActivity().findViewById(R.id.toolbar_layout);
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Method to initialize panel controlling with specified view. Click on specified view will cause panel hiding
     * @param cancelBtn - view that closes and hides the Sliding Panel
     * @param panelLayout - the panel itself that will be hided
     */
    public static void initCancelPanelButton(View cancelBtn, final SlidingUpPanelLayout panelLayout){
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding, not collapsing. The listeners in this class show the toolbar for both
                // states.
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });
    }


}
