/*
 * Ties this layout's opacity to its enabled state.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout which is drawn half transparent while it is disabled
 */
public class RelativeLayoutWithAlphaIfDisabled extends RelativeLayout {
    public RelativeLayoutWithAlphaIfDisabled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Opacity follows only calls to this method, so a later setEnabled call overwrites any
        // alpha set elsewhere.
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }
}
