/*
 * A text block with a show more/show less toggle. setText fills an inner TextView, and the toggle
 * appears only when the text is longer than 120 characters. Tapping the toggle switches the text
 * between unlimited lines and the show_more_min_lines resource. The toggle's own label decides the
 * direction. The constructors that take attributes apply an android:textSize value to the inner
 * text.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class ShowMoreTextView extends LinearLayout {

    private static final int MAX_CHAR_LENGTH = 120;
    private TextView mShowMore;
    private TextView mTitleView;
    private OnClickListener mShowMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current state is read from the label: a label equal to show_more, ignoring case,
            // expands, and any other label collapses.
            if (mShowMore.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_more))) {
                mTitleView.setMaxLines(Integer.MAX_VALUE);
                mShowMore.setText(R.string.show_less);
            } else {
                mTitleView.setMaxLines(getResources().getInteger(R.integer.show_more_min_lines));
                mShowMore.setText(R.string.show_more);
            }
        }
    };

    public ShowMoreTextView(final Context context) {
        super(context);
        init();
    }

    public ShowMoreTextView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
        setTextAppearance(attrs);
    }

    public ShowMoreTextView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setTextAppearance(attrs);

    }

    public void setTextAppearance(@Nullable final AttributeSet attrs) {
        int[] textSizeAttr = new int[]{android.R.attr.textSize};
        TypedArray a = getContext().obtainStyledAttributes(attrs, textSizeAttr);
        // A result of 0 means the attribute is absent, and the layout's text size is kept.
        float textSize = a.getDimensionPixelSize(0, 0);
        if (textSize != 0) {
            // The value is already in pixels from getDimensionPixelSize, so it is applied in pixel
            // units without further scaling.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        a.recycle();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_show_more, this);
        mShowMore = (TextView) findViewById(R.id.show_more);
        mShowMore.setOnClickListener(mShowMoreClickListener);
        mTitleView = (TextView) findViewById(R.id.text);
    }

    public void setText(final Spanned text) {
        mTitleView.setText(text);
        // Only the toggle's visibility is refreshed; the current line limit and label stay as they
        // were before the new text.
        refreshMoreLessButton();
    }

    public void setText(final String text) {
        mTitleView.setText(text);
        refreshMoreLessButton();
    }

    public void setText(final int stringResource) {
        // Delegates to the String overload so that the toggle is refreshed for resource text too.
        setText(getResources().getString(stringResource));
    }

    private void refreshMoreLessButton() {
        // Counts characters, not lines: a 121-character text shows the toggle even if it fits
        // within the minimum lines, while shorter text with many line breaks hides it.
        if (mTitleView.getText().length() > MAX_CHAR_LENGTH) {
            mShowMore.setVisibility(VISIBLE);
        } else {
            mShowMore.setVisibility(GONE);
        }
    }
}
