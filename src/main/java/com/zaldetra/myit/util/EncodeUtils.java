package com.zaldetra.myit.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class for common encoding tasks
 */
public class EncodeUtils {
    private static final String TAG = EncodeUtils.class.getSimpleName();

    private EncodeUtils(){
        //Hidden
    }

    /**
     * URL-encodes the passed String as UTF-8. Returns
     * <code>input</code> if there was a problem
     *
     * @param inputValue String to be encoded
     * @return Encoded input value
     */
    public static String encode(final String inputValue) {
        // Null or empty input is returned unchanged. URLEncoder uses form encoding, so spaces
        // become "+".
        String result = inputValue;
        if (!TextUtils.isEmpty(inputValue)) {
            try {
                result = URLEncoder.encode(inputValue, "UTF-8");
            } catch (UnsupportedEncodingException err) {
                Log.e(TAG, "Error encoding string: " + inputValue, err);
            }
        }
        return result;
    }

    /**
     * URL-encodes the passed String as UTF-8. Spaces are replaced with %20. Returns
     * <code>input</code> if there was a problem
     *
     * @param inputValue String to be encoded
     * @return Encoded input value
     */
    public static String encodeWithSpace(final String inputValue) {
        String result = encode(inputValue);
        if(!TextUtils.isEmpty(inputValue)) {
            // URLEncoder turns a literal "+" into "%2B", so every remaining "+" stands for a
            // space. For example, "a b" becomes "a+b", then "a%20b".
            result = result.replaceAll("\\+", "%20");
        }
        return result;
    }
}
