/*
 * On tablets, text that would need more than one line collapses to one line ending in a tappable
 * more label, and expands to full length with a less label. On phones the text is simply capped at
 * three lines with an end ellipsis. The tablet path works through a text watcher: each outside
 * setText is caught after it happens, the raw text is saved, collapsed and expanded versions are
 * built, and one of them is written back. Truncation needs the view's width, so the first layout
 * pass re-sends the saved text to rebuild both versions against real pixels.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.util.StringCache;

/**
 * This class is text view that supports collapsed/expanded state on tablet and an ellipsized
 * text view limited to {@link #PHONE_MAX_LINE_NUMBER} lines on phone.
 * <p>
 * Tablet version supports single to multiple line transition and vice versa.
 */
public class ExpandedTextView extends TextView {

    public static final int PHONE_MAX_LINE_NUMBER = 3;
    public static final int COLLAPSED_LINE_NUMBER = 1;

    private ExpanderSpanHolder spanHolder;

    /**
     * Indicates whether text width was calculated after layout was performed
     */
    private boolean isWidthCalculated;

    public ExpandedTextView(Context context) {
        super(context);
        init();
    }

    public ExpandedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The tablet flag comes from a resource boolean, and only tablets get a span holder.
        // LinkMovementMethod is what routes taps on the label span to its onClick.
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            spanHolder = new ExpanderSpanHolder(this);
            addTextChangedListener(spanHolder);
            setMovementMethod(LinkMovementMethod.getInstance());

            isWidthCalculated = false;
        } else {
            setMaxLines(PHONE_MAX_LINE_NUMBER);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout getWidth() is zero, so truncation yields empty text. Re-setting
        // the saved original once, after layout, rebuilds both versions with the real width.
        if (!isWidthCalculated && spanHolder != null) {
            setText(spanHolder.getOriginalString());
            isWidthCalculated = true;
        }
    }

    /**
     * Spans that holds truncated text span for collapsed view, and original text span
     * for expanded view.
     */
    public static class ExpanderSpanHolder implements TextWatcher {

        private final TextView mTextView;
        private final static String labelMore = StringCache.getInstance().getString(R.string.expand_label_more);
        private final static String labelLess = StringCache.getInstance().getString(R.string.expand_label_less);
        private ExpandLabelSpan collapsedSpan;
        private ExpandLabelSpan expandedSpan;

        /**
         * indicate  if change is triggered from outside, or from the inside of current class
         */
        private boolean isOuterTextChange;
        private SpannableStringBuilder originalString;

        public ExpanderSpanHolder(TextView textView) {
            mTextView = textView;
            isOuterTextChange = true;
        }

        public CharSequence getOriginalString() {
            return originalString;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // A zero width turns the line estimate into Integer.MAX_VALUE for non-empty text, so
            // before layout every non-empty string counts as collapsible.
            final boolean canBeCollapsed = getLineCountForText(editable.toString()) > 1;
            if (canBeCollapsed) {
                // setCollapsed and setExpanded clear this flag before writing. The watcher call
                // their write triggers therefore only restores the flag, instead of rebuilding the
                // versions and recursing.
                if (isOuterTextChange) {
                    originalString = new SpannableStringBuilder(editable);

                    final CharSequence truncatedText = truncateTextToFitCollapsedViewWithMoreLabel(editable);
                    collapsedSpan = new ExpandLabelSpan(true, truncatedText);
                    expandedSpan = new ExpandLabelSpan(false, editable);

                    // Text that already carries one of these label spans keeps its collapsed or
                    // expanded state, while plain text starts collapsed.
                    final Boolean prevSpanCollapsed = wasPrevCollapsed(editable);
                    if (prevSpanCollapsed == null) {//doesn't contain spans
                        setCollapsed();
                    } else {
                        if (prevSpanCollapsed) {
                            setCollapsed();
                        } else {
                            setExpanded();
                        }
                    }
                } else {
                    isOuterTextChange = true;
                }
            } else {
                if (!isOuterTextChange) {
                    isOuterTextChange = true;
                }
            }
        }

        private CharSequence truncateTextToFitCollapsedViewWithMoreLabel(Editable original) {
            try {
                int viewWidth = mTextView.getWidth();
                // A zero width returns empty text, so the collapsed version is then just the
                // label.
                if (viewWidth > 0) {
                    final double fixFactor = 0.95;
                    float lastFactor;
                    int currentWidth;
                    int currentLength;
                    // Targets 95% of the view width. The loop stops once text plus label measures
                    // no more than 98% of that target.
                    int viewWith4TextPx = (int) (fixFactor * viewWidth);
                    //shrink the text until it fits into one line together with the label
                    StringBuilder sb = new StringBuilder(original);
                    do {
                        sb.append(labelMore);
                        final int currentStringLength = sb.length();
                        final String currentString = sb.toString();

                        currentWidth = measureTextWidthInView(currentString);

                        lastFactor = currentWidth / (float) viewWith4TextPx;
                        if (lastFactor > 0.98f) {
                            // Example with a 10-character label: 100 characters become 110 with
                            // the label. If that measures twice the target, the new length is 55.
                            // The label is removed (100), the text is cut to 45, two more letters
                            // go (43), and the next pass measures 53 characters.
                            final int recalculatedTextLength = Math.min(
                                    (int) Math.floor(sb.length() / lastFactor), currentStringLength);
                            sb.delete(sb.length() - labelMore.length(), currentStringLength);
                            // If the recalculated length is shorter than the label, the start
                            // index is negative, and the catch below turns the resulting exception
                            // into empty text.
                            sb.delete(
                                    recalculatedTextLength - labelMore.length(),
                                    currentStringLength - labelMore.length());
                            // If this breaks, no label is left in the builder, so the length
                            // computed below goes negative and is clamped to zero.
                            if (sb.length() < 2) {
                                break;
                            }
                            sb.delete(sb.length() - 2, sb.length());//delete last 2 letters
                        }
                    } while (lastFactor > 0.98f);

                    currentLength = sb.length() - labelMore.length();
                    currentLength = currentLength < 0 ? 0 : currentLength;
                    // The kept prefix is copied from the original, so its spans survive in the
                    // collapsed version.
                    return new SpannableStringBuilder(original, 0, currentLength);
                }
            } catch (RuntimeException e) {
                return "";
            }
            return "";
        }

        private int getLineCountForText(String text) {
            int viewWidth = mTextView.getWidth();
            // Single-line pixel width divided by view width, rounded up: 450 px of text in a 200
            // px view counts as 3 lines. Empty text in a zero-width view gives NaN, which casts to
            // 0.
            return (int) Math.ceil(measureTextWidthInView(text) / ((float) viewWidth));
        }

        private int measureTextWidthInView(String text) {
            Rect bounds = new Rect();
            TextPaint textPaint = mTextView.getPaint();
            // getTextBounds measures the drawn glyphs of the whole string as one line, with no
            // wrapping.
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.width();
        }

        private Boolean wasPrevCollapsed(Editable editable) {
            final ExpandLabelSpan[] spans =
                    editable.getSpans(0, editable.length(), ExpandLabelSpan.class);
            // Only the first span found decides the state, and null means the text holds none.
            return spans.length > 0 ?  spans[0].mIsCollapsed : null;
        }

        private void setExpanded() {
            isOuterTextChange = false;
            mTextView.setText(expandedSpan.getSpannedText());
            // Lifting the line cap lets the full text and the less label show.
            mTextView.setMaxLines(Integer.MAX_VALUE);
        }

        private void setCollapsed() {
            isOuterTextChange = false;
            mTextView.setText(collapsedSpan.getSpannedText());
            mTextView.setMaxLines(COLLAPSED_LINE_NUMBER);
        }

        /**
         * Span that expand text view
         */
        private class ExpandLabelSpan extends ClickableSpan {

            private final int sTealColor =
                    MyitApplication.getInstance().getResources().getColor(R.color.teal);
            final boolean mIsCollapsed;
            private CharSequence spannedText;

            public ExpandLabelSpan(boolean isCollapsed, CharSequence text) {
                SpannableStringBuilder ss = new SpannableStringBuilder(text);
                final String labelText = (isCollapsed ? labelMore : labelLess);
                ss.append(labelText);
                // The span attaches itself to the label characters only, so only taps on the label
                // reach onClick.
                ss.setSpan(this, ss.length() - labelText.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedText = ss;
                mIsCollapsed = isCollapsed;
            }

            public CharSequence getSpannedText() {
                return spannedText;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and the parent's drawing state is skipped, so the label is
                // not underlined.
                ds.setColor(sTealColor);
            }

            @Override
            public void onClick(View widget) {
                // Each span knows which version it belongs to and switches to the other one.
                if (mIsCollapsed) {
                    setExpanded();
                } else {
                    setCollapsed();
                }
            }
        }

    }
}
