/*
 * Turns the primary error of a WebView SslError into one sentence for the user; error codes with
 * no case here fall through to a general sentence.
 */
package com.zaldetra.myit.util.ssl;

import android.net.http.SslError;

/**
 * Texts for SSL errors reported by a WebView.
 */
public class SslUtils {

    private SslUtils() {
    }

    /**
     * A sentence that tells what is wrong with the server's certificate.
     */
    public static String getSslErrorMessage(SslError sslError) {
        // Only the primary, most severe error is described, so a certificate that is both expired
        // and untrusted reports just one of them.
        switch (sslError.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                return "The server's certificate is not yet valid.";
            case SslError.SSL_EXPIRED:
                return "The server's certificate has expired.";
            case SslError.SSL_IDMISMATCH:
                return "The server's certificate was issued for another host name.";
            case SslError.SSL_UNTRUSTED:
                return "The server's certificate is not from a trusted authority.";
            case SslError.SSL_DATE_INVALID:
                return "The date of the server's certificate is invalid.";
            default:
                return "The server's certificate is invalid.";
        }
    }
}
