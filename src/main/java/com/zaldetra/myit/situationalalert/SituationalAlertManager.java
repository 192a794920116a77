/*
 * Drives a Crouton banner that holds a SituationalAlertView and keeps the activity's toolbar
 * shadow and a background TransitionDrawable in step with it. Construction builds the view, finds
 * toolbar_shadow_view in the activity, loads the drawable and makes the Crouton, so the activity's
 * layout must already be set. The alert view reports hide requests through
 * SituationalAlertVisibilityListener, and the Crouton reports that it was displayed or removed
 * through LifecycleCallback. Those callbacks run the background transition, hide or restore the
 * shadow, and fade the alert's items in. When no toolbar shadow view is found, onShow does not
 * show the banner.
 */
package com.zaldetra.myit.situationalalert;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.View;

import com.zaldetra.myit.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

public class SituationalAlertManager implements SituationalAlertVisibilityListener, LifecycleCallback {

    private static final String TAG = SituationalAlertManager.class.getSimpleName();

    private static final int TOOLBAR_SHADOW_SHOWING_DURATION = 400;
    private static final int ALERT_ITEMS_SHOWING_DURATION = 400;

    private static final int REVERSE_TRANSITION_SHOWING_DURATION = 600;
    private static final int REVERSE_TRANSITION_HIDING_DURATION = 400;

    private SituationalAlertView mAlertView;
    private TransitionDrawable mTransitionDrawable;
    private View mToolbarShadowView;
    private Crouton mCrouton;
    private SituationalAlert.OnRemoveListener mOnRemoveListener;

    private SituationalAlertDuration mDuration;

    SituationalAlertManager(AppCompatActivity activity, int containerId, int transitionDrawableRes) {

        initViews(activity, transitionDrawableRes);

        mCrouton = Crouton.make(activity, mAlertView, containerId);

        mDuration = SituationalAlertDuration.SHORT;
    }

    void addDuration(final SituationalAlertDuration duration) {
        mDuration = duration;
    }

    void addIcon(int iconResId) {

        mAlertView.enableIcon(iconResId);
    }

    void addMessage(final CharSequence text) {

        mAlertView.enableMessage(text);
    }

    void addMessage(final Spanned html) {

        mAlertView.enableMessage(html);
    }

    void addActionButton(final int actionButtonResId) {

        mAlertView.enableActionButton(actionButtonResId);
    }

    void addActionButton(final int actionButtonResId, View.OnClickListener onClickListener) {

        mAlertView.enableActionButton(actionButtonResId, onClickListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {

        mAlertView.setOnClickListener(onClickListener);
    }

    public void setOnRemoveListener(SituationalAlert.OnRemoveListener onRemoveListener) {
        mOnRemoveListener = onRemoveListener;
    }

    @Override
    public void onShow() {
        // Show alert only if toolbar shadow is ready
        if (mToolbarShadowView != null) {
            mAlertView.setVisibility(View.VISIBLE);

            // Cancel all previously visible croutons before showing this one
            Crouton.cancelAllCroutons();

            // The lifecycle callback and the duration are applied on each show, so a duration
            // changed after construction takes effect on the next show.
            configureCroutonBeforeShowing();
            mCrouton.show();
        } else {
            mAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide() {
        if (mToolbarShadowView != null) {
            mCrouton.hide();
        }
    }

    @Override
    public void onDisplayed() {
        // Once the banner is on screen, its items are hidden and then faded back in after 400 ms.
        // Meanwhile the background runs its reverse transition over 600 ms, and the toolbar shadow
        // is hidden until onRemoved restores it.
        mAlertView.setBackground(mTransitionDrawable);
        mAlertView.hideItemsInView();

        showAlertItemsWithDelay();

        mTransitionDrawable.reverseTransition(REVERSE_TRANSITION_SHOWING_DURATION);

        mToolbarShadowView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRemoved() {
        // Reversing the transition again brings the background back over 400 ms, and the shadow
        // reappears after the same 400 ms. The caller's remove listener, if one is set, is told
        // last.
        mTransitionDrawable.reverseTransition(REVERSE_TRANSITION_HIDING_DURATION);

        showToolbarShadowWithDelay();

        if (mOnRemoveListener != null) {
            mOnRemoveListener.onRemoved();
        }
    }

    /**
     * Initializes views
     *
     * @param activity
     * @param transitionDrawableRes
     */
    private void initViews(AppCompatActivity activity, int transitionDrawableRes) {

        // The alert view must exist here because the constructor builds the Crouton from it right
        // after this returns.
        setAlertView(activity);
        setToolbarShadowView(activity);
        setTransitionDrawable(activity, transitionDrawableRes);
    }

    /**
     * Initializes alert view and sets listener
     *
     * @param context
     */
    private void setAlertView(Context context) {
        mAlertView = new SituationalAlertView(context);
        mAlertView.setSituationalAlertVisibilityListener(this);
    }

    /**
     * Retrieves toolbar shadow view from AppCompatActivity
     *
     * @param activity
     */
    private void setToolbarShadowView(AppCompatActivity activity) {
        mToolbarShadowView = activity.findViewById(R.id.toolbar_shadow_view);
    }

    /**
     * Retrieves transition drawable
     *
     * @param activity
     * @param transitionDrawableRes
     */
    private void setTransitionDrawable(AppCompatActivity activity, int transitionDrawableRes) {
        // The cast requires the resource to be a transition drawable; any other drawable type
        // throws ClassCastException.
        mTransitionDrawable = (TransitionDrawable) activity.getResources().getDrawable(transitionDrawableRes);
    }

    private void configureCroutonBeforeShowing() {

        mCrouton.setLifecycleCallback(this);
        setCroutonConfiguration();
    }

    private void setCroutonConfiguration() {
        Configuration configuration = new Configuration.Builder().setDuration(getDuration()).build();
        mCrouton.setConfiguration(configuration);
    }

    /**
     * Maps the chosen duration to Crouton milliseconds: SHORT gives 3000 and LONG gives 5000,
     * while INFINITE matches no case and keeps -1.
     */
    private int getDuration() {
        int duration = -1;

        switch (mDuration) {
            case SHORT:
                duration = 3000;
                break;
            case LONG:
                duration = 5000;
                break;
        }
        return duration;
    }

    private void showToolbarShadowWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Undoes the hiding done in onDisplayed once the banner has gone.
                mToolbarShadowView.setVisibility(View.VISIBLE);
            }
        }, TOOLBAR_SHADOW_SHOWING_DURATION);
    }

    private void showAlertItemsWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAlertView != null) {
                    mAlertView.showItemsInView();
                }
            }
        }, ALERT_ITEMS_SHOWING_DURATION);
    }
}
