/*
 * Gathers the fade animators of its AnimatedCircleView children into one AnimatorSet and plays
 * them as a looping loader. startLoading sets isPlaying and starts the set. An end listener, added
 * when the view attaches, restarts the set for as long as isPlaying stays true. stopLoading clears
 * the flag before ending the set, so that end does not restart it. Detaching stops the loop and
 * drops the listener, and the next attach adds it again.
 */
package com.zaldetra.myit.loading.dotsloader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetra.myit.R;

public class AnimatedCirclesViewGroup extends ConstraintLayout {

    private Boolean isPlaying = false;
    private AnimatorSet animatorSet = new AnimatorSet();

    public AnimatedCirclesViewGroup(Context context) {
        this(context, null);
    }

    public AnimatedCirclesViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedCirclesViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatedCirclesViewGroup, defStyleAttr, 0);
        // Duration of the set, in ms, with a default of 1400.
        animatorSet.setDuration(a.getInt(R.styleable.AnimatedCirclesViewGroup_circlesGroupDuration, 1400));
        a.recycle();
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        if (view instanceof AnimatedCircleView) {
            // play() with no with/after link adds each animator as an independent node. All
            // circles therefore start together, and any stagger comes only from each circle's own
            // start delay.
            animatorSet.play(((AnimatedCircleView) view).getAnimator());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // listening for end of animation to relaunch the sequence
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //keep relaunching this animationSet as long as isPlaying is true
                if (isPlaying) {
                    // Restarts from inside the end callback. Because stopLoading sets isPlaying to
                    // false before calling end(), the end it causes does not restart the set.
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
        // Removing the listener here means each attach leaves exactly one restart listener.
        // Without it, a second listener would be added on every reattach and each end would call
        // start() more than once.
        animatorSet.removeAllListeners();
    }

    public void startLoading() {
        // Guard so repeated calls do not restart a set that is already running from its beginning.
        if (!isPlaying) {
            isPlaying = true;
            animatorSet.start();
        }
    }

    public void stopLoading() {
        isPlaying = false;
        animatorSet.end();
    }
}
