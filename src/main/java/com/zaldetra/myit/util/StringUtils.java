/*
 * Static text helpers: span substitution, SI byte-size formatting, turning @-mention markup into
 * plain "@name" text, right-to-left detection from a locale's display name, and blank checks. It
 * also escapes percent signs for WebView content in a reversible way, with a repeat count that
 * depends on the OS release.
 */
package com.zaldetra.myit.util;

import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches "@[", then a lazy group 1 up to "]", then "|", group 2 and "|", then "(", group 3
     * and ")". decodeMentions keeps only group 1.
     */
    public final static Pattern atMatcher = Pattern.compile("\\@\\[(.*?)\\]\\|(.*?)\\|\\((.*?)\\)");

    public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(Spanned original, Class<A> spanType, SpanConverter<A, B> converter) {

        SpannableString result = new SpannableString(original);
        // getSpans also returns spans whose class extends spanType, so those are converted too.
        // Each converted span keeps the original start, end and flags.
        A[] spans = result.getSpans(0, result.length(), spanType);
        for (A span : spans) {
            int spanStart = result.getSpanStart(span);
            int spanEnd = result.getSpanEnd(span);
            int spanFlags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(converter.convert(span), spanStart, spanEnd, spanFlags);
        }
        return result;
    }

    public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
        B convert(A span);
    }

    private static final String SI_PREFIXES = "KMGTPE";

    public static String getHumanReadableBytesCount(long bytesCount) {
        if (bytesCount < 1000) {
            return bytesCount + " B";
        } else {
            final double logVal = Math.log(bytesCount);
            final double logDiv = Math.log(1000);
            // exponent is the floor of log base 1000 of bytesCount. For example, 1,500,000 gives
            // 2.06, so exponent 2, prefix 'M' and the text "1.5 MB". Long.MAX_VALUE reaches 6, the
            // last prefix 'E'. The decimal separator follows the default locale.
            int exponent = (int) (logVal / logDiv);
            String prefix = "" + SI_PREFIXES.charAt(exponent - 1);
            return String.format("%.1f %sB", bytesCount / Math.pow(1000, exponent), prefix);
        }
    }

    public static CharSequence decodeMentions(String original) {
        if(original == null || original.isEmpty()){
            return original;
        }
        CharSequence result = original;
        String group;
        Matcher matcher = atMatcher.matcher(result);

        // After each replacement the builder is rebuilt and the matcher reset to the start,
        // because the match offsets refer to the text before it shrank. For example, "see
        // @[abc]|1|(x)" becomes "see @abc". When nothing matches, the input String itself is
        // returned.
        while (matcher.find()) {
            group = "@" + matcher.group(1);
            SpannableStringBuilder mutableSpannable = new SpannableStringBuilder(result);
            mutableSpannable.replace(matcher.start(), matcher.end(), group);
            result = mutableSpannable;
            matcher = matcher.reset(result);
        }
        return result;
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // Only the first character of the display name is checked, and that name is written in the
        // default locale's language. An empty display name makes charAt throw.
        final byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static String capitalizeFirstLetter(String str){
        if(str == null || str.length() == 0) return str;
        // Uppercases with the default locale. Both null and "" come back unchanged.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static boolean isNullOrEmpty(String toTest) {
        // isGraphic is false when no character is visible, so whitespace-only text counts as
        // empty. Which overload runs depends on the static type of the argument; the Object
        // overload trims toString() instead.
        return toTest == null || !TextUtils.isGraphic(toTest);
    }

    public static boolean isNullOrEmpty(Object toTest) {
        return toTest == null || toTest.toString().trim().length() == 0;
    }

    /**
     * Replaces each "%" with "%25" once, or twice when the OS release is exactly "4.4.2". So "50%"
     * becomes "50%25", or "50%2525" on that release. transformFromWebView undoes the same number
     * of rounds.
     */
    public static String transformForWebView(String value) {
        int times = timesDecodingWebView();
        String result = value;
        for (int i = 0; i < times; i++) {
            result = result.replace("%", Uri.encode("%"));
        }
        return result;
    }

    public static String transformFromWebView(String value) {
        int times = timesDecodingWebView();
        String result = value;
        for (int i = 0; i < times; i++) {
            result = result.replace(Uri.encode("%"), "%");
        }
        return result;
    }

    private static int timesDecodingWebView() {
        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            return 2;
        } else {
            return 1;
        }
    }
}
