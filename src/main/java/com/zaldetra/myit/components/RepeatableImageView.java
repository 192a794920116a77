/*
 * Draws the bitmap of its drawable several times in a horizontal row. Each copy is scaled to
 * imageWidth by imageHeight and separated by repeatSpacing. The row is laid out from the left
 * edge, or mirrored from the right edge, depending on imageGravity. onMeasure reports the natural
 * row width unless the parent fixes or caps it. setRepeatAmount changes the count at runtime and
 * redraws.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaldetra.myit.R;

/**
 * Draws its bitmap drawable repeated a configurable number of times in a row
 */
public class RepeatableImageView extends ImageView {
    public static final int GRAVITY_LEFT = 0; // value of attribute gravity
    public static final int GRAVITY_RIGHT = 1; // value of attribute gravity
    public static final int DEFAULT_SIZE = 20; // Default size if not defined

    private final int mImageWidth;
    private final int mImageHeight;
    private int mRepeatAmount;
    private final int mSpacing;
    private final int mGravity; // 0 - left, 1 - right

    private final RectF mRect;

    public RepeatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        mRect = new RectF();

        // indexes: 0 gravity, 1 height, 2 width, 3 amount, 4 spacing
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RepeatableImageView, 0, 0);
        // DEFAULT_SIZE is the fallback getDimension returns as is, so a missing attribute gives 20
        // pixels, not 20 scaled units.
        mImageWidth = (int) a.getDimension(R.styleable.RepeatableImageView_imageWidth, DEFAULT_SIZE);
        mImageHeight = (int) a.getDimension(R.styleable.RepeatableImageView_imageHeight, DEFAULT_SIZE);
        mRepeatAmount = a.getInteger(R.styleable.RepeatableImageView_repeatAmount, 1);
        mSpacing = (int) a.getDimension(R.styleable.RepeatableImageView_repeatSpacing, 0);
        mGravity = a.getInt(R.styleable.RepeatableImageView_imageGravity, GRAVITY_LEFT);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is filled white after the normal ImageView drawing, so only the copies
        // drawn below remain visible, on a white background.
        canvas.drawColor(Color.WHITE);
        // The drawable must be a BitmapDrawable, because drawing casts it and reads its bitmap.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        switch (mGravity) {
            case GRAVITY_LEFT:
                for (int i = 0; i < mRepeatAmount; i++) {
                    // For example, width 20 and spacing 4 place copies at x = 0, 24 and 48.
                    int offset = mImageWidth * i + (i == 0 ? 0 : (mSpacing * i));
                    mRect.set(offset, 0, offset + mImageWidth, mImageHeight);
                    canvas.drawBitmap(bitmap, null, mRect, null);
                }
                break;
            case GRAVITY_RIGHT:
                int width = getWidth();
                for (int i = 0; i < mRepeatAmount; i++) {
                    int offset = mImageWidth * i + (i == mRepeatAmount ? 0 : (mSpacing * i));
                    // Mirrored from the right edge: in a 100 px wide view with width 20 and
                    // spacing 4, copy 0 spans 80–100 and copy 1 spans 56–76.
                    mRect.set(width - mImageWidth - offset, 0, width - offset, mImageHeight);
                    canvas.drawBitmap(bitmap, null, mRect, null);
                }
                break;
            default:
                // Any gravity value other than 0 or 1 throws at draw time.
                throw new IllegalArgumentException("Unknown parameter: " + mGravity);
        }
    }

    public void setRepeatAmount(final int amount) {
        mRepeatAmount = amount;
        // Only a redraw is requested; the width is recomputed at the next measure pass.
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The row holds n images and n−1 gaps: 3 images of 20 with spacing 4 give 3 × 24 − 4 = 68.
        int width = mRepeatAmount * (mImageWidth + mSpacing) - mSpacing;
        int height = mImageHeight;

        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the natural size, and UNSPECIFIED keeps
        // it.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
