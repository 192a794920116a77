/*
 * Shows text either cut to a character limit or in full, with a colored, end-aligned label on its
 * own last line. Each setText call builds both versions at once and stores them. A tap anywhere on
 * the view flips the trim flag and hands the stored version back to the parent TextView, so
 * toggling never rebuilds the text. The limit and the label color come from layout attributes,
 * falling back to 270 characters and a resource color.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.util.StringCache;

import org.apache.commons.lang3.StringUtils;

/**
 * Text view that supports collapsed/expanded state.
 * If text length exceeds {@link ExpandableTextView#trimLength}, original state text will
 * be abbreviated to {@link ExpandableTextView#trimLength} and "Show more" action label will be
 * appended.
 * On "show more" action, full original text will be shown with "Show less" label appended with
 * callback set to "toggle expand state".
 * <p/>
 * By default, {@link ExpandableTextView#trimLength} is 270 characters, but user can override
 * it in layout XML.
 */
public class ExpandableTextView extends TextView {

    private static final int DEFAULT_LENGTH = 270;
    /**
     * Resolved once when the class loads, through the application instance, so the application
     * must exist before the first view is created.
     */
    private static final int DEFAULT_CONTROL_COLOR =
            MyitApplication.getInstance().getResources().getColor(R.color.bmc_teal);

    /**
     * Both labels are fetched once from the string cache and shared by every instance.
     */
    private static String labelMore = StringCache.getInstance().getString(R.string.expand_show_more);
    private static String labelLess = StringCache.getInstance().getString(R.string.expand_show_less);

    private CharSequence original;
    private CharSequence trimmed;
    private boolean trim = true;
    private BufferType bufferType;
    private int trimLength;
    private int controlColor;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Values are read by their index in the styleable array: index 1 holds the trim length and
        // index 0 holds the control color.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        trimLength = a.getInt(1, DEFAULT_LENGTH);
        controlColor = a.getColor(0, DEFAULT_CONTROL_COLOR);
        a.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trim = !trim;
                setText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text at or under the limit is stored unchanged in both fields, so a tap then changes
        // nothing visible.
        original = getOriginalText(text);
        trimmed = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    /**
     * Set trimmed text length
     *
     * @param trimLength positive number representing text length
     */
    public void setTrimLength(int trimLength) {
        // Zero and negative values are ignored. A new length only applies to text set afterwards,
        // because the stored versions are not rebuilt.
        if (trimLength > 0) {
            this.trimLength = trimLength;
        }
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmed : original;
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // The trimLength > 0 check leaves text untouched while the length is still zero. Example:
        // 300 characters with the default 270 become 267 characters plus an ellipsis from
        // abbreviate, followed by a newline and the show-more label.
        if (text != null && text.length() > trimLength && trimLength > 0) {
            final String cutText = StringUtils.abbreviate(text.toString(), trimLength);
            return new ExpandLabelSpan(true, cutText).getSpannedText();
        }
        return text;
    }

    private CharSequence getOriginalText(CharSequence text) {
        if (text != null && text.length() > trimLength && trimLength > 0) {
            return new ExpandLabelSpan(false, text).getSpannedText();
        }
        return text;
    }

    private class ExpandLabelSpan extends ClickableSpan {
        private CharSequence spannedText;

        public ExpandLabelSpan(boolean trim, CharSequence text) {
            // The leading newline puts the label on its own line, so ALIGN_OPPOSITE can push it to
            // the far edge, and both spans cover only the label.
            final String label = trim ? ("\n" + labelMore) : ("\n" + labelLess);
            final SpannableString ss = new SpannableString(text + label);
            ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    ss.length() - label.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(controlColor),
                    ss.length() - label.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText = ss;
        }

        public CharSequence getSpannedText() {
            return spannedText;
        }

        @Override
        public void onClick(View widget) {
            trim = !trim;
            setText();
        }
    }
}
