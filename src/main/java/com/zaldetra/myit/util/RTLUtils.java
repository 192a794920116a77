/*
 * Prefixes non-empty strings with the Unicode right-to-left mark when the default locale is
 * right-to-left. Direction is judged from the first character of the locale's display name.
 */
package com.zaldetra.myit.util;

import android.text.TextUtils;

import java.util.Locale;

public class RTLUtils {

    private static final char HIDED_FIRST_RTL_SYMBOL = '\u200F';

    private RTLUtils() {
    }

    public static String transformToRTLIfNeeded(final String ltrString) {
        // Null and empty strings are returned unchanged, so no lone direction mark is ever
        // produced.
        if (!TextUtils.isEmpty(ltrString) && isRTL()) {
            return HIDED_FIRST_RTL_SYMBOL + ltrString;
        }
        return ltrString;
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    private static boolean isRTL(final Locale locale) {
        // Both the general and the Arabic right-to-left directionality classes count as RTL.
        final byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }
}
