/*
 * Inflated banner content made of a message line, which may carry a left icon, and an optional
 * action image button. The manager switches on each part through the enable methods. Tapping the
 * action button runs the caller's listener and then asks the visibility listener to hide the
 * alert. hideItemsInView and showItemsInView form a pair that the manager uses around display: the
 * first makes visible items invisible, and the second fades invisible items back in.
 */
package com.zaldetra.myit.situationalalert;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class SituationalAlertView extends RelativeLayout {

    private View mRoot;
    private TextView mMessageTextView;
    private ImageButton mActionImageButton;

    private SituationalAlertVisibilityListener mVisibilityListener;

    public SituationalAlertView(Context context) {
        super(context);

        initialize(context);
    }

    public void setSituationalAlertVisibilityListener(SituationalAlertVisibilityListener visibilityListener) {
        mVisibilityListener = visibilityListener;
    }

    //------- Initialize primitive data ----------------------------
    /**
     * Initializes widgets
     *
     * @param context
     */
    private void initialize(Context context) {

        setRootView(context);
        setMessageTextView();
        setActionButton();
    }

    /**
     * Inflates the root view
     *
     * @param context
     */
    private void setRootView(Context context) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's views become children of this view, and the
        // returned mRoot is this view itself.
        mRoot = vi.inflate(R.layout.view_situational_alert, this, true);
    }

    /**
     * Finds message text view
     */
    private void setMessageTextView() {
        mMessageTextView = (TextView) mRoot.findViewById(R.id.message_text_view);
    }

    /**
     * Finds action image button
     */
    private void setActionButton() {
        mActionImageButton = (ImageButton) mRoot.findViewById(R.id.action_image_button);
    }

    //------- Views manipulation ----------------------------
    public void enableIcon(int iconResId) {
        // The icon is drawn to the left of the message text, so the text view is shown even if no
        // message was set.
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void enableMessage(final CharSequence text) {
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(text);
    }

    public void enableMessage(final Spanned html) {
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(html);
    }

    public void enableActionButton(final int actionButtonResId) {
        enableActionButton(actionButtonResId, null);
    }

    public void enableActionButton(final int actionButtonResId, final View.OnClickListener onClickListener) {
        mActionImageButton.setVisibility(View.VISIBLE);
        mActionImageButton.setImageResource(actionButtonResId);
        // Even with a null listener, as the one-argument overload passes, tapping the button still
        // asks for the alert to be hidden.
        mActionImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }

                if (mVisibilityListener != null) {
                    mVisibilityListener.onHide();
                }
            }
        });
    }

    //------- Views visibility manipulation ----------------------------

    public void hideItemsInView() {
        hideView(mMessageTextView);
        hideView(mActionImageButton);
    }

    public void showItemsInView() {
        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

        showViewWithAnimation(mMessageTextView, fadeInAnim);
        showViewWithAnimation(mActionImageButton, fadeInAnim);
    }

    private void hideView(View view) {
        // Only VISIBLE views are changed, so a GONE view stays gone and keeps taking no space.
        if (view.getVisibility() == VISIBLE) {
            view.setVisibility(INVISIBLE);
        }
    }

    private void showViewWithAnimation(View view, Animation animation) {
        // Only INVISIBLE views are revealed. This pairs with hideView, so views hidden before
        // display fade back in while GONE ones stay out of the layout.
        if (view.getVisibility() == INVISIBLE) {
            view.setVisibility(VISIBLE);

            view.startAnimation(animation);
        }
    }
}
