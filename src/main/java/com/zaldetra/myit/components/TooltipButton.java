/*
 * Adds a tooltip popup to a button and shows it when the button is disabled. The text is read once
 * from the tooltipButtonText layout attribute, and the popup is built from view_tooltip_popup
 * during construction. setEnabled(false) shows the popup at once, and a press on a disabled button
 * shows it again. Enabling, hiding or detaching the button dismisses it. The popup is shown only
 * if it exists, is not already up, and the button is visible and attached to a window.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * Button that displays tooltip on press for disabled button
 */
public class TooltipButton extends AppCompatButton {
    private PopupWindow mTooltipPopupWindow;
    private String mTooltipText;

    public TooltipButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public TooltipButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        initAttribute(context, attrs);
    }

    private void initAttribute(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TooltipButton, 0, 0);
        try {
            // index 0 holds the tooltip text attribute
            if (array.hasValue(R.styleable.TooltipButton_tooltipButtonText)) {
                mTooltipText = array.getString(R.styleable.TooltipButton_tooltipButtonText);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            array.recycle();
        }

        // Must follow the attribute read, because the text is copied into the popup's text view
        // only once, inside initTooltipPopupWindow.
        initTooltipPopupWindow();
    }

    private void initTooltipPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_tooltip_popup, null);

        mTooltipPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, a focusable and outside-touchable popup is dismissed by a tap
        // outside it or by the back key.
        mTooltipPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mTooltipPopupWindow.setFocusable(true);
        mTooltipPopupWindow.setOutsideTouchable(true);

        final TextView tooltipTextView = (TextView) layout.findViewById(R.id.tooltip_text_view);
        tooltipTextView.setText(mTooltipText);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkForShowingTooltip(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Both INVISIBLE and GONE dismiss the popup, and becoming VISIBLE again does not reshow
        // it.
        if (visibility != VISIBLE) {
            hideTooltipPopupWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideTooltipPopupWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture on a disabled button shows the tooltip. The event
        // still goes to the superclass so standard touch handling runs.
        if(event.getAction() == MotionEvent.ACTION_DOWN && !isEnabled()){
            showTooltipPopupWindow();
        }

        return super.onTouchEvent(event);
    }

    private void checkForShowingTooltip(boolean enabled) {
        if(enabled){
            hideTooltipPopupWindow();
        } else {
            showTooltipPopupWindow();
        }
    }

    private void showTooltipPopupWindow() {
        // The null check covers calls that arrive before the popup is built. The window token
        // check skips a button that is not yet attached, since showAsDropDown needs the anchor's
        // window. isShowing prevents a second show.
        if(mTooltipPopupWindow != null && !mTooltipPopupWindow.isShowing() && getVisibility() ==  VISIBLE
                && getWindowToken() != null) {
            mTooltipPopupWindow.showAsDropDown(this);
        }
    }

    private void hideTooltipPopupWindow() {
        if (mTooltipPopupWindow != null) {
            mTooltipPopupWindow.dismiss();
        }
    }
}
