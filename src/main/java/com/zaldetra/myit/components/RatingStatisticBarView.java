/*
 * A single row of a rating breakdown: a strip of stars next to a progress bar and a count label.
 * The star count comes from the starsAmount XML attribute (default 1). Callers push the bar value
 * and the count through the two setters.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class RatingStatisticBarView extends LinearLayout {
    private final ProgressBar mProgressBar;
    private final TextView mCountText;

    public RatingStatisticBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_rating_statistic_bar, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingStatisticBarView, 0, 0);
        int mAmount = a.getInteger(R.styleable.RatingStatisticBarView_starsAmount, 1);
        a.recycle();

        RepeatableImageView mStarsView = (RepeatableImageView) findViewById(R.id.stars);
        // The star count is fixed at construction; RepeatableImageView measures and draws that
        // many copies.
        mStarsView.setRepeatAmount(mAmount);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCountText = (TextView) findViewById(R.id.count_text);

    }

    public void setProgress(final int percentage) {
        mProgressBar.setProgress(percentage);
    }

    public void setCount(final int count) {
        // The count is converted to text so that the int overload taking a string resource id is
        // not called.
        mCountText.setText(String.valueOf(count));
    }
}
