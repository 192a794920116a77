package com.zaldetra.myit.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading raw data.
 */
public class DecodeUtils {

    private static final String TAG = DecodeUtils.class.getSimpleName();

    private DecodeUtils() {
    }

    /**
     * Reads the stream to its end and closes it. A read error is logged and the bytes read up to
     * it are returned.
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading stream: " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing stream: " + e.getMessage());
            }
        }
        return out.toByteArray();
    }
}
