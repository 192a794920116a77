/*
 * Runs view animations. The fades set the view's final visibility before starting, and expand and
 * collapse resize the layout height on every frame through anonymous Animation subclasses.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimationHelper {
    public static Animation runFadeOutAnimationOn(Context context, final View view) {
        // Visibility is set first, so the view stays invisible once the fade ends. The returned
        // Animation lets callers attach listeners.
        view.setVisibility(View.INVISIBLE);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context,android.R.anim.fade_out);
        view.startAnimation(fadeOutAnimation);

        return fadeOutAnimation;
    }

    public static Animation runFadeInAnimationOn(Context context, final View view) {
        view.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context,android.R.anim.fade_in);
        view.startAnimation(fadeInAnimation);

        return fadeInAnimation;
    }

    public static void expand(final View view, long animationDuration) {
        // Measures at the parent's exact width with unbounded height to get the natural height.
        // The parent must be a View.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view starts 1 pixel tall and visible, then grows toward the measured height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with a target of 200 and time 0.5, the height is 100. The final
                // frame switches to WRAP_CONTENT so that later content can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1f
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(animationDuration);
        view.startAnimation(a);
    }

    public static void collapse(final View view, long animationDuration) {
        // Uses the last measured height, so the view must already have been laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame only hides the view. For example, with 200 at time 0.25, the
                // earlier frames set 150.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(animationDuration);
        view.startAnimation(a);
    }
}
