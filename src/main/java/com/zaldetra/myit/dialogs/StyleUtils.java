package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.view.View;

import com.zaldetra.myit.R;

/**
 * Class utilities to assign common style BMC theme to dialogs
 */
public class StyleUtils {

    /**
     * Colors the platform title divider of the dialog, if present.
     *
     * @param dialog Dialog to apply style
     */
    public static void applyBmcStyle(final Dialog dialog) {
        if (dialog != null && dialog.getContext() != null
                && dialog.getContext().getResources() != null) {
            // The divider id is looked up by name in the platform package. When the platform or
            // the dialog has no such view, the null check below leaves the dialog unchanged.
            final int resId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            final View titleDivider = dialog.findViewById(resId);

            if (titleDivider != null)
                titleDivider.setBackgroundResource(R.color.link_text_color);
        }
    }

}
