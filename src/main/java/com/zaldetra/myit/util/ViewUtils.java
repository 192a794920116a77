package com.zaldetra.myit.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the drawable as the view's background; null removes it.
     */
    public static void setBackgroundToView(View view, Drawable background) {
        view.setBackground(background);
    }
}
