package com.zaldetra.myit.mystuff.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * A reusable ui fragment which has two buttons
 * and one can be selected while the  other is deselected
 */
public class ToggleFragment extends Fragment {

    private static final String LEFT_BUTTON_TEXT = "LEFT_BUTTON_TEXT";
    private static final String RIGHT_BUTTON_TEXT = "RIGHT_BUTTON_TEXT";
    private static final String LEFT_ON = "LEFT_ON";

    private ToggleFragmentListener mListener;
    private View mView;
    /**
     * This is boxed so that null means onViewCreated has not set it yet. onSaveInstanceState skips
     * saving in that case.
     */
    private Boolean mLeftSelected;

    /**
     * @param leftTest  text displayed on left button
     * @param rightTest text displayed on right button
     * @return An instance of toggle fragment
     */
    public static ToggleFragment newInstance(Boolean leftButtonSelected, String leftTest, String rightTest) {
        ToggleFragment toggleFragment = new ToggleFragment();
        Bundle args = new Bundle();
        args.putString(LEFT_BUTTON_TEXT, leftTest);
        args.putString(RIGHT_BUTTON_TEXT, rightTest);
        // leftButtonSelected must not be null, because putBoolean unboxes it.
        args.putBoolean(LEFT_ON, leftButtonSelected);
        toggleFragment.setArguments(args);

        return toggleFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If LEFT_ON was not saved, a restore reads getBoolean's default of false, which selects
        // the right button.
        if (isAdded() && mLeftSelected != null) {
            outState.putBoolean(LEFT_ON, mLeftSelected);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.toggle_fragment, container, false);
        return mView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView leftButton = (TextView) mView.findViewById(R.id.leftButtonText);
        final TextView rightButton = (TextView) mView.findViewById(R.id.rightButtonText);
        
        // Setup the button widgets based on their initial toggle values
        leftButton.setText(getArguments().getString(LEFT_BUTTON_TEXT));
        rightButton.setText(getArguments().getString(RIGHT_BUTTON_TEXT));

        // If the instance state has one of the buttons toggled as active, let's handle that
        if (savedInstanceState != null) {
            mLeftSelected = savedInstanceState.getBoolean(LEFT_ON);
        } else {
            mLeftSelected = getArguments().getBoolean(LEFT_ON);
        }

        // Set the initial toggled state
        toggleButton(mLeftSelected);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the button that is already selected changes nothing and sends no
                // callback.
                if (!mLeftSelected) {
                    mLeftSelected = true;
                    toggleButton(mLeftSelected);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftSelected) {
                    mLeftSelected = false;
                    toggleButton(mLeftSelected);
                }
            }
        });
    }

    /**
     * Set this before the view is created. toggleButton calls mListener without a null check.
     */
    public void setListener(ToggleFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Toggle active button widget styling given a selections
     * @param leftChecked - whether left is the active button or not (the right is the opposite state)
     */
    private void toggleButton(boolean leftChecked) {

        final TextView leftButton = (TextView) mView.findViewById(R.id.leftButtonText);
        final TextView rightButton = (TextView) mView.findViewById(R.id.rightButtonText);

        //Get the right colors for selected/unselected
        final int toggle_on_color = getResources().getColor(R.color.bmc_teal_hover);
        final int toggle_off_color = getResources().getColor(R.color.bmc_teal);

        if (leftChecked) {
            // SRC_ATOP tints only the opaque pixels of the background, so its shape is kept.
            leftButton.getBackground().setColorFilter(toggle_on_color, PorterDuff.Mode.SRC_ATOP);
            rightButton.getBackground().setColorFilter(toggle_off_color, PorterDuff.Mode.SRC_ATOP);
            mListener.onLeftButtonPressed();
        }
        else {
            leftButton.getBackground().setColorFilter(toggle_off_color, PorterDuff.Mode.SRC_ATOP);
            rightButton.getBackground().setColorFilter(toggle_on_color, PorterDuff.Mode.SRC_ATOP);
            mListener.onRightButtonPressed();
        }
    }

    /**
     * Implement this interface to get notified when either the left or the right button is selected.
     */
    public interface ToggleFragmentListener {
        public void onLeftButtonPressed();
        public void onRightButtonPressed();
    }
}
