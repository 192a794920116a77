/*
 * Gives clickable text spans the app's teal colour and a fixed underline choice; each subclass
 * supplies its own onClick.
 */
package com.zaldetra.myit.components;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;

/**
 * Clickable span drawn in teal, underlined or not.
 */
public abstract class TealClickableSpan extends ClickableSpan {

    /**
     * The colour is read once, when the span is created, from the application's resources.
     */
    private final int mTealColor =
            MyitApplication.getInstance().getResources().getColor(R.color.teal);
    private final boolean mUnderline;

    public TealClickableSpan(boolean underline) {
        mUnderline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mTealColor);
        ds.setUnderlineText(mUnderline);
    }
}
