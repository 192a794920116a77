package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.zaldetra.myit.R;

/**
 * Simple extention for relativelayout to provide {@link Checkable} API when containing a view
 * that implements it.
 * If your layout contains {@link Checkable} with ID of checkbox, it will be found and wrapped.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private Checkable mCheckbox;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children exist only once inflation has finished, so the lookup cannot happen in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View checkbox = findViewById(R.id.checkbox);
        // Without a Checkable child with id checkbox, mCheckbox stays null: setChecked and toggle
        // then do nothing and isChecked always reports false.
        if (checkbox instanceof Checkable) {
            mCheckbox = (Checkable) checkbox;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckbox != null) {
            mCheckbox.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        // A missing checkbox counts as unchecked.
        return mCheckbox != null && mCheckbox.isChecked();
    }

    @Override
    public void toggle() {
        if (mCheckbox != null) {
            mCheckbox.toggle();
        }
    }
}
