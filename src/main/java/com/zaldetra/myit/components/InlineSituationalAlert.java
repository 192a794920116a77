/*
 * Shows a closable inline alert: an inflated layout with a message label and a close button, and
 * tapping the button hides the whole view. The alert type picks the background color, which is
 * applied at construction for the default INFO type and again on every setType call. show and hide
 * toggle the label, the button and the view itself together.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * Custom view to show simple alert message which can be closed by the User.
 * Can be located inline
 */
public class InlineSituationalAlert extends RelativeLayout {

    private TextView mMessage;
    private ImageButton mClose;

    public enum Type {INFO, WARNING, ERROR}

    private Type mType = Type.INFO;

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it on the close button.
     */
    private View.OnClickListener mCloseClickListener = (view) -> hide();

    public InlineSituationalAlert(Context context) {
        super(context);
        init();
    }


    public InlineSituationalAlert(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InlineSituationalAlert(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        inflate(getContext(), R.layout.view_situational_alert, this);
        mMessage = (TextView) findViewById(R.id.message_text_view);
        mMessage.setVisibility(View.VISIBLE);

        mClose = (ImageButton) findViewById(R.id.action_image_button);
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener(mCloseClickListener);

        initInfo();
    }

    /**
     * INFO, like any value not matched above, falls to the default branch and gets the info
     * background; the close icon is set again on every call.
     */
    private void initInfo() {

        switch (mType) {
            case WARNING:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.situational_alert_warning_background ));
                break;
            case ERROR:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.situational_alert_error_background ));
                break;
            default:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.situational_alert_info_background ));
                break;
        }

        mClose.setImageResource(R.drawable.ic_close_white);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMessage(Spanned stringBuilder) {
        mMessage.setText(stringBuilder);
    }

    public void setMessage(String text, Drawable drawable){
        mMessage.setText(text);
        // Bounds are a fixed 40 by 40 pixels, and the drawable is tinted white in place before it
        // goes left of the text with 20 pixels of padding; a null drawable throws here.
        drawable.setBounds(0,0,40,40);
        drawable.setTint(Color.WHITE);
        mMessage.setCompoundDrawables(drawable, null, null, null);
        mMessage.setCompoundDrawablePadding(20);
    }

    /**
     * Displays this alert view including message, icon, etc.
     */
    public void show() {
        mMessage.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides this alert view including message, icon, etc.
     */
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden alert gives up its layout space; show makes
        // all three views visible again.
        mMessage.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }



    /**
     * Allows to set a type of the alert
     * @param type
     */
    public void setType(Type type) {
        this.mType = type;
        initInfo();
    }


}
