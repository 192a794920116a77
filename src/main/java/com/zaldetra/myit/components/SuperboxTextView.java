package com.zaldetra.myit.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldetra.myit.util.StringUtils;

import java.util.regex.Matcher;

/**
 * TextView for text written in the superbox: each mention in the server form
 * "@[display]|id|(type)" is shown as "@display", which opens that profile when tapped.
 */
public class SuperboxTextView extends TextView {

    public enum HIGHLIGHT_MODE {
        /**
         * Mentions are links to their profiles
         */
        LINKS,
        /**
         * Mentions are only shown in bold
         */
        NO_LINKS
    }

    private String mSuperboxText;
    private String mProfileId;

    public SuperboxTextView(Context context) {
        super(context);
    }

    public SuperboxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperboxTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param profileId loginId of the profile on display, whose own mentions open nothing
     */
    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    /**
     * @return the text as last set, mentions in server form
     */
    public String getSuperboxText() {
        return mSuperboxText;
    }

    public void setSuperboxText(String text) {
        setSuperboxText(text, HIGHLIGHT_MODE.LINKS);
    }

    public void setSuperboxText(String text, HIGHLIGHT_MODE mode) {
        mSuperboxText = text;
        if (text == null) {
            setText(null);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = StringUtils.atMatcher.matcher(builder);
        int from = 0;
        while (matcher.find(from)) {
            String name = matcher.group(1);
            String display = "@" + name;
            String id = matcher.group(2);
            String type = matcher.group(3);
            int start = matcher.start();
            builder.replace(start, matcher.end(), display);
            int end = start + display.length();
            if (mode == HIGHLIGHT_MODE.LINKS) {
                builder.setSpan(new ProfileClickableSpan(getContext(), id, type, mProfileId), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AtStyleSpan(Typeface.BOLD, id, type, name), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
            matcher = StringUtils.atMatcher.matcher(builder);
        }
        setText(builder);
        if (mode == HIGHLIGHT_MODE.LINKS) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
