package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.ResourceHelper;

/**
 * This is custom implementation of Button for this application.
 */
public class AssetActionButton extends FrameLayout {

    /**
     * Kept for inflating, resource lookups and dip conversion after construction.
     */
    private Context context;

    private ProgressBar actionButtonProgress;

    private TextView actionButtonText;

    private View container;

    private boolean isProgressBarShown;

    /**
     * This will initialize required components inside.
     *
     * @param context
     */
    public AssetActionButton(Context context) {
        super(context);
        this.context = context;

        initUI();
    }

    public AssetActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initUI();

        // This runs after initUI because the attributes are applied to the inflated text view.
        // Only constructors that receive attributes apply them.
        applyThemeAttributes(context, attrs);
    }

    public AssetActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initUI();

        applyThemeAttributes(context, attrs);
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.asset_action_button, this);

        actionButtonText = (TextView) findViewById(R.id.follow_btn_text);
        actionButtonProgress = (ProgressBar) findViewById(R.id.follow_btn_progress_bar);

        container = findViewById(R.id.follow_btn_layout);
    }

    /**
     * Applies text, text color and background attributes
     * 
     * @param context
     *            used to extract theme
     * @param attrs
     *            containing all attributes for this button
     */
    private void applyThemeAttributes(Context context, AttributeSet attrs) {
        // Recycled in the finally block, so the TypedArray is returned even if reading an
        // attribute throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AssetActionButton, 0, 0);
        try {
            if (a.hasValue(R.styleable.AssetActionButton_android_text)) {
                setText(a.getString(R.styleable.AssetActionButton_android_text));
            }
            if (a.hasValue(R.styleable.AssetActionButton_android_textColor)) {
                setTextColor(a.getColor(R.styleable.AssetActionButton_android_textColor, Color.BLACK));
            }
            if (a.hasValue(R.styleable.AssetActionButton_android_background)) {
                // This sets the background of the frame itself, while setButtonBackground replaces
                // the inner container's background.
                setBackgroundResource(a.getResourceId(R.styleable.AssetActionButton_android_background, 0));
            }

        } finally {
            a.recycle();
        }
    }

    /**
     * Sets custom color to container for this button.
     * This should be applied when background is shape drawable
     *
     * @param colorId
     *            Context Compatible returned color for certain purpose
     */
    public void setButtonColor(int colorId) {
        // The container background must be a GradientDrawable, such as a shape drawable; any other
        // type throws ClassCastException here.
        GradientDrawable containerDrawable = (GradientDrawable) container.getBackground();
        containerDrawable.setColor(colorId);
    }

    /**
     * Sets new background drawable and keeps everything else as it was.
     *
     * @param backgroundResource
     * @see #setBackgroundResource(int) 
     */
    public void setButtonBackground(int backgroundResource) {
        Drawable drawable = context.getResources().getDrawable(backgroundResource);
        // View.setBackground exists only from API 16, so older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.setBackground(drawable);
        } else {
            //noinspection deprecation
            container.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets color ofr text, fairly self explanatory
     * 
     * @param colorId
     */
    public void setTextColor(int colorId) {
        actionButtonText.setTextColor(colorId);
    }

    /**
     * Allows to register onClickListener with this AssetActionButton itself and its children.
     * Custom buttons will trigger this selection.
     *
     * @param onClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener goes only to the text and the container, not to this frame, so taps on the
        // frame outside the container do nothing.
        actionButtonText.setOnClickListener(onClickListener);
        container.setOnClickListener(onClickListener);
    }

    /**
     * This will set a drawable beside the text, on the right side in RTL layouts
     * 
     * @param drawable
     *            to be inside button
     */
    public void setLeftDrawable(int drawable) {        
        // The isRTL resource picks the side, so the drawable sits at the start of the text: on the
        // right in RTL, on the left otherwise. The padding is 10dp converted to pixels for the
        // screen.
        if(getResources().getBoolean(R.bool.isRTL)){
            actionButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        }else{
            actionButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        actionButtonText.setCompoundDrawablePadding((int) ResourceHelper.dipToPixels(context,
                10f));
    }

    /**
     * Sets text of this button, analogue to Button
     * 
     * @param text
     */
    public void setText(int text) {
        actionButtonText.setText(text);
    }

    /**
     * Sets text of this button, but from actual String
     * 
     * @param text
     *            Uncompiled String content
     */
    public void setText(String text) {
        actionButtonText.setText(text);
    }

    /**
     * Progress bar can be removed from this button
     * 
     * @param progressBarShown
     *            boolean indicated if it should be shown
     */
    public void configureProgressBar(boolean progressBarShown) {
        this.isProgressBarShown = progressBarShown;
        // Turning the progress bar off hides it at once. Turning it on shows nothing until
        // disableButton runs.
        if (!isProgressBarShown) {
            actionButtonProgress.setVisibility(GONE);
        }
    }

    public boolean isProgressBarShown() {
        return isProgressBarShown;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The frame's own state is updated first; the inner views follow through enableButton or
        // disableButton.
        super.setEnabled(enabled);
        if (enabled) {
            enableButton();
        } else {
            disableButton();
        }
    }

    /**
     * This will disable button, and set it visually not enabled
     *
     */
    public void disableButton() {
        container.setEnabled(false);
        actionButtonText.setEnabled(false);

        // With progress enabled, the text is swapped for the spinner while disabled. Otherwise the
        // button only looks disabled.
        if (isProgressBarShown) {
            // Test if we need progress bar
            actionButtonProgress.setVisibility(VISIBLE);
            actionButtonText.setVisibility(GONE);
        }
    }

    public void enableButton() {
        // Allow clicking on button
        container.setEnabled(true);
        actionButtonText.setEnabled(true);
        // The text is made visible whatever the progress flag is, so it comes back even if
        // progress was switched off while disabled.
        actionButtonText.setVisibility(VISIBLE);

        // Test if we need progress bar
        if (isProgressBarShown) {
            actionButtonProgress.setVisibility(GONE);
            actionButtonText.setVisibility(VISIBLE);
        }
    }
}
