/*
 * Image button with three display states. Favorite and not-favorite both keep it enabled and only
 * swap the icon. The pending state disables it and shows the pressed icon, so it takes no clicks
 * until on() or off() is called.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zaldetra.myit.R;

/**
 * Custom button with "disabled" state for bookmarking different list items
 */
public class FavoriteButton extends AppCompatImageView {

    public FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteButton(Context context) {
        super(context);
    }

    public void on() {
        setEnabled(true);
        setImageResource(R.drawable.ic_favorite);
    }

    public void off() {
        setEnabled(true);
        setImageResource(R.drawable.ic_unfavorite);
    }

    public void setStatePending() {
        setEnabled(false);
        setImageResource(R.drawable.ic_favorite_pressed);
    }
}
