/*
 * Reads the Content-Type header from OkHttp headers and maps a MIME type to a dotted file
 * extension via Android's MimeTypeMap.
 */
package com.zaldetra.myit.data.provider.activitystream;

import android.webkit.MimeTypeMap;

import okhttp3.Headers;

import org.apache.commons.lang3.StringUtils;

/**
 * Util class for parsing headers
 */
public class HeaderParserUtils {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String SPLITER = ";";

    public static String getContentType(Headers headers) {
        if(headers == null) {
            return null;
        }

        return headers.get(CONTENT_TYPE);
    }

    public static String getExtension(String headerValue) {

        if(headerValue == null) {
            return null;
        }
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // Parameters after the first semicolon are dropped, so text/plain; charset=utf-8 becomes
        // text/plain, giving .txt; an unknown type returns an empty string and null input returns
        // null.
        String extension = myMime.getExtensionFromMimeType(StringUtils.substringBefore(headerValue, SPLITER));
        if(extension == null) {
            return "";
        }
        return "." + extension;
    }
}
