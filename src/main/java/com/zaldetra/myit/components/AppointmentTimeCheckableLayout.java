/*
 * Implements Checkable with its own flag and shows the state itself: checked gets the link text
 * colour background and a visible check icon, unchecked gets the reply background with the icon
 * hidden. Nothing is applied until setChecked or toggle first runs.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldetra.myit.R;

public class AppointmentTimeCheckableLayout extends RelativeLayout implements Checkable {

    private ImageView mIconCheck;
    private boolean mChecked;

    public AppointmentTimeCheckableLayout(Context context) {
        super(context);
    }

    public AppointmentTimeCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentTimeCheckableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once the children exist. Without an ImageView with this id, only the
        // background changes.
        View v = findViewById(R.id.iconCheck);
        if (v instanceof ImageView) {
            mIconCheck = (ImageView) v;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        applyCheckedState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        applyCheckedState();
    }

    private void applyCheckedState() {
        setBackgroundResource(mChecked ? R.color.link_text_color : R.color.post_reply_background);

        if (mIconCheck != null) {
            mIconCheck.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
