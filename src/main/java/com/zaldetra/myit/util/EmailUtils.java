/*
 * Checks that a string is non-empty and matches Android's built-in email address pattern.
 */
package com.zaldetra.myit.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
