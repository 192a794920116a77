/*
 * Draws one filled circle and owns an alpha animator that fades the view from invisible to opaque
 * and back. Color, fade duration and start delay come from XML attributes, with defaults of red,
 * 1000 ms and 0 ms. The animator is never started here: a parent gets it through getAnimator and
 * plays it, and detaching ends it.
 */
package com.zaldetra.myit.loading.dotsloader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaldetra.myit.R;

public class AnimatedCircleView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator animator;

    public AnimatedCircleView(Context context) {
        this(context, null);
    }

    public AnimatedCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatedCircleView, defStyleAttr, 0);

        paint.setColor(a.getColor(R.styleable.AnimatedCircleView_circleColor, Color.RED));

        // Starts fully transparent to match the animator's first keyframe, so the circle stays
        // hidden until it is played.
        setAlpha(0f);

        // fades in and back out
        animator = ObjectAnimator.ofFloat(this, "alpha", 0, 1f, 0);
        animator.setDuration(a.getInt(R.styleable.AnimatedCircleView_circleDuration, 1000));
        animator.setStartDelay(a.getInt(R.styleable.AnimatedCircleView_circleStartDelay, 0));
        animator.setInterpolator(new LinearInterpolator());
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fills the square of the shorter side, anchored at the top-left. For example,
        // a 40x60 view gives center (20,20) and radius 20, so the extra 20 px of height stays
        // empty.
        float centerX = 0.5f * Math.min(getWidth(), getHeight());
        float centerY = centerX;
        float radius = 0.5f * Math.min(getWidth(), getHeight());
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() jumps to the final keyframe, alpha 0, and stops, so a detached view is left
        // invisible and no longer animating.
        animator.end();
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }
}
