package com.zaldetra.myit.util;

import android.util.Base64;
import android.util.Log;

/**
 * Helper class for base64 encoding and decoding
 */
public class Base64Utils {

    private static final String TAG = "Base64Utils";

    private Base64Utils() {
    }

    /**
     * Static method for encoding string to base64 string using UTF-8
     * @param value Value for encoding, should not be null or empty
     * @return Encoded to Base64 string, returns null in case if value is empty or error occurs
     */
    public static String encode(String value) {
        if (isValidValue(value)) {
            try {
                byte[] data = value.getBytes("UTF-8");
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
                // result is not a single-line token.
                return Base64.encodeToString(data, Base64.DEFAULT);
            } catch (Exception e) {
                Log.d(TAG, "Encode error, value = " + value + ", message = " + e.getMessage());
            }
        }
        // Null or empty input returns null, not an empty string.
        return null;
    }

    /**
     * Static method for decoding value from base64 string
     * @param base64value String for decoding, should not be null or empty
     * @return Decoded value, parsed according to UTF-8, in case of error or empty value returns
     * null
     */
    public static String decode(String base64value) {
        if (isValidValue(base64value)) {
            try {
                // Malformed input throws IllegalArgumentException, which is caught below, so
                // callers get null.
                byte[] data = Base64.decode(base64value, Base64.DEFAULT);
                return new String(data, "UTF-8");
            } catch (Exception e) {
                Log.d(TAG, "Decode error, value = " + base64value + ", message = "
                        + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Method used to validate value for encode/decode operations
     * @param value Value for validation
     * @return True if value is valid and could be encoded/decoded, false - otherwise
     */
    private static boolean isValidValue(String value) {
        return value != null && value.length() > 0;
    }

}
