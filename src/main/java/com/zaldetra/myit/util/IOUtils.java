package com.zaldetra.myit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream reading, and enums passed as ints in intents and bundles.
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String streamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * The enum's ordinal; {@link #decodeEnumFromInt} reads it back.
     */
    public static int encodeEnumToInt(Enum<?> value) {
        return value.ordinal();
    }

    /**
     * The constant of defaultValue's enum with the given ordinal, or defaultValue when there is none.
     */
    public static <E extends Enum<E>> E decodeEnumFromInt(E defaultValue, int ordinal) {
        E[] values = defaultValue.getDeclaringClass().getEnumConstants();
        if (ordinal >= 0 && ordinal < values.length) {
            return values[ordinal];
        }
        return defaultValue;
    }
}
